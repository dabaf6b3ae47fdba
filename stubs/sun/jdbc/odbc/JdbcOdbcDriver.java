/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which left the JDK with Java 8
 * and has no replacement on Maven Central. Like an ODBC driver manager it looks the data source
 * name of jdbc:odbc:<DSN> up, here in etc/odbc-dsn.properties (<DSN>.driver, <DSN>.url), and hands
 * the connection on to that JDBC driver.
 */
package sun.jdbc.odbc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String dsn = url.substring(PREFIX.length());
		Properties sources = new Properties();
		// The list is reread on every connect, relative to the working directory, where the real
		// bridge asks the ODBC driver manager.
		try (InputStream in = new FileInputStream("etc/odbc-dsn.properties")) {
			sources.load(in);
		} catch (IOException e) {
			throw new SQLException("no data source list: " + e, e);
		}
		String driver = sources.getProperty(dsn + ".driver");
		String target = sources.getProperty(dsn + ".url");
		if (driver == null || target == null) {
			throw new SQLException("unknown data source name: " + dsn);
		}
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("driver of " + dsn + " not found: " + driver, e);
		}
		return DriverManager.getConnection(target, info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
