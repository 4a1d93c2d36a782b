/*
 * Finds a DataSource by JNDI name as given, and if that fails and the name lacks the java: prefix,
 * looks it up again under java:comp/env/; a failing second lookup throws its own NamingException.
 */
package jes.utils;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/** JNDI lookups. */
public class JndiUtil {

	/** The DataSource bound at jndiName, else at java:comp/env/jndiName. */
	public static DataSource getDataSource(String jndiName) throws NamingException {
		InitialContext context = new InitialContext();
		try {
			return (DataSource) context.lookup(jndiName);
		} catch (NamingException e) {
			if (jndiName.startsWith("java:")) {
				throw e;
			}
			return (DataSource) context.lookup("java:comp/env/" + jndiName);
		}
	}
}
