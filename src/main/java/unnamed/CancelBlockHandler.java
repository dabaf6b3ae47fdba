package unnamed;

public final class CancelBlockHandler extends AbstractActionHandler {
	private static final CancelBlockHandler instance = new CancelBlockHandler(new InitSessionRouter());

	public static CancelBlockHandler getInstance() {
		return instance;
	}

	private CancelBlockHandler(final MessageValidator handler) {
		super(handler);
	}
}
