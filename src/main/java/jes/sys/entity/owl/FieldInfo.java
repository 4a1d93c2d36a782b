/*
 * Describes one field that is mapped from a source record. It holds the field's name, type code
 * and source position, a value expression and a key flag, along with optional limits on length,
 * value and nullability. The two query methods, isStringOfJdbcType and isPk, derive their answers
 * from the type and flag strings, so those strings have to be set for the answers to be true.
 */
package jes.sys.entity.owl;

import jes.utils.StringUtil;

public class FieldInfo {
	private String name;
	private String type;
	private int sourceIndex;
	private String valueExp;
	private String pkFlag;
	private String optionalValue;
	/**
	 * Zero is the unset default for both maxLength and maxValue; no method here checks either of
	 * them.
	 */
	private int maxLength = 0;
	/**
	 * Fields count as nullable unless a caller sets this to false.
	 */
	private boolean nullable=true;
	private long maxValue = 0;
	
	

	
	public long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public boolean isNullable(){
		return nullable;
	}
	
	public void setNullable(boolean nullable){
		this.nullable=nullable;
	}

	
	public String getOptionalValue() {
		return optionalValue;
	}

	public void setOptionalValue(String optionalValue) {
		this.optionalValue = optionalValue;
	}

	/**
	 * The match is exact and case-sensitive: "S" or a null type both give false.
	 */
	public boolean isStringOfJdbcType(){
		return "s".equals(type);
	}
	
	/**
	 * The answer comes entirely from StringUtil.isY on the raw flag, and the flag is null whenever
	 * the four-argument constructor was used.
	 */
	public boolean isPk(){
		return StringUtil.isY(pkFlag) ;
	}
	
	public FieldInfo(String name,String type,int sourceIndex,String valueExp,String pkFlag){
		this.name=name;
		this.type=type;
		this.sourceIndex=sourceIndex;
		this.valueExp=valueExp;
		this.pkFlag=pkFlag;
	}
	/**
	 * Passes a null key flag, so isPk then depends on how StringUtil.isY treats null.
	 */
	public FieldInfo(String name,String type,int sourceIndex,String valueExp){
		this(name,type,sourceIndex,valueExp,null);
	}
	/**
	 * Only the source position is set; the name, type, expression and flag all stay null until
	 * their setters are called.
	 */
	public FieldInfo(int sourceIndex){
		this.sourceIndex=sourceIndex;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getSourceIndex() {
		return sourceIndex;
	}
	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}
	public String getValueExp() {
		return valueExp;
	}
	public void setValueExp(String valueExp) {
		this.valueExp = valueExp;
	}
	public String getPkFlag() {
		return pkFlag;
	}
	public void setPkFlag(String pkFlag) {
		this.pkFlag = pkFlag;
	}
	
	
	
}
