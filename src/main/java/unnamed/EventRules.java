package unnamed;

/**
 * Rules checked before an event is acted on.
 */
public final class EventRules {

	private EventRules() {
	}

	/**
	 * True when the pending record the event describes existed; the record is consumed, from memory
	 * or from the database.
	 */
	public static boolean isPermitted(ChatGroup server, OfflineMessageFilter event) {
		// A false result means no record was consumed, so the event is not permitted.
		return AbstractDeleteOfflineMessageHandler.deleteOfflineMessages(server, event);
	}
}
