package unnamed;

public final class EventDispatcher2 extends ServiceAdapter {
	private static final EventDispatcher2 INSTANCE = new EventDispatcher2(new InitSessionRouter());

	public static EventDispatcher2 getInstance() {
		return INSTANCE;
	}

	private EventDispatcher2(MessageValidator config) {
		super(config);
	}
}
