package unnamed;

public abstract class HandlerBase {
	
	private ConnectionContext context;
	
	/**
	 * Subclasses handle one message for the given connection.
	 */
	public abstract boolean handleMessage(ClientSession connection, Object message);

	public final ConnectionContext getContext() {
		return context;
	}

	/**
	 * Must be set before getContext is used; until then it returns null.
	 */
	public final void setContext(final ConnectionContext connectionContext) {
		this.context = connectionContext;
	}
	
	
}
