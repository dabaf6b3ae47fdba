package unnamed;

/**
 * Singleton built once at class load with a MainWindowValidator as its validator.
 */
public final class MainWindowInvitationReplyHandler extends InvitationReplyHandler {

	private static final MainWindowInvitationReplyHandler instance;
	
	static {
		// Built before any caller can reach getInstance.
		instance = new MainWindowInvitationReplyHandler(new MainWindowValidator());
	}
	
	public static MainWindowInvitationReplyHandler getInstance() {
		return instance;
	}
	
	private MainWindowInvitationReplyHandler(MessageValidator validator) {
		super(validator);
	}
}
