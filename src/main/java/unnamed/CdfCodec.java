package unnamed;

public final class CdfCodec extends AbstractDeleteFriendHandler {
	/**
	 * Single instance, created with an InitSessionRouter.
	 */
	private static final CdfCodec INSTANCE = new CdfCodec(new InitSessionRouter());
	
	private CdfCodec(final MessageValidator config) {
		super(config);
	}

	public static CdfCodec getInstance() {
		return INSTANCE;
	}

	@Override
	protected final String getMessageType() {
		// Type code for this component.
		return "CDF";
	}
}
