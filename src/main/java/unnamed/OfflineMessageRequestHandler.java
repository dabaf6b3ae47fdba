package unnamed;

public final class OfflineMessageRequestHandler extends ListRequestHandler {
	
	/**
	 * Single instance, created with a DefaultConfig.
	 */
	private static final OfflineMessageRequestHandler INSTANCE = new OfflineMessageRequestHandler(new DefaultConfig());
	
	private OfflineMessageRequestHandler(final MessageValidator poolConfig) {
		super(poolConfig);
	}
	
	public static OfflineMessageRequestHandler getInstance() {
		return INSTANCE;
	}
}
