package unnamed;

public final class ChatWindowDeleteOfflineMessageHandler extends AbstractDeleteOfflineMessageHandler {

	/**
	 * A single shared instance is created when the class loads.
	 */
	private static final ChatWindowDeleteOfflineMessageHandler instance;

	static {
		// Built with an InitSessionRouter; the private constructor means this is the only
		// instance.
		instance = new ChatWindowDeleteOfflineMessageHandler(new InitSessionRouter());
	}

	/**
	 * Private constructor
	 * 
	 * @param router
	 *            The default message router
	 */
	private ChatWindowDeleteOfflineMessageHandler(MessageValidator router) {
		super(router);
	}

	/**
	 * @return Returns the instance.
	 */
	public static ChatWindowDeleteOfflineMessageHandler getInstance() {
		return instance;
	}

	/**
	 * Deletes the offline records the event selects (deleteOfflineMessages).
	 */
	public static boolean dispatchEvent(ChatGroup server, OfflineMessageFilter event) {
		// Static, so it can be called without the instance; it returns whatever
		// deleteOfflineMessages reports.
		return deleteOfflineMessages(server, event);
	}
}
