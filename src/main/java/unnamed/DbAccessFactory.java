/*
 * Builds the DbAccess implementation that matches a PoolConfig's runtime type.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DbAccessFactory {
	private final static Logger LOG = Logger.getLogger(DbAccessFactory.class);

	public final static DbAccess createAccess(final PoolConfig config) {
		DbAccess access = null;

		// The checks run in this order, so a config that is an instance of several listed types
		// gets the first match.
		if(config instanceof MySqlDatabaseSettings) {
			access = new MySqlDbAccess((MySqlDatabaseSettings)config);
		}else if(config instanceof OracleConnectionConfig) {
			access = new OracleDbAccess((OracleConnectionConfig)config);
		}else if(config instanceof OdbcDataSourceConfig) {
			access = new OdbcDbAccess((OdbcDataSourceConfig)config);
		}else if(config instanceof DefaultDatabaseSettings) {
			access = new HsqldbDbAccess((DefaultDatabaseSettings)config);
		}else if(config instanceof DerbyDatabaseSettings) {
			access = new DerbyDbAccess((DerbyDatabaseSettings)config);
		}else if(config instanceof DatabasePoolSettings) {
			access = new ServerConfigImpl((DatabasePoolSettings)config);
		}else {
			// An unrecognised config is reported through the async logger and the method returns
			// null, so callers must handle null.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "DB pool configuration error", 2));
		}

		return access;
	}
}
