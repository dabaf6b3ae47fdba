/*
 * Relays a typing notice. It resolves the sender's session from the incoming message and ignores
 * senders whose login is not finished. It then sends a Typing message naming the sender, through
 * the sender's room, to the target given in the u parameter.
 */
package unnamed;

import org.apache.log4j.Logger;

public class TypingHandler extends AbstractCommandHandler {
	private static final TypingHandler instance;
	
	static {
		Logger.getLogger(TypingHandler.class);
		instance = new TypingHandler(new InitSessionRouter());
	}
	
	public static TypingHandler getInstance() {
		return instance;
	}
			
	/**
	 * @param router the message router
	 */
	private TypingHandler(final MessageValidator router) {
		super(router);
	}
	
	@Override
	public final void handle(ClientSession session, Object message) {
		Message xml = (Message) message;
		
		AbstractSession connection;
		if ((connection = validator.resolveUser(session, xml)) == null)
			return; // no session found

		if (connection.isFinished() == false) {
			return; // login not finished
		}

		Message msg = new Message("Typing");
		msg.putParam("u", connection.getHandler().getName());

		// The incoming u parameter names the target; the outgoing one names the sender.
		String thread = xml.getParam("u").getContent();

		((PendingRequestContext) connection).getRoom().sendToSide(msg, 0, thread, true);
	}
}
