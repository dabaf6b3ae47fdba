package unnamed;

/**
 * Derby twin of DefaultDatabaseSettings. It differs in the config-source block it uses.
 */
public final class DerbyDatabaseSettings extends DatabasePoolSettings {
	public DerbyDatabaseSettings(DbConfigSource configSource) {
		super(configSource);
	}

	/**
	 * Settings are read from the Derby settings of the config source and written back through
	 * updateDerbyDbConfig.
	 */
	@Override
	public final Message getSettings() {
		return this.getConfigSource().getDerbyDbConfig();
	}

	@Override
	public final boolean applySettings(Message message) {
		return this.getConfigSource().updateDerbyDbConfig(message);
	}
}
