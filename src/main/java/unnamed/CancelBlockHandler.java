package unnamed;

public final class CancelBlockHandler extends AbstractBlockHandler {
	private static final CancelBlockHandler instance = new CancelBlockHandler(new InitSessionRouter());

	public static CancelBlockHandler getInstance() {
		return instance;
	}

	private CancelBlockHandler(final MessageValidator handler) {
		super(handler);
	}
}
