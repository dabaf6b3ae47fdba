package unnamed;

/**
 * MISCC: the skin colours for the main window; the twin of ChatWindowSkinColorHandler (CISCC), as
 * MainWindowLanguageConfigHandler (MILC) is of ChatWindowLanguageConfigHandler (CILC).
 */
public final class MainWindowSkinColorHandler extends SkinColorLookupHandler {

	/**
	 * One instance, built eagerly with a MainWindowValidator.
	 */
	private static final MainWindowSkinColorHandler instance = new MainWindowSkinColorHandler(new MainWindowValidator());

	public static MainWindowSkinColorHandler getInstance() {
		return instance;
	}

	private MainWindowSkinColorHandler(MessageValidator validator) {
		super(validator);
	}
}
