package unnamed;

/**
 * Singleton node query handler built with a DefaultConfig validator.
 */
public final class ConfigHandlerHolder extends ClientConfigRequestHandler {
	private static final ConfigHandlerHolder instance = new ConfigHandlerHolder(new DefaultConfig());

	public static ConfigHandlerHolder getInstance() {
		return instance;
	}

	private ConfigHandlerHolder(MessageValidator paramValidator) {
		super(paramValidator);
	}
}
