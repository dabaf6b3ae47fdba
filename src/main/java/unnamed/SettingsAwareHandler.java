package unnamed;

/**
 * Every instance creates its own ClientMessageCache in the constructor.
 */
public abstract class SettingsAwareHandler extends NameTranslator {
	
	private ClientMessageCache settings;

	public SettingsAwareHandler(final PermissionChecker context) {
		super(context);
		this.settings = new ClientMessageCache();
	}

	public final ClientMessageCache getSettings() {
		return settings;
	}
	
}
