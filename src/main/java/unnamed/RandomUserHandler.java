/*
 * Singleton handler that picks a candidate user from the session's group and replies with it. The
 * request's wbcm flag, true when it is "1" in any case, is passed to selectCandidate. The reply is
 * a clone of the request with the candidate's XML element added when one is found, and it is sent
 * even when none is.
 */
package unnamed;

public final class RandomUserHandler extends AbstractCommandHandler {
	
	private static final RandomUserHandler INSTANCE = new RandomUserHandler(new MainWindowValidator());
	
	public static RandomUserHandler getInstance() {
		return INSTANCE;
	}
	
	private RandomUserHandler(MessageValidator parms) {
		super(parms);
	}

	@Override
	public final void handle(ClientSession connection, Object packet) {
        Message recv = (Message) packet;
        MainConnection session = (MainConnection) validator.resolveUser(connection, recv);
        if (session == null) {
            return;
        }
        if (!session.isFinished()) {
            SessionActions.processConnection(connection);
            return;
        }
        boolean whiteboard = recv.getParam("wbcm").
            getContent().equalsIgnoreCase("1");
        Message ack = recv.clone();
        ChatGroup server = session.getContext();
        UserSession user = server.selectCandidate(session, whiteboard);
        if (user != null) {
            ack.addChild(user.toXmlElement());
        }
        session.trySend(ack);
    }

}
