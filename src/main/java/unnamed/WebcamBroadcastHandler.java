package unnamed;

/**
 * EUWBCM: sets the user's webcam flag, echoes the request and tells the friends.
 */
public final class WebcamBroadcastHandler extends AbstractCommandHandler {

	private static final WebcamBroadcastHandler INSTANCE = new WebcamBroadcastHandler(new MainWindowValidator());

	public static WebcamBroadcastHandler getInstance() {
		return INSTANCE;
	}

	private WebcamBroadcastHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(ClientSession connection, Object packet) {
		Message recv = (Message) packet;
		AbstractSession session = validator.resolveUser(connection, recv);
		if (session == null) {
			return;
		}
		// A session whose login has not finished is handed back to connection processing and is
		// not updated.
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}
		UserSession user = session.getHandler();
		if (user.getServer() == null) {
			return;
		}
		// Only "1", in any case, turns the flag on; every other value turns it off.
		user.setWhiteboard(recv.getParam("wbcm").getContent().equalsIgnoreCase("1"));
		user.populateXml(recv.clone());
		// The echo is sent before the status update that tells the friends.
		StatusUpdateHandler.getInstance().updateStatus(user, user.getState(), true);
	}
}
