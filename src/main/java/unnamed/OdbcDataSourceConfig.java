package unnamed;

/**
 * Settings of a database reached through an ODBC data source name, kept in the ODBC settings
 * (getOdbcDbConfig) of the config source.
 */
public final class OdbcDataSourceConfig extends PoolConfig {
	public OdbcDataSourceConfig(DbConfigSource source) {
		super(source);
	}

	@Override
	public final void loadSettings(Message settings) {
		// The pool settings are loaded before the user, password, driver and URL, and the auth
		// settings after them.
		loadPoolSettings(settings.findChild("connection-pool"));
		// User and password are set only when present; the DSN name is read without a presence
		// check.
		if (settings.findChild("database-user") != null) {
			setDatabaseUser(settings.findChild("database-user").getContent());
		}
		if (settings.findChild("database-password") != null) {
			setDatabasePassword(settings.findChild("database-password").getContent());
		}
		setJdbcDriver("sun.jdbc.odbc.JdbcOdbcDriver");
		// For example, a dsn-name of "chat" gives the URL "jdbc:odbc:chat".
		setJdbcUrl("jdbc:odbc:" + settings.findChild("dsn-name").getContent());
		loadAuthSettings(settings);
	}

	@Override
	public final Message getSettings() {
		return getConfigSource().getOdbcDbConfig();
	}

	@Override
	public final boolean applySettings(Message settings) {
		return getConfigSource().updateOdbcDbConfig(settings);
	}
}
