package unnamed;

/**
 * Answers with a copy of the request carrying, as "m" children, the offline and cached records
 * announced to the sender's main connection in its buddy list.
 */
public abstract class ServiceAdapter extends AbstractCommandHandler {

	protected ServiceAdapter(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(ClientSession connection, Object packet) {
		Message recv = (Message) packet;
		AbstractSession session = validator.resolveUser(connection, recv);
		if (session == null) {
			return;
		}
		// A session that has not finished logging in is torn down instead of answered.
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}

		MainConnection conn;
		if (session instanceof MainConnection) {
			conn = (MainConnection) session;
		} else {
			// Any other session is cast to PendingRequestContext, and its main connection supplies
			// the records.
			conn = ((PendingRequestContext) session).getSession();
		}

		Message ack = recv.clone();
		StreamInfo[] streams = conn.getStreams();
		for (int i = 0; i < streams.length; i++) {
			Message m = new Message("m");
			// "id" carries the record's start time and "dt" its end time, both as decimal text.
			m.putParam("id", String.valueOf(streams[i].getStartTime()));
			m.putParam("dt", String.valueOf(streams[i].getEndTime()));
			m.addChild(streams[i].getOwner());
			ack.addChild(m);
		}
		session.trySend(ack);
	}
}
