package unnamed;

/**
 * Singleton node query handler built with a MainWindowValidator validator.
 */
public final class MainWindowClientConfigHandler extends ClientConfigRequestHandler {
	private static final MainWindowClientConfigHandler instance = new MainWindowClientConfigHandler(new MainWindowValidator());

	public static MainWindowClientConfigHandler getInstance() {
		return instance;
	}

	private MainWindowClientConfigHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}
}
