/*
 * Empty interface extended by OwlSqlListMapper; it declares no statements.
 */
package jes.ioc.dao.owl;

public interface OwlSqlListMapperDao {

}
