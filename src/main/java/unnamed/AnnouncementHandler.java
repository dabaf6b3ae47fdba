package unnamed;

public final class AnnouncementHandler extends AbstractCommandHandler {

	/**
	 * Single shared instance; validation goes through a MainWindowValidator.
	 */
	private static final AnnouncementHandler INSTANCE = new AnnouncementHandler(new MainWindowValidator());

	public static AnnouncementHandler getInstance() {
		return INSTANCE;
	}

	private AnnouncementHandler(final MessageValidator handler) {
		super(handler);
	}

	@Override
	public final void handle(ClientSession context0, Object msg0) {
		Message msg = (Message) msg0;
		AbstractSession handle = this.validator.resolveUser(context0, msg);
		if (handle == null) return;

		// A session that is not yet finished is sent back into connection processing instead of
		// announcing.
		if (!handle.isFinished()) {
			SessionActions.processConnection(context0); return;
		}

		// Unregistered users are dropped silently, with nothing broadcast or logged.
		if (!handle.getHandler().isRegistered()) return;

		String user = handle.getHandler().getName();
		String message = msg.getParam("msg").getContent();

		// Handle announcement...
		broadcastAnnouncement(handle.getContext(), user, message);
		handle.getContext().logEvent(user + "[ip: "
				+ handle.getDescription() + "] annouce the message:" + message);
	}

	/**
	 * Sends one ANCMT message carrying the sender and the text through the group's chat router.
	 */
	public static void broadcastAnnouncement(ChatGroup context, String user, String message) {
		Message resp = new Message("ANCMT");
		resp.putParam("un", user);
		resp.putParam("msg", message);
		context.getChatRouter().send(resp);
	}
}
