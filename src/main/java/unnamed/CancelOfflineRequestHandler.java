package unnamed;

public final class CancelOfflineRequestHandler extends ListRequestHandler {

	/**
	 * Single instance, created with an InitSessionRouter.
	 */
	private static final CancelOfflineRequestHandler INSTANCE = new CancelOfflineRequestHandler(new InitSessionRouter());

	private CancelOfflineRequestHandler(final MessageValidator router) {
		super(router);
	}

	public static CancelOfflineRequestHandler getInstance() {
		return INSTANCE;
	}
}
