package unnamed;

public final class DeleteOfflineMessageHandler extends AbstractRecordHandler {

	/**
	 * Single instance, created with a DefaultConfig.
	 */
	private static final DeleteOfflineMessageHandler instance = new DeleteOfflineMessageHandler(new DefaultConfig());

	private DeleteOfflineMessageHandler(MessageValidator config) {
		super(config);
	}

	public static DeleteOfflineMessageHandler getInstance() {
		return instance;
	}
}
