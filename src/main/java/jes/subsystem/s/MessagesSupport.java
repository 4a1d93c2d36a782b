package jes.subsystem.s;

import java.util.Locale;

import jes.pub.runtime.JesConfig;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Texts of the message bundle messages/jes_*.properties; a code without a message gives the default text.
 */
public class MessagesSupport {
	private static Logger logger = Logger.getLogger(MessagesSupport.class);

	private static ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();

	static {
		messageSource.setBasename("messages/jes");
		messageSource.setDefaultEncoding("UTF-8");
		messageSource.setFallbackToSystemLocale(false);
	}

	/** The message of code in locale (null: the current request's locale), else defaultMessage. */
	public static String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
		return messageSource.getMessage(code, args, defaultMessage, locale == null ? LocaleContextHolder.getLocale() : locale);
	}

	/** The message of code in the locale of logs and stored texts (setting JES_LOGGER_LOCAL, default zh), else code. */
	public static String getLoggerMessage(String code, Object[] args) {
		return messageSource.getMessage(code, args, code, getLoggerLocale());
	}

	private static Locale getLoggerLocale() {
		String lang = "zh";
		try {
			lang = JesConfig.getConfigValue("JES_LOGGER_LOCAL", "zh");
		} catch (Exception e) {
			logger.warn("JES_LOGGER_LOCAL not readable, zh used: " + e.getMessage());
		}
		return Locale.forLanguageTag(lang.trim().replace('_', '-'));
	}
}
