package unnamed;

public abstract class AbstractDeleteFriendHandler extends AbstractCommandHandler {

	protected AbstractDeleteFriendHandler(final MessageValidator handler) {
		super(handler);
	}

	@Override
	public final void handle(ClientSession context0, Object msg0) {
		Message msg = (Message) msg0;
		AbstractSession handle = this.validator.resolveUser(context0, msg);
		if (handle == null) return;

		if (!handle.isFinished()) {
			SessionActions.processConnection(context0); return;
		}

		ChatGroup context = handle.getHandler().getServer();
		if (context == null) return;
		// Requests from a user with an empty domain are dropped without an answer.
		if (handle.getHandler().isDomainEmpty()) return;

		// "fn" and "gn" are both required here, even for act 1.
		String friend = msg.getParam("fn").getContent();
		String group = msg.getParam("gn").getContent();
		int action = 0;
		if (msg.getParam("act") != null) {
			action = Integer.parseInt(msg.getParam("act").getContent());
		}

		// 1 when the contact list change failed, 0 otherwise
		int remote;
		// act 0 moves the contact into group "gn"; any other act calls markContact with false.
		if (action == 0) {
			remote = RosterSync.moveContact(handle.getHandler().getContacts(), group, friend) == null ? 1 : 0;
		} else {
			remote = RosterSync.markContact(handle.getHandler().getContacts(), friend, false) == null ? 1 : 0;
		}

		this.sendActionMessage(context, handle.getHandler(), action, group, friend, remote);
	}

	public final void sendActionMessage(ChatGroup context, final UserSession session, int action, String group,
	                                    String friend, int remote) {

		Message resp = new Message(this.getMessageType());
		resp.putParam("act", String.valueOf(action));
		resp.putParam("gn", group);
		resp.putParam("fn", friend);
		resp.putParam("r", String.valueOf(remote));
		session.populateXml(resp);

		// Only a successful act 1 changes what the friend sees: the user is shown with state 1.
		// Every other act sends the answer alone.
		if ((action == 1) && (remote == 0)) {
			StatusUpdateHandler.getInstance().updateStatusFor(context, session,
					1, friend, false);
		}
	}

	protected abstract String getMessageType();
}
