/*
 * Opens database connections through DriverManager with the URL "proxool." plus the configured
 * pool prefix, e.g. prefix chat gives proxool.chat.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class DerbyDbAccess extends DbAccess {

	/**
	 * @param config the pool configuration
	 */
	public DerbyDbAccess(PoolConfig config) {
		super(config);
	}

	@Override
	public final Connection getConnection() throws SQLException {
		return DriverManager.getConnection( "proxool." + config.getPrefix());
	}

}
