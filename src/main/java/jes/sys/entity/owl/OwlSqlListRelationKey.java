/*
 * Pairs a list id with an SQL id, linking one SQL statement to one list. The values are only
 * stored and returned.
 */
package jes.sys.entity.owl;

public class OwlSqlListRelationKey {

  private String listId;

  private String sqlId;

  public OwlSqlListRelationKey(String listId, String sqlId) {
    this.listId = listId;
    this.sqlId = sqlId;
  }

  public OwlSqlListRelationKey() {
  }

  public String getListId() {
    return listId;
  }

  public void setListId(String listId) {
    this.listId = listId;
  }

  public String getSqlId() {
    return sqlId;
  }

  public void setSqlId(String sqlId) {
    this.sqlId = sqlId;
  }
}
