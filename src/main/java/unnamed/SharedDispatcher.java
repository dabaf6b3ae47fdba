package unnamed;

/**
 * A singleton built on a default config.
 */
public final class SharedDispatcher extends AbstractPingHandler {
	
	private static final SharedDispatcher INSTANCE = 
			new SharedDispatcher(new MainWindowValidator());
	
	public static SharedDispatcher getInstance() {
		return INSTANCE;
	}
	
	private SharedDispatcher(
			MessageValidator v) {
		super(v);
	}
}
