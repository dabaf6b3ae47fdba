package unnamed;

/**
 * Callbacks for session lifecycle events, each receiving the session it concerns.
 */
public interface SocketEventHandler {
	
	/**
	 * Returns the protocol associated with this handler.
	 */
	HandlerChain getProtocol();
	
	/**
	 * The message handling routine for incoming message from connections.
	 * 
	 * @param connection The connection where the incomed message come from
	 * @param o The message content object for ClientSession.
	 */
	void onMessage(ClientSession connection, Object o);
	
	/**
	 * A error has been occurred during the session.
	 * 
	 * @param session The connection with error
	 * @param cause The error that occurred
	 * 
	 * @see ClientSession
	 */
	void onError(ClientSession session, Throwable cause);
	
	/**
	 * A new connection event has been receviced.
	 * 
	 * @param s The connection which created by the event
	 * 
	 * @see ClientSession
	 */
	void onConnect(ClientSession s);
	
	/**
	 * A session disconnection has been captured.
	 * 
	 * @param session The disconnected connection's state object
	 * 
	 * @see ClientSession
	 */
	void onDisconnect(ClientSession session);
	
	/**
     * Invoked when a <code>ClientSession</code> is idle.
     * 
     * @param s the session
     */
	void onIdle(ClientSession s);

}
