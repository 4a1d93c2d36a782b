/*
 * Base holder for an instruction record, with its SQL id and precondition text.
 * OwlSqlDetailsWithBLOBs extends it with the larger text fields.
 */
package jes.sys.entity.owl;

/**
 *  指令描述表
 * @see OwlSqlDetailsWithBLOBs
 */
public class OwlSqlDetails {

  private String sqlId;

  private String precondition;

  public String getSqlId() {
    return sqlId;
  }

  public void setSqlId(String sqlId) {
    this.sqlId = sqlId;
  }

  public String getPrecondition() {
    return precondition;
  }

  public void setPrecondition(String precondition) {
    this.precondition = precondition;
  }
}
