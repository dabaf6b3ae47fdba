package unnamed;

/**
 * Settings of the default (HSQLDB) database: the jdbc-driver/jdbc-url form, kept in the inner
 * colors of the color source.
 */
public final class DefaultDatabaseSettings extends DatabasePoolSettings {
	public DefaultDatabaseSettings(DbConfigSource colorSource) {
		super(colorSource);
	}

	@Override
	public final Message getSettings() {
		return this.getConfigSource().getHsqldbDbConfig();
	}

	@Override
	public final boolean applySettings(Message message) {
		return this.getConfigSource().updateHsqldbDbConfig(message);
	}
}
