/*
 * Serves a validated, finished session whose handler has permission. It replies with a copy of the
 * request that carries the group's database settings for the mode in m. Modes 1, 2, 3 and 5 build
 * a PoolConfig on the group's store router, load its settings and attach them; mode 4 attaches the
 * auth-url child of the config store. The request is then logged with the mode's display name.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Replies with the integrated database configuration for the mode given in
 * parameter 'm'.
 * 
 * @see ServerBootstrap2#integratedDbModeNames
 */
public final class IntegratedDbModeHandler extends AbstractCommandHandler {

	private static final IntegratedDbModeHandler instance;

	static {
		instance = new IntegratedDbModeHandler(new MainWindowValidator());
	}

	public static IntegratedDbModeHandler getInstance() {
		return instance;
	}

	private IntegratedDbModeHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}

	@Override
	public final void handle(ClientSession paramClientSession, Object message) {

		Message message2 = (Message) message;
		MainConnection conn;
		// The cast expects the validator to return a MainConnection for this command.
		if ((conn = (MainConnection) validator.resolveUser(paramClientSession, message2)) == null) {
			return;
		}
		if (!conn.isFinished()) {
			SessionActions.processConnection(paramClientSession);
			return;
		}
		// A session without permission gets no reply at all.
		if (!conn.getHandler().hasPermission()) {
			return;
		}
		// A value that is not a number throws out of handle before any reply is sent.
		int modeCode = Integer.parseInt(message2.getParam("m").getContent());
		ChatGroup chatGroup = conn.getContext();
		Message integratedConfig = null;
		PoolConfig poolConfig = null;
		// A mode not listed here, e.g. 7, leaves both values null, so the request is echoed with
		// nothing attached.
		switch (modeCode) {
		case 1:
			poolConfig = new MySqlDatabaseSettings(chatGroup.getStoreRouter());
			break;

		case 2:
			poolConfig = new OracleConnectionConfig(chatGroup.getStoreRouter());
			break;

		case 5:
			poolConfig = new OdbcDataSourceConfig(chatGroup.getStoreRouter());
			break;

		case 4:
			integratedConfig = chatGroup.getConfigStore().toMessage(true).findChild("auth-url");
			break;

		case 3:
			poolConfig = new DatabasePoolSettings(chatGroup.getStoreRouter());
			break;
		}
		if (poolConfig != null) {
			// The config loads its own getSettings result before that result is read back.
			poolConfig.loadSettings(poolConfig.getSettings());
			integratedConfig = poolConfig.getSettings();
		}
		Message requestConfigResult = message2.clone();
		if (integratedConfig != null) {
			// Attaches a clone, not the object held by the config.
			requestConfigResult.addChild(integratedConfig.clone());
		}
		conn.trySend(requestConfigResult);
		// The display name is looked up with the mode code as a string key; a mode missing from
		// that map throws here after the reply has already gone out.
		conn.getContext().logEvent((new StringBuilder(String.valueOf(conn.getHandler().getUserName()))).append("[ip: ").append(
				conn.getIp()).append("] request integrated database configuration mode -- ").append(
				ServerBootstrap2.integratedDbModeNames.get(String.valueOf(modeCode)).toString()).toString());
	}
}
