/*
 * Handles a request to change a chat group's integrated database mode. Modes 1, 2, 3 and 5 build a
 * pool config from the request and open a new DbAccess, which replaces the group's current one
 * only if it opens and accepts the settings. Mode 4 stores a login URL template and charset
 * instead, and mode 0 just records the mode. On success the mode is written into the group's
 * stored configuration under its lock. Every outcome is echoed to the client with an "r" code and
 * logged.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.UUID;

import com.alsara.jchat.ServerBootstrap2;

public final class EditIdbHandler extends AbstractCommandHandler {
	private static final EditIdbHandler INSTANCE = new EditIdbHandler(new MainWindowValidator());
	private static String[] RESULT_NAMES = new String[] {"EDIT_IDB_SUCCESS", "EDIT_IDB_ERROR"};

	public static EditIdbHandler getInstance() {
		return INSTANCE;
	}

	private EditIdbHandler(final MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(final ClientSession session, final Object content) {
		final Message msg = (Message)content;
		final MainConnection con = (MainConnection)validator.resolveUser(session, msg);
		if(con == null) return;

		if(!con.isFinished()) {
			SessionActions.processConnection(session);

			return;
		}

		if(!con.getHandler().isRegistered()) return;

		int mode = 0;

		// A missing or non-numeric "m" leaves mode 0, which succeeds without touching any database
		// setting.
		try {
			mode = Integer.parseInt(msg.getParam("m").getContent());
		}catch(Exception e) {
		}

		int returnCode = 1;

		if(mode == 0) {
			returnCode = 0;
		}else if(mode == 4) {
			try {
				final Message param = (Message)msg.getChildren().get(0);
				String charset = "UTF-8";

				if(param.getParam("charset") != null) {
					charset = param.getParam("charset").getContent();
				}else {
					param.putParam("charset", charset);
				}

				final String otherConfig = param.getContent().trim();

				// An empty template leaves the code at 1, so nothing is stored.
				if(otherConfig.length() > 0) {
					// throws for an unsupported charset
					Charset.forName(charset);

					con.getContext().setLoginUrlTemplate(otherConfig);
					con.getContext().setEncoding(charset);

					returnCode = 0;
				}
			}catch(Exception e) {
				returnCode = 1;
			}
		}else {
			final Message param = (Message)msg.getChildren().get(0);
			PoolConfig config = null;

			if(mode == 1) {
				config = new MySqlDatabaseSettings(con.getContext().getStoreRouter());
			}else if(mode == 2) {
				config = new OracleConnectionConfig(con.getContext().getStoreRouter());
			}else if(mode == 3) {
				config = new DatabasePoolSettings(con.getContext().getStoreRouter());
			}else if(mode == 5) {
				config = new OdbcDataSourceConfig(con.getContext().getStoreRouter());
			}

			try {
				// Each attempt gets a prefix of group name, a dash and a random UUID, which gives
				// the new pool a name distinct from the one still in use.
				config.setPrefix(new StringBuilder(String.valueOf(con.getContext().getGroupName())).append("-").append(UUID.randomUUID().toString()).toString());

				config.loadSettings(param);

				final DbAccess access = DbAccessFactory.createAccess(config);

				// The old access is closed and replaced only after the new one opens and applies
				// its settings. On either failure the new one is closed and the group keeps its
				// current access.
				if(access.open(true)) {
					if(config.applySettings(param)) {
						final DbAccess oldAccess = con.getContext().getStoreRouter().getGroupRouter().getConnectionFactory();

						if(oldAccess != null) {
							oldAccess.close();
						}

						con.getContext().getStoreRouter().getGroupRouter().setConnectionFactory(access);
						returnCode = 0;
					}else {
						access.close();
					}
				}else {
					access.close();
				}
			}catch(Exception e) {
				returnCode = 1;
			}
		}

		if(returnCode == 0) {
			// Held while the mode and stored configuration change, so two edits on the same group
			// do not interleave.
			synchronized(con.getContext().getLock()) {
				con.getContext().setMode(mode);

				final Message data = con.getContext().getConfigStore().toMessage(true);
				Message child = data.findChild("integrated-other-database");

				// The stored entry holds the mode's display name, looked up by the mode number as
				// a string.
				child.setContent(ServerBootstrap2.integratedDbModeNames.get(String.valueOf(mode)).toString());

				if(mode == 4) {
					child = data.findChild("auth-url");
					child.putParam("charset", con.getContext().getEncoding());
					child.setContent(con.getContext().getLoginUrlTemplate());
				}

				con.getContext().getConfigStore().update(con.getContext().getConfigStore().toMessage(true));
			}
		}

		final Message resultMsg = msg.clone();

		resultMsg.putParam("r", String.valueOf(returnCode));

		con.trySend(resultMsg);
		// RESULT_NAMES is indexed by the return code, which is only ever 0 or 1 here.
		con.getContext().logEvent(new StringBuilder(String.valueOf(con.getHandler().getName())).append("[ip: ").append(con.getDescription()).append("] ").append("edit integrated database mode -- ").append(ServerBootstrap2.integratedDbModeNames.get(String.valueOf(mode))).append(" -- ").append(RESULT_NAMES[returnCode]).toString());
	}
}
