/*
 * Defines one verification rule: its identity, owning system and type, code written as SQL, script
 * or Java, and flags held as strings. All fields are plain properties with no checks, and toString
 * prints all ten of them.
 */
package jes.sys.entity.owl;

/**
 * jes-规则定义相关定义
 */

public class VerifyRule {
   private String ruleId;
   private String ruleName;
   private String ssId;
   private String ruleType;
   /**
    * jsFlag and papaFlag are strings rather than booleans, so this class enforces no set of
    * allowed values.
    */
   private String jsFlag;
   private String papaFlag;
   /**
    * domeSql, jsCode and javaCode are stored only as source text; nothing here compiles or runs
    * them.
    */
   private String domeSql;
   private String jsCode;
   private String javaCode;
   private String isUse;

   public String getIsUse() {
      return isUse;
   }

   public void setIsUse(String isUse) {
      this.isUse = isUse;
   }

   public String getRuleId() {
      return ruleId;
   }

   public void setRuleId(String ruleId) {
      this.ruleId = ruleId;
   }

   public String getRuleName() {
      return ruleName;
   }

   public void setRuleName(String ruleName) {
      this.ruleName = ruleName;
   }

   public String getSsId() {
      return ssId;
   }

   public void setSsId(String ssId) {
      this.ssId = ssId;
   }

   public String getRuleType() {
      return ruleType;
   }

   public void setRuleType(String ruleType) {
      this.ruleType = ruleType;
   }

   public String getJsFlag() {
      return jsFlag;
   }

   public void setJsFlag(String jsFlag) {
      this.jsFlag = jsFlag;
   }

   public String getPapaFlag() {
      return papaFlag;
   }

   public void setPapaFlag(String papaFlag) {
      this.papaFlag = papaFlag;
   }

   public String getDomeSql() {
      return domeSql;
   }

   public void setDomeSql(String domeSql) {
      this.domeSql = domeSql;
   }

   public String getJsCode() {
      return jsCode;
   }

   public void setJsCode(String jsCode) {
      this.jsCode = jsCode;
   }

   public String getJavaCode() {
      return javaCode;
   }

   public void setJavaCode(String javaCode) {
      this.javaCode = javaCode;
   }

   @Override
   public String toString() {
      // Each value is wrapped in single quotes, a null one appears as 'null', and the code fields
      // print in full.
      return "VerifyRule{" +
              "ruleId='" + ruleId + '\'' +
              ", ruleName='" + ruleName + '\'' +
              ", ssId='" + ssId + '\'' +
              ", ruleType='" + ruleType + '\'' +
              ", jsFlag='" + jsFlag + '\'' +
              ", papaFlag='" + papaFlag + '\'' +
              ", domeSql='" + domeSql + '\'' +
              ", jsCode='" + jsCode + '\'' +
              ", javaCode='" + javaCode + '\'' +
              ", isUse='" + isUse + '\'' +
              '}';
   }
}
