package unnamed;

/**
 * config holder
 * 
 * 
 */
public final class ConfigHolder extends LogoutHandler {

	/**
	 * Singleton command handler built with an InitSessionRouter validator.
	 */
	private static final ConfigHolder instance = new ConfigHolder(
			new InitSessionRouter());

	private ConfigHolder(MessageValidator paramValidator) {
		super(paramValidator);
	}

	public static ConfigHolder getInstance() {
		return instance;
	}
}
