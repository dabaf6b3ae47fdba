package unnamed;

public final class MessageBroadcaster extends AbstractMessageHandler {

	private static final MessageBroadcaster instance = new MessageBroadcaster(new DefaultConfig());

	public static MessageBroadcaster getInstance() {
		return instance;
	}

	private MessageBroadcaster(MessageValidator paramValidator) {
		super(paramValidator);
	}

	/**
	 * Command name this handler is registered under.
	 */
	@Override
	protected final String getCommandName() {
		return "RPAF";
	}
}
