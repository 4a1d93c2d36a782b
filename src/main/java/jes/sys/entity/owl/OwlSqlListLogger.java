/*
 * Log entry for running one SQL statement of a list on a data date. It adds a start time, an end
 * time, a result and a message to the list id, SQL id and data date kept in OwlSqlListLoggerKey.
 */
package jes.sys.entity.owl;

public class OwlSqlListLogger extends OwlSqlListLoggerKey {

  private String actionDate;

  private String endDate;

  private String sqlResult;

  private String message;

  /**
   * The parameter order puts endDate last, after message, so positional callers must match it.
   * Implicitly this runs the no-argument key constructor.
   */
  public OwlSqlListLogger(String listId, String sqlId, String dataDate, String actionDate,
      String sqlResult, String message, String endDate) {
    // The key fields are private in the base class, so they are set through its setters.
    this.setListId(listId);
    this.setSqlId(sqlId);
    this.setDatadate(dataDate);
    this.actionDate = actionDate;
    this.endDate = endDate;
    this.sqlResult = sqlResult;
    this.message = message;
  }

  public OwlSqlListLogger() {
  }

  public String getActionDate() {
    return actionDate;
  }

  public void setActionDate(String actionDate) {
    this.actionDate = actionDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public String getSqlResult() {
    return sqlResult;
  }

  public void setSqlResult(String sqlResult) {
    this.sqlResult = sqlResult;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
