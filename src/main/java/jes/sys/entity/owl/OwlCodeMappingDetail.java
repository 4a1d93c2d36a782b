/*
 * Serializable holder for one detail row of a code mapping. The row carries its own id, the id of
 * its master record, a return value, a parameter value, a parameter extension and three generic
 * values. toString prints every field for logging.
 */
package jes.sys.entity.owl;

import java.io.Serializable;

public class OwlCodeMappingDetail implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable across builds; changing it makes previously
	 * serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 686865470111816750L;
	private String detailId;//明细id
	private String cmId;//主表id
	private String returnValue;//返回值
	private String paramValue;//参数值
	private String paramExt;//参数扩充
	private String v1;
	private String v2;
	private String v3;
	
	/**
	 * Prints the fully qualified class name and all eight fields in single quotes; null fields
	 * appear as the text null.
	 */
	@Override
	public String toString() {
		return "jes.sys.entity.owl.OwlCodeMappingDetail {detailId='" + this.detailId + "',cmId='" + this.cmId
				+ "',returnValue='" + this.returnValue + "',paramValue='" + this.paramValue + "',paramExt='"
				+ this.paramExt + "',v1='" + this.v1 + "',v2='" + this.v2 + "',v3='" + this.v3 + "'}";
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getCmId() {
		return cmId;
	}

	public void setCmId(String cmId) {
		this.cmId = cmId;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getParamExt() {
		return paramExt;
	}

	public void setParamExt(String paramExt) {
		this.paramExt = paramExt;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public String getV2() {
		return v2;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public String getV3() {
		return v3;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}
	
	
}
