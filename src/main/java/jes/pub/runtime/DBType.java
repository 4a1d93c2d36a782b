package jes.pub.runtime;

/**
 * Database product of a connection (MariaDB is mysql).
 */
public enum DBType {
	mysql, oracle, db2, sqlserver
}
