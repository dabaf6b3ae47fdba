package unnamed;

public final class MainWindowOfflineMessageRequestHandler extends ListRequestHandler {
	
	/**
	 * Single instance, created with a MainWindowValidator.
	 */
	private static final MainWindowOfflineMessageRequestHandler INSTANCE = new MainWindowOfflineMessageRequestHandler(new MainWindowValidator());
	
	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private MainWindowOfflineMessageRequestHandler(final MessageValidator poolConfig) {
		super(poolConfig);
	}
	
	public static MainWindowOfflineMessageRequestHandler getInstance() {
		return INSTANCE;
	}
}
