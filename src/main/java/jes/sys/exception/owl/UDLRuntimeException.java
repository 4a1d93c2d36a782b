/*
 * Unchecked exception whose message embeds the given scene text in a fixed notice to contact the
 * administrator.
 */
package jes.sys.exception.owl;

public class UDLRuntimeException extends java.lang.RuntimeException {

	public UDLRuntimeException(String sceneInfo) {
		super("系统遇到不能处理的错误: "+sceneInfo+", 这种错误通常由由非法数据或 系统基础配置有误 或运行环境异常  造成,请联系 系统管理员.");
	}
	

	private static final long serialVersionUID = -1533308882276311618L;

}
