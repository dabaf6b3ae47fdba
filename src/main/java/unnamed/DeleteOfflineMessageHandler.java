package unnamed;

/**
 * Shared singleton. The private constructor leaves getInstance as the only source.
 */
public final class DeleteOfflineMessageHandler extends AbstractDeleteOfflineMessageHandler {

	/**
	 * Single instance, created with a MainWindowValidator.
	 */
	private static final DeleteOfflineMessageHandler instance = new DeleteOfflineMessageHandler(new MainWindowValidator());

	private DeleteOfflineMessageHandler(MessageValidator config) {
		super(config);
	}

	public static DeleteOfflineMessageHandler getInstance() {
		return instance;
	}
}
