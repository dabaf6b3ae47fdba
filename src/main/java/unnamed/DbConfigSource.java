package unnamed;

/**
 * Source of the six database settings blocks (Common, Derby, Default, Mysql, ODBC, Oracle):
 * each getter reads one block, each update writes it back and reports success.
 */
public interface DbConfigSource {

	/**
	 * Getters may return null. DbConfigSourceAdapter returns null from every getter and false from
	 * every update.
	 */
	Message getCommonDbConfig();

	Message getDerbyDbConfig();

	Message getHsqldbDbConfig();

	Message getMysqlDbConfig();

	Message getOdbcDbConfig();

	Message getOracleDbConfig();

	boolean updateCommonDbConfig(Message m);

	boolean updateDerbyDbConfig(Message m);

	boolean updateHsqldbDbConfig(Message m);

	boolean updateMysqlDbConfig(Message m);

	boolean updateOdbcDbConfig(Message m);

	boolean updateOracleDbConfig(Message m);
}
