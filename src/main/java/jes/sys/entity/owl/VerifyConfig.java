/*
 * Holds one instantiated verification rule: the rule and column it applies to, filters written as
 * SQL or as Java, up to five generic parameters, script code, trace SQL, error level, and batch
 * and order data. Every field is a plain property with no validation, so any value, including
 * null, is stored as given. toString prints only a fixed subset of the fields.
 */
package jes.sys.entity.owl;

/**
 * 规则实例化参数
 */

public class VerifyConfig {
   private String ruleImpId;
   private String ssId;
   private String templateId;
   private String colId;
   private String ruleId;
   private String ruleDes;
   /**
    * filterSql and filterJava are separate strings; this class does not choose between them or
    * require either one.
    */
   private String filterSql;
   private String filterJava;
   private String regType;
   /**
    * The enable flag is a string, not a boolean, so this class enforces no set of allowed values.
    */
   private String enable;
   private String ruleType;
   /**
    * para1 to para5 are untyped positional strings with no link to each other in this class, and
    * any of them may be null.
    */
   private String para1;
   private String para2;
   private String para3;
   private String para4;
   private String para5;
   /**
    * ruleGroupId is a separate key from ruleId and ruleImpId; this class does not relate them.
    */
   private String ruleGroupId;
   private String colName;
   /**
    * Stored as a string rather than a number.
    */
   private String errorLevel;
   private String tabsVerifyFlag;
   /**
    * Script source kept as text and never run by this class. toString prints it in full, so a long
    * script makes long output.
    */
   private String jsCode;
   private String verId;
   /**
    * Another raw SQL string that nothing here runs or checks.
    */
   private String traceSql;
   private String tableName;
   private String infoValue;
   private String templateName;
   private String businessType;
   private String batchNo;
   /**
    * A boxed Integer, unlike the string fields, so an order that was never set reads as null.
    * Unboxing it to int without a null check throws NullPointerException.
    */
   private Integer orderNum;

   public String getBatchNo() {
      return batchNo;
   }

   public void setBatchNo(String batchNo) {
      this.batchNo = batchNo;
   }

   public Integer getOrderNum() {
      return orderNum;
   }

   public void setOrderNum(Integer orderNum) {
      this.orderNum = orderNum;
   }

   public String getRuleImpId() {
      return ruleImpId;
   }

   public void setRuleImpId(String ruleImpId) {
      this.ruleImpId = ruleImpId;
   }

   public String getSsId() {
      return ssId;
   }

   public void setSsId(String ssId) {
      this.ssId = ssId;
   }

   public String getTemplateId() {
      return templateId;
   }

   public void setTemplateId(String templateId) {
      this.templateId = templateId;
   }

   public String getColId() {
      return colId;
   }

   public void setColId(String colId) {
      this.colId = colId;
   }

   public String getRuleId() {
      return ruleId;
   }

   public void setRuleId(String ruleId) {
      this.ruleId = ruleId;
   }

   public String getRuleDes() {
      return ruleDes;
   }

   public void setRuleDes(String ruleDes) {
      this.ruleDes = ruleDes;
   }

   public String getFilterSql() {
      return filterSql;
   }

   public void setFilterSql(String filterSql) {
      this.filterSql = filterSql;
   }

   public String getFilterJava() {
      return filterJava;
   }

   public void setFilterJava(String filterJava) {
      this.filterJava = filterJava;
   }

   public String getRegType() {
      return regType;
   }

   public void setRegType(String regType) {
      this.regType = regType;
   }

   public String getEnable() {
      return enable;
   }

   public void setEnable(String enable) {
      this.enable = enable;
   }

   public String getPara1() {
      return para1;
   }

   public void setPara1(String para1) {
      this.para1 = para1;
   }

   public String getPara2() {
      return para2;
   }

   public void setPara2(String para2) {
      this.para2 = para2;
   }

   public String getPara3() {
      return para3;
   }

   public void setPara3(String para3) {
      this.para3 = para3;
   }

   public String getRuleGroupId() {
      return ruleGroupId;
   }

   public void setRuleGroupId(String ruleGroupId) {
      this.ruleGroupId = ruleGroupId;
   }

   public String getColName() {
      return colName;
   }

   public void setColName(String colName) {
      this.colName = colName;
   }

   public String getErrorLevel() {
      return errorLevel;
   }

   public void setErrorLevel(String errorLevel) {
      this.errorLevel = errorLevel;
   }

   public String getPara4() {
      return para4;
   }

   public void setPara4(String para4) {
      this.para4 = para4;
   }

   public String getPara5() {
      return para5;
   }

   public void setPara5(String para5) {
      this.para5 = para5;
   }

   public String getTabsVerifyFlag() {
      return tabsVerifyFlag;
   }

   public void setTabsVerifyFlag(String tabsVerifyFlag) {
      this.tabsVerifyFlag = tabsVerifyFlag;
   }

   public String getJsCode() {
      return jsCode;
   }

   public void setJsCode(String jsCode) {
      this.jsCode = jsCode;
   }

   public String getVerId() {
      return verId;
   }

   public void setVerId(String verId) {
      this.verId = verId;
   }

   public String getTraceSql() {
      return traceSql;
   }

   public void setTraceSql(String traceSql) {
      this.traceSql = traceSql;
   }

   public String getRuleType() {
      return ruleType;
   }

   public void setRuleType(String ruleType) {
      this.ruleType = ruleType;
   }

   public String getTableName() {
      return tableName;
   }

   public void setTableName(String tableName) {
      this.tableName = tableName;
   }

   public String getInfoValue() {
      return infoValue;
   }

   public void setInfoValue(String infoValue) {
      this.infoValue = infoValue;
   }

   public String getTemplateName() {
      return templateName;
   }

   public void setTemplateName(String templateName) {
      this.templateName = templateName;
   }

   public String getBusinessType() {
      return businessType;
   }

   public void setBusinessType(String businessType) {
      this.businessType = businessType;
   }

   @Override
   public String toString() {
      // Prints the 23 fields from ruleImpId through ruleType, each wrapped in single quotes.
      // tableName, infoValue, templateName, businessType, batchNo and orderNum are left out. A
      // null field prints as the word null inside quotes, for example ssId='null'.
      return "VerifyConfig{" +
              "ruleImpId='" + ruleImpId + '\'' +
              ", ssId='" + ssId + '\'' +
              ", templateId='" + templateId + '\'' +
              ", colId='" + colId + '\'' +
              ", ruleId='" + ruleId + '\'' +
              ", ruleDes='" + ruleDes + '\'' +
              ", filterSql='" + filterSql + '\'' +
              ", filterJava='" + filterJava + '\'' +
              ", regType='" + regType + '\'' +
              ", enable='" + enable + '\'' +
              ", para1='" + para1 + '\'' +
              ", para2='" + para2 + '\'' +
              ", para3='" + para3 + '\'' +
              ", para4='" + para4 + '\'' +
              ", para5='" + para5 + '\'' +
              ", ruleGroupId='" + ruleGroupId + '\'' +
              ", colName='" + colName + '\'' +
              ", errorLevel='" + errorLevel + '\'' +
              ", tabsVerifyFlag='" + tabsVerifyFlag + '\'' +
              ", jsCode='" + jsCode + '\'' +
              ", verId='" + verId + '\'' +
              ", traceSql='" + traceSql + '\'' +
              ", ruleType='" + ruleType + '\'' +
              '}';
   }
}
