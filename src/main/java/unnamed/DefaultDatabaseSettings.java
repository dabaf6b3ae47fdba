package unnamed;

/**
 * Settings of the default (HSQLDB) database: the jdbc-driver/jdbc-url form, kept in the DefaultDB
 * settings of the config source.
 */
public final class DefaultDatabaseSettings extends DatabasePoolSettings {
	public DefaultDatabaseSettings(DbConfigSource configSource) {
		super(configSource);
	}

	@Override
	public final Message getSettings() {
		// The default database's block is read and written through the Hsqldb methods of the
		// config source.
		return this.getConfigSource().getHsqldbDbConfig();
	}

	@Override
	public final boolean applySettings(Message message) {
		return this.getConfigSource().updateHsqldbDbConfig(message);
	}
}
