/*
 * Copies MySQL connection settings from a configuration Message into the PoolConfig setters, and
 * reads or writes that configuration through the configuration source's MySQL methods.
 */
package unnamed;

public final class MySqlDatabaseSettings extends PoolConfig {

	public MySqlDatabaseSettings(DbConfigSource source) {
		super(source);
	}

	@Override
	public final void loadSettings(Message settings) {
		// Pool settings come from the connection-pool child; the credentials, host and schema come
		// from sibling children.
		Message msg = settings.findChild("connection-pool"); // connection pool
		loadPoolSettings(msg);

		setDatabasePassword(settings.findChild("database-password").getContent());
		setDatabaseUser(settings.findChild("database-user").getContent());

		String url, host, schema;
		host = settings.findChild("database-host").getContent();
		schema = settings.findChild("database-name").getContent();
		setJdbcDriver("com.mysql.jdbc.Driver");

		url = new StringBuilder("jdbc:mysql://").append(host).append("/").append(
				schema).append(
				"?autoReconnect=true&useUnicode=true&characterEncoding=utf-8")
				.toString();
		setJdbcUrl(url);
		loadAuthSettings(settings);

		try {
			String[] cc = host.split(":");

			if (cc.length > 1) {
				Integer.parseInt(cc[1]);
			}
		} catch (Exception e) { // ignore
		}
	}

	@Override
	public final Message getSettings() {
		return getConfigSource().getMysqlDbConfig();
	}

	@Override
	public final boolean applySettings(Message settings) {
		return getConfigSource().updateMysqlDbConfig(settings);
	}
}
