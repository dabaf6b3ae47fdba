package unnamed;

/**
 * Every instance creates its own SessionRegistry2 in the constructor.
 */
public abstract class SettingsAwareHandler extends NameTranslator {
	
	private SessionRegistry2 settings;

	public SettingsAwareHandler(final PermissionChecker context) {
		super(context);
		this.settings = new SessionRegistry2();
	}

	public final SessionRegistry2 getSettings() {
		return settings;
	}
	
}
