package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * An open database: the Proxool pool defined by a PoolConfig, from which each statement takes
 * a connection.
 */
public abstract class DbAccess {
	private static final Logger LOG = Logger.getLogger(DbAccess.class);

	static {
		// The data source does not load the driver that serves "proxool.<alias>" URLs.
		try {
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
		} catch (ClassNotFoundException e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "load proxool driver error: " + e, 2));
		}
	}

	protected final PoolConfig config;

	public DbAccess(PoolConfig config) {
		this.config = config;
	}

	public final PoolConfig getConnectionSettings() {
		return config;
	}

	/**
	 * Subclasses may take connections another way. DerbyDbAccess goes through the proxool driver
	 * URL instead.
	 */
	public Connection getConnection() throws SQLException {
		return config.getPool().getConnection();
	}

	/**
	 * Builds the pool when there is none and takes one connection from it, which registers the
	 * pool under its alias. With integrated the login table named by the settings must be readable
	 * too. False on any error.
	 */
	public final boolean open(boolean integrated) {
		Connection conn = null;
		try {
			if (config.getPool() == null) {
				// Built once. Later opens reuse the pool kept in the config.
				config.setPool(config.buildPool(false));
			}
			conn = config.getPool().getConnection();
			if (integrated) {
				// where 1=0 returns no rows, so this only checks that the table and both columns
				// can be read.
				PreparedStatement ps = conn.prepareStatement("select " + config.getUsernameField() + "," + config.getPasswordField()
						+ " from " + config.getUserTable() + " where 1=0");
				ps.executeQuery().close();
				ps.close();
			}
			return true;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "open database error: " + e, 2));
			return false;
		} finally {
			// The test connection goes back whether open succeeds or fails.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Closes the pool and all its connections.
	 */
	public final void close() {
		try {
			// The pool is removed under its prefix, the alias it is registered under.
			ProxoolFacade.removeConnectionPool(config.getPrefix());
		} catch (Exception e) {
			// the pool was never registered
		}
	}
}
