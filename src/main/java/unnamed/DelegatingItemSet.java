package unnamed;

public final class DelegatingItemSet extends DatabasePoolSettings {
	public DelegatingItemSet(DbConfigSource colorSource) {
		super(colorSource);
	}

	/**
	 * Settings are read from the outer colors of the color source and written back through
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
