/*
 * Stand-in for Oracle's JDBC driver (oracle.jdbc.driver.OracleDriver), which can't be had here.
 * It takes the two URL forms the server builds, jdbc:oracle:thin:@host:port:sid and
 * jdbc:oracle:oci8:@service, and hands the connection on to an H2 database in Oracle mode, one
 * database file a SID or service under ./data.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class OracleDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The H2 URL for an Oracle URL, or null when the URL is not one of the two forms. */
	static String toH2Url(String url) {
		String name;
		if (url.startsWith("jdbc:oracle:thin:@")) {
			String[] parts = url.substring("jdbc:oracle:thin:@".length()).split(":");
			// Only the host:port:sid thin form is taken; the real driver also accepts forms such
			// as @//host:port/service, which give null here.
			if (parts.length != 3) {
				return null;
			}
			name = parts[2];
		} else if (url.startsWith("jdbc:oracle:oci8:@")) {
			name = url.substring("jdbc:oracle:oci8:@".length());
		} else {
			return null;
		}
		return "jdbc:h2:./data/oracle-" + name + ";MODE=Oracle";
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		String h2Url = toH2Url(url);
		if (h2Url == null) {
			return null;
		}
		try {
			Class.forName("org.h2.Driver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("H2 is not on the class path", e);
		}
		return DriverManager.getConnection(h2Url, info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return toH2Url(url) != null;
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
