/*
 * Key for a SQL list log entry, made of an SQL id, a list id and a data date. The constructor
 * takes the list id first, even though sqlId is declared first.
 */
package jes.sys.entity.owl;

public class OwlSqlListLoggerKey {

  private String sqlId;

  private String listId;

  private String datadate;

  public OwlSqlListLoggerKey(String listId, String sqlId, String dataDate) {
    this.listId = listId;
    this.sqlId = sqlId;
    this.datadate = dataDate;
  }

  public OwlSqlListLoggerKey() {
  }

  public String getSqlId() {
    return sqlId;
  }

  public void setSqlId(String sqlId) {
    this.sqlId = sqlId;
  }

  public String getListId() {
    return listId;
  }

  public void setListId(String listId) {
    this.listId = listId;
  }

  public String getDatadate() {
    return datadate;
  }

  public void setDatadate(String datadate) {
    this.datadate = datadate;
  }
}
