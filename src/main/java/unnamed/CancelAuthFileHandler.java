package unnamed;

public final class CancelAuthFileHandler extends MessageHandlerBase {

	private static final CancelAuthFileHandler instance = new CancelAuthFileHandler(new InitSessionRouter());

	public static CancelAuthFileHandler getInstance() {
		return instance;
	}

	private CancelAuthFileHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	protected final AbstractMessageHandler getSenderService() {
		return ProtocolCodeHandler.getInstance();
	}
}
