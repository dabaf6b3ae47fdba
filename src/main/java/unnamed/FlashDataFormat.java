package unnamed;

public final class FlashDataFormat extends AbstractDeleteFriendHandler {
    /**
     * Single shared instance created eagerly with a DefaultConfig validator.
     */
    private final static FlashDataFormat INSTANCE = new FlashDataFormat(
	    new DefaultConfig());

    public static FlashDataFormat getInstance() {
	return INSTANCE;
    }

    private FlashDataFormat(MessageValidator validator2) {
	super(validator2);
    }

    @Override
    protected final String getMessageType() {
	// Type name this component reports.
	return "DF";
    }
}
