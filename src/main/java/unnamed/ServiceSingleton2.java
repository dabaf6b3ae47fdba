package unnamed;

/**
 * MISCC: the skin colours for the main window; the twin of ChatSkinColorConfigHandler (CISCC), as
 * MainWindowLanguageConfigHandler (MILC) is of ChatWindowLanguageHandler (CILC).
 */
public final class ServiceSingleton2 extends SkinColorLookupHandler {

	private static final ServiceSingleton2 instance = new ServiceSingleton2(new MainWindowValidator());

	public static ServiceSingleton2 getInstance() {
		return instance;
	}

	private ServiceSingleton2(MessageValidator validator) {
		super(validator);
	}
}
