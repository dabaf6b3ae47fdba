package unnamed;

/**
 * Singleton built once at class load with a DefaultConfig as its validator.
 */
public final class DefaultChatServer extends InvitationReplyHandler {

	private static final DefaultChatServer instance;
	
	static {
		instance = new DefaultChatServer(new DefaultConfig());
	}
	
	public static DefaultChatServer getInstance() {
		return instance;
	}
	
	private DefaultChatServer(MessageValidator validator) {
		super(validator);
	}
}
