package unnamed;

/**
 * First step of a login chain: accepts the connection through the initializer, which opens its
 * session, then hands the request on.
 */
public final class ChainedHandler extends AbstractCommandHandler {

	private final ConnectionInitializer initializer;

	public ChainedHandler(final MessageValidator validator, final ConnectionInitializer initializer) {
		super(validator);
		this.initializer = initializer;
	}

	@Override
	public final void handle(final ClientSession session, final Object message) {
		// Only a request the initializer accepts is forwarded; a refused one goes no further down
		// the chain.
		if (initializer.authenticate(session, (Message) message, log)) {
			forward(session, message);
		}
	}
}
