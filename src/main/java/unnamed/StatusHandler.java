/*
 * Singleton ServiceAdapter created with a MainWindowValidator; it adds no behaviour of its own.
 */
package unnamed;

public final class StatusHandler extends ServiceAdapter {
    
	private static final StatusHandler INSTANCE = new StatusHandler(new MainWindowValidator());
	
	public static StatusHandler getInstance() {
		return INSTANCE;
	}
	
	private StatusHandler(MessageValidator parms) {
		super(parms);
	}

}
