package unnamed;

/**
 * Main-window delete-friend handler, one shared instance.
 */
public final class MainWindowDeleteFriendHandler extends AbstractDeleteFriendHandler {
    /**
     * Single shared instance created eagerly with a MainWindowValidator validator.
     */
    private final static MainWindowDeleteFriendHandler INSTANCE = new MainWindowDeleteFriendHandler(
	    new MainWindowValidator());

    public static MainWindowDeleteFriendHandler getInstance() {
	return INSTANCE;
    }

    private MainWindowDeleteFriendHandler(MessageValidator validator2) {
	super(validator2);
    }

    @Override
    protected final String getMessageType() {
	// Type name this component reports.
	return "DF";
    }
}
