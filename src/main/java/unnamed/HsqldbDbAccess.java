/*
 * Opens connections through the Proxool driver URL "proxool." plus the config's prefix, so a pool
 * must already be registered under that prefix.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class HsqldbDbAccess extends DbAccess {
	public HsqldbDbAccess(final PoolConfig config) {
		super(config);
	}

	@Override
	public final Connection getConnection() throws SQLException {
		final Connection conn = DriverManager.getConnection(new StringBuilder("proxool.").append(config.getPrefix()).toString());

		// Each statement on the connection commits on its own.
		conn.setAutoCommit(true);

		return conn;
	}
}
