package unnamed;

public abstract class HandlerBase {
	
	private MessageRouter router;
	
	/**
	 * Subclasses handle one message for the given connection.
	 */
	public abstract boolean handleMessage(ClientSession connection, Object message);

	public final MessageRouter getRouter() {
		return router;
	}

	/**
	 * Must be set before getRouter is used; until then it returns null.
	 */
	public final void setRouter(final MessageRouter router) {
		this.router = router;
	}
	
	
}
