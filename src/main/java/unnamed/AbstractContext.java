/*
 * Gives each socket event handler its own HandlerChain, created at construction and returned by
 * getProtocol.
 */
package unnamed;

public abstract class AbstractContext implements SocketEventHandler {

	private HandlerChain handler;

	/**
	 * Constructor for AbstractContext.
	 */
	public AbstractContext() {
		handler = new HandlerChain();
	}

	@Override
	public final HandlerChain getProtocol() {
		return handler;
	}

}
