package unnamed;

/**
 * RPF: resolves the sender and answers with a copy of the request.
 */
public final class ProtocolFilterHandler extends AbstractCommandHandler {

	private static final ProtocolFilterHandler INSTANCE = new ProtocolFilterHandler(new MainWindowValidator());

	public static ProtocolFilterHandler getInstance() {
		return INSTANCE;
	}

	private ProtocolFilterHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(ClientSession connection, Object packet) {
		Message recv = (Message) packet;
		AbstractSession session = validator.resolveUser(connection, recv);
		// An unresolved sender gets no reply.
		if (session == null) {
			return;
		}
		// An unfinished session goes to processConnection and gets no answer here.
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}
		// Sends a clone, not the received message itself.
		session.trySend(recv.clone());
	}
}
