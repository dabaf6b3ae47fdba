/*
 * Relays a stop-typing notice inside a chat pair. The notice names the sender taken from the
 * resolved session and is passed to the room's sendToSide with side 0, the target id from u, and
 * true.
 */
package unnamed;

import org.apache.log4j.Logger;

/**
 * Forwards a stop-typing notice to the user given in parameter 'u'.
 * 
 */
public final class StopTypingHandler extends AbstractCommandHandler {

	private static final StopTypingHandler instance;

	static {
		Logger.getLogger(AbstractPingHandler.class);
		instance = new StopTypingHandler(new InitSessionRouter());
	}

	public static StopTypingHandler getInstance() {
		return instance;
	}

	private StopTypingHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}

	@Override
	public final void handle(ClientSession paramConnection, Object message) {
		Message message2 = (Message) message;
		AbstractSession session;
		if ((session = validator.resolveUser(
				paramConnection, message2)) == null) {
			return;
		}
		// u names the target and is not checked against the room before sending.
		String id = message2.getParam("u").getContent();
		
		Message stopTyping = new Message("StopTyping");
		stopTyping.putParam("u", session.getHandler().getName());
		
		// Expects the resolved session to be a PendingRequestContext; unlike the other handlers
		// here, it runs no finished or permission check first.
		ChatPair room = ((PendingRequestContext) session).getRoom();
		room.sendToSide(stopTyping, 0, id, true);
	}
}
