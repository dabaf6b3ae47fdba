package unnamed;

public final class DefaultSessionHandler extends AbstractRecordHandler {

	/**
	 * A single shared instance is created when the class loads.
	 */
	private static final DefaultSessionHandler instance;

	static {
		instance = new DefaultSessionHandler(new InitSessionRouter());
	}

	/**
	 * Private constructor
	 * 
	 * @param router
	 *            The default message router
	 */
	private DefaultSessionHandler(MessageValidator router) {
		super(router);
	}

	/**
	 * @return Returns the instance.
	 */
	public static DefaultSessionHandler getInstance() {
		return instance;
	}

	/**
	 * Deletes the offline records the event selects (submitRecord).
	 */
	public static boolean dispatchEvent(ChatGroup server, GroupEvent event) {
		return submitRecord(server, event);
	}
}
