package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.sql.ResultSet;

/**
 * Login against a group's own database ("integrated other database"): the user table, name and
 * password fields come from the group's database settings.
 */
public final class UserVerifier extends ChatGroupStore {
	public UserVerifier(DbAccess connectionFactory) {
		super(connectionFactory);
	}

	@Override
	public final void authenticateUser(UserState state, String userName, String password, AbstractSession sesEx, ResponseParser recipient) {
		if (state == null) {
			state = checkPermission(userName, password, sesEx);
		}
		// Only a state still at level 15 is checked against the group's database; any other level,
		// from the caller or from checkPermission, goes to the recipient unchanged.
		if (state.getLevel() == 15) {
			DbStatement db = new DbStatement(getConnectionFactory());
			try {
				PoolConfig settings = getConnectionFactory().getConnectionSettings();
				db.prepare("select " + settings.getPasswordField() + " from " + settings.getUserTable() + " where " + settings.getUsernameField() + "=?");
				db.set(1, userName);
				ResultSet rs = db.executeQuery();
				if (rs.next()) {
					String srcPass = rs.getString(1);
					// The stored password matches either as given or as its digest, compared
					// case-insensitively.
					if (srcPass.equals(password) || srcPass.equalsIgnoreCase(ServerBootstrap2.passwordHasher.digest(password))) {
						// A match gives 5 only for an admin name with a non-empty password, else
						// 0. A mismatch gives 1, no row gives 4, and any exception gives 3.
						if (getServer().isAdminUser(userName) && password.length() > 0) {
							state.setLevel(5);
						} else {
							state.setLevel(0);
						}
					} else {
						state.setLevel(1);
					}
				} else {
					state.setLevel(4);
				}
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "check integrated user error: " + e, 2));
				state.setLevel(3);
			} finally {
				db.close();
			}
		}
		recipient.handleResponse(state);
	}
}
