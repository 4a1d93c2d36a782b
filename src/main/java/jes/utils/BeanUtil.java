package jes.utils;

import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.beans.BeanUtils;

/** Spring bean lookup and bean property copy. */
public class BeanUtil {

	/** The bean named by its fully-qualified class name, as JdbcSupportDAO.getServiceBean gives it. */
	public static Object getServiceBean(String beanName) {
		return JdbcSupportDAO.getServiceBean(beanName);
	}

	public static void copyProperties(Object source, Object target) {
		BeanUtils.copyProperties(source, target);
	}
}
