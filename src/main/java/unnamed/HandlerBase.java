package unnamed;

public abstract class HandlerBase {
	
	private MessageRouter context;
	
	/**
	 * Subclasses handle one message for the given connection.
	 */
	public abstract boolean handleMessage(ClientSession connection, Object message);

	public final MessageRouter getContext() {
		return context;
	}

	/**
	 * Must be set before getContext is used; until then it returns null.
	 */
	public final void setRouter(final MessageRouter connectionContext) {
		this.context = connectionContext;
	}
	
	
}
