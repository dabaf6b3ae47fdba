package unnamed;

public final class RequestAuthFileHandler extends MessageHandlerBase {

	private static final RequestAuthFileHandler instance = new RequestAuthFileHandler(new MainWindowValidator());

	public static RequestAuthFileHandler getInstance() {
		return instance;
	}

	private RequestAuthFileHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	protected final AbstractAddFriendReplyHandler getSenderService() {
		return MessageBroadcaster.getInstance();
	}
}
