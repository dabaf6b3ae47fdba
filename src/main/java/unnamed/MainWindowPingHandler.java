package unnamed;

/**
 * A singleton built on a MainWindowValidator.
 */
public final class MainWindowPingHandler extends AbstractPingHandler {
	
	/**
	 * Built once when the class loads.
	 */
	private static final MainWindowPingHandler INSTANCE = 
			new MainWindowPingHandler(new MainWindowValidator());
	
	public static MainWindowPingHandler getInstance() {
		return INSTANCE;
	}
	
	private MainWindowPingHandler(
			MessageValidator v) {
		super(v);
	}
}
