package unnamed;

/**
 * Connection and login-table settings of one database, read from and written back to a
 * DbConfigSource block.
 */
public abstract class DataSourceBase {
	/**
	 * Fixed at construction and never replaced.
	 */
	private final DbConfigSource configSource;

	/**
	 * Every setting starts null and stays null until its setter gives it a value.
	 */
	private String databaseUser = null;

	private String databasePassword = null;

	private String jdbcDriver = null;

	private String jdbcUrl = null;

	/**
	 * userTable, usernameField and passwordField name a table and its columns, not values.
	 */
	private String userTable = null;

	private String usernameField = null;

	private String passwordField = null;

	/**
	 * configSource is stored as given, with no null check.
	 */
	public DataSourceBase(DbConfigSource configSource) {
		this.configSource = configSource;
	}

	public final DbConfigSource getConfigSource() {
		return configSource;
	}

	/**
	 * Takes the values of a settings block.
	 */
	public abstract void loadSettings(Message settings);

	/**
	 * Reads the settings block from the config source.
	 */
	public abstract Message getSettings();

	/**
	 * Writes the settings block back to the config source.
	 */
	public abstract boolean applySettings(Message settings);

	public final String getDatabaseUser() {
		return databaseUser;
	}

	public final void setDatabaseUser(String databaseUser) {
		this.databaseUser = databaseUser;
	}

	public final String getDatabasePassword() {
		return databasePassword;
	}

	public final void setDatabasePassword(String databasePassword) {
		this.databasePassword = databasePassword;
	}

	public final String getJdbcDriver() {
		return jdbcDriver;
	}

	public final void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public final String getJdbcUrl() {
		return jdbcUrl;
	}

	public final void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public final String getUserTable() {
		return userTable;
	}

	public final void setUserTable(String userTable) {
		this.userTable = userTable;
	}

	public final String getUsernameField() {
		return usernameField;
	}

	public final void setUsernameField(String usernameField) {
		this.usernameField = usernameField;
	}

	public final String getPasswordField() {
		return passwordField;
	}

	public final void setPasswordField(String passwordField) {
		this.passwordField = passwordField;
	}
}
