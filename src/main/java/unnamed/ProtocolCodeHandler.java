package unnamed;

public final class ProtocolCodeHandler extends AbstractAddFriendReplyHandler {

	private static final ProtocolCodeHandler instance = new ProtocolCodeHandler(new InitSessionRouter());

	public static ProtocolCodeHandler getInstance() {
		return instance;
	}

	private ProtocolCodeHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}

	/**
	 * Command name this handler is registered under.
	 */
	@Override
	protected final String getCommandName() {
		return "CRPAF";
	}
}
