package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One prepared statement at a time on one pooled connection, taken at the first prepare and
 * given back by close.
 */
public final class DbStatement {
	private final DbAccess database;

	private Connection connection = null;

	private PreparedStatement statement = null;

	public DbStatement(DbAccess database) {
		this.database = database;
	}

	/**
	 * Taken once and kept until close, so every prepare reuses the same connection.
	 */
	private Connection getConnection() throws SQLException {
		if (connection == null) {
			connection = database.getConnection();
		}
		return connection;
	}

	private void closeStatement() {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			}
			// Cleared so a second close or prepare does not close it again.
			statement = null;
		}
	}

	/**
	 * Replaces the current statement; the connection is kept.
	 */
	public void prepare(String sql) throws SQLException {
		// The previous statement is closed first, so at most one is open.
		closeStatement();
		statement = getConnection().prepareStatement(sql);
	}

	public void set(int index, long value) throws SQLException {
		// prepare must come first. Indexes are 1-based, as in JDBC.
		statement.setLong(index, value);
	}

	public void set(int index, int value) throws SQLException {
		statement.setInt(index, value);
	}

	public void set(int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	public void set(int index, boolean value) throws SQLException {
		statement.setBoolean(index, value);
	}

	/**
	 * setParam does exactly what set does.
	 */
	public void setParam(int index, long value) throws SQLException {
		set(index, value);
	}

	public void setParam(int index, int value) throws SQLException {
		set(index, value);
	}

	public void setParam(int index, String value) throws SQLException {
		set(index, value);
	}

	public void setParam(int index, boolean value) throws SQLException {
		set(index, value);
	}

	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	public void addBatch() throws SQLException {
		statement.addBatch();
	}

	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	/**
	 * Looks in the connection's own schema only. Engines report names in upper or lower case, so
	 * the name is tried as given, then in upper and in lower case.
	 */
	public boolean tableExists(String table) throws SQLException {
		DatabaseMetaData meta = getConnection().getMetaData();
		String schema = getConnection().getSchema();
		// E.g. "users" is tried as "users", "USERS", "users". When the name is already lower case,
		// the third try repeats the first.
		String[] names = { table, table.toUpperCase(), table.toLowerCase() };
		for (int i = 0; i < names.length; i++) {
			ResultSet rs = meta.getTables(null, schema, names[i], new String[] { "TABLE" });
			boolean found = rs.next();
			rs.close();
			if (found) {
				return true;
			}
		}
		return false;
	}

	public boolean columnExists(String table, String column) throws SQLException {
		DatabaseMetaData meta = getConnection().getMetaData();
		String schema = getConnection().getSchema();
		String[] tables = { table, table.toUpperCase(), table.toLowerCase() };
		String[] columns = { column, column.toUpperCase(), column.toLowerCase() };
		for (int i = 0; i < tables.length; i++) {
			// Table and column case are paired by index: as given with as given, upper with upper,
			// lower with lower. Mixed pairs are never tried.
			ResultSet rs = meta.getColumns(null, schema, tables[i], columns[i]);
			boolean found = rs.next();
			rs.close();
			if (found) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the statement and gives the connection back; never throws.
	 */
	public void close() {
		closeStatement();
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
			}
			// Cleared so a later prepare takes a new connection from the pool.
			connection = null;
		}
	}
}
