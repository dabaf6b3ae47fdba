package unnamed;

public final class OfflineMessageRequestHandler extends ListRequestHandler {
	
	/**
	 * Single instance, created with a MainWindowValidator.
	 */
	private static final OfflineMessageRequestHandler INSTANCE = new OfflineMessageRequestHandler(new MainWindowValidator());
	
	private OfflineMessageRequestHandler(final MessageValidator poolConfig) {
		super(poolConfig);
	}
	
	public static OfflineMessageRequestHandler getInstance() {
		return INSTANCE;
	}
}
