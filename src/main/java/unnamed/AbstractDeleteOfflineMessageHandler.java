/*
 * Deletes a user's offline messages picked by the request and echoes the request back with a
 * result code. handle validates the session and group. It then fills an OfflineMessageFilter from
 * the optional id, from and fromulv parameters, with the caller as sender. It passes the filter to
 * the public static deleteOfflineMessages, which forwards it to the group's store router.
 */
package unnamed;

public abstract class AbstractDeleteOfflineMessageHandler extends AbstractCommandHandler {

	protected AbstractDeleteOfflineMessageHandler(MessageValidator parms) {
		super(parms);
	}

	@Override
	public final void handle(ClientSession conn, Object obj) {
        Message recv = (Message) obj;
        AbstractSession session = validator.resolveUser(conn, recv);
        if (session == null) {
            return;
        }
        if (!session.isFinished()) {
            SessionActions.processConnection(conn);
            return;
        }

        ChatGroup server = session.getHandler().getServer();
        if (server == null) {
            return;
        }
        // Absent parameters are simply not set on the filter; id and fromulv must parse as
        // numbers, or the parse throws out of handle.
        OfflineMessageFilter event = new OfflineMessageFilter();
        if (recv.getParam("id") != null) {
            event.setId(Long.parseLong(recv.getParam("id").getContent()));
        }

        if (recv.getParam("from") != null) {
            event.setPeer(recv.getParam("from").getContent());
        }

        if (recv.getParam("fromulv") != null) {
            event.setFromLevel(Integer.parseInt(recv.getParam("fromulv").getContent()));
        }

        event.setSender(session.getHandler().getName());
        int ulv = session.getHandler().getUserLevel();

        // The ack is a clone of the request, with r set to 0 when the store reports success and 1
        // otherwise.
        int ret = 1;
        if (deleteOfflineMessages(server, event)) {
        	ret = 0;
    	}

        Message ack = recv.clone();
        ack.putParam("r", String.valueOf(ret));
        session.getHandler().writeEntries(ack);
	}

	public static boolean deleteOfflineMessages(ChatGroup server, OfflineMessageFilter event) {
		return server.getStoreRouter().deleteOfflineMessages(event);
	}

}
