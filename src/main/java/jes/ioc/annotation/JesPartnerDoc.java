package jes.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Help text of a partner-system service; array values are table rows of '|'-separated cells, the first row the header.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JesPartnerDoc {

	String name();

	String transCode();

	String docTitle();

	String desc();

	String[] requestType();

	String[] requestParams();

	String[] responseParams();

	String[] responseInfo();
}
