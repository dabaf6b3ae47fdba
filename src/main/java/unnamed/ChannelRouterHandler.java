package unnamed;

/**
 * Passes each message of an XML socket connection to the callback registered under its name.
 */
public final class ChannelRouterHandler extends HandlerBase {

	private final ServiceNotFoundHandler notFound = new ServiceNotFoundHandler();

	@Override
	public final boolean handleMessage(ClientSession session, Object message) {
		Message msg = (Message) message;
		ResponseCallback callback = getRouter().findCallback(msg.getMessageName());
		// An unknown message name is answered by ServiceNotFoundHandler and reported as unhandled.
		if (callback == null) {
			notFound.handle(session, message);
			return false;
		}
		// The server-wide connection cap applies to DCInit; a refused one carries
		// SessionActions.connectionLimitCode as an extra child.
		if (msg.getMessageName().equals("DCInit") && !ConnectionLimiter.canAcceptConnection(session)) {
			// A refused DCInit still reaches its callback, which sees the added child.
			msg.addChild(SessionActions.connectionLimitCode);
		}
		callback.handle(session, msg);
		return true;
	}
}
