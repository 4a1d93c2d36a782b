/*
 * Writes one audit record per call into jes_audit_log, mapping AuditLog properties to the columns.
 */
package jes.subsystem.dao;

import jes.pub.entity.AuditLog;

import org.apache.ibatis.annotations.Insert;

/**
 * The audit trail, table jes_audit_log.
 */
public interface AuditLogMapper {

	/**
	 * AUDIT_DATE is filled from the property autitDateTime; each value carries jdbcType VARCHAR,
	 * so a null property can still be bound as SQL NULL.
	 */
	@Insert({ "insert into jes_audit_log (SS_ID, AUDIT_DATE, USER_CNAME, OPER_TYPE, OPER_OBJECT, OPER_OBJECT_KEY,",
			"OPER_DATE_TIME, OPER_USER, OPER_CONTENT)",
			"values (#{ssId,jdbcType=VARCHAR}, #{autitDateTime,jdbcType=VARCHAR}, #{userCname,jdbcType=VARCHAR},",
			"#{operType,jdbcType=VARCHAR}, #{operObject,jdbcType=VARCHAR}, #{operObjectKey,jdbcType=VARCHAR},",
			"#{operDateTime,jdbcType=VARCHAR}, #{operUser,jdbcType=VARCHAR}, #{operContent,jdbcType=VARCHAR})" })
	int insert(AuditLog record);
}
