package unnamed;

/**
 * Singleton node query handler built with a DefaultConfig validator.
 */
public final class MainWindowClientConfigHandler extends ClientConfigRequestHandler {
	private static final MainWindowClientConfigHandler instance = new MainWindowClientConfigHandler(new DefaultConfig());

	public static MainWindowClientConfigHandler getInstance() {
		return instance;
	}

	private MainWindowClientConfigHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}
}
