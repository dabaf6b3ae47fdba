package unnamed;

/**
 * Singleton MICC (client configuration request) handler built with a MainWindowValidator.
 */
public final class MainWindowClientConfigHandler extends ClientConfigRequestHandler {
	private static final MainWindowClientConfigHandler instance = new MainWindowClientConfigHandler(new MainWindowValidator());

	public static MainWindowClientConfigHandler getInstance() {
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to reach the handler.
	 */
	private MainWindowClientConfigHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}
}
