/*
 * Answers a request by echoing it back with the chat group's client statistics filled in. The
 * stats are refreshed first, so the reply reflects the group's current state. Sessions still
 * connecting go to SessionActions instead.
 */
package unnamed;

public final class FileTransferHandler extends AbstractCommandHandler {
	private static final FileTransferHandler INSTANCE = new FileTransferHandler(new MainWindowValidator());

	public static FileTransferHandler getInstance() {
		return INSTANCE;
	}

	private FileTransferHandler(final MessageValidator resolver) {
		super(resolver);
	}

	@Override
	public final void handle(final ClientSession session, final Object content) {
		final Message msg = (Message)content;
		final AbstractSession abstractSession = validator.resolveUser(session, msg);

		if(abstractSession == null) return;

		if(abstractSession.isFinished()) {
			final Message result = msg.clone();

			GroupStats.refreshStats(abstractSession.getContext());
			abstractSession.trySend(GroupStats.writeStats(result, abstractSession.getContext().getClientStats()));
		}else {
			SessionActions.processConnection(session);
		}
	}
}
