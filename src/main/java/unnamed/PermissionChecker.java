/*
 * GroupSettingsStore whose storage methods are stubs: every getter returns null and every update,
 * add or flush returns false, so nothing is stored or returned unless a subclass overrides them.
 * Its one piece of logic, checkPermission, rates a client name against the ChatGroup set through
 * setServer.
 */
package unnamed;

import org.apache.log4j.Logger;

public class PermissionChecker implements GroupSettingsStore {

	protected static final Logger logger = Logger.getLogger(PermissionChecker.class);
	/**
	 * Must be set before checkPermission is called, which uses it without a null check.
	 */
	private ChatGroup server;

	public PermissionChecker() {
	}

	public final ChatGroup getServer() {
		return server;
	}

	public final void setServer(ChatGroup server) {
		this.server = server;
	}

	/**
	 * Enabled is true only for an empty clientWord, which must not be null. The level is chosen in
	 * order: 8 if isValidName fails at the group's maximum length, 2 if enabled and the name is
	 * taken, 2 if the name is banned, otherwise 15. The starting level 3 is always overwritten.
	 * Example: an empty word with a valid, free, unbanned name gives enabled and level 15. A
	 * non-empty word skips the availability check.
	 */
	protected UserState checkPermission(String clientName, String clientWord,
			AbstractSession oSession) {
		UserState result = new UserState();
		result.setLevel(3);

		if (clientWord.length() == 0) {
			result.setEnabled(true);
		} else {
			result.setEnabled(false);
		}

		if (!server.isValidName(clientName, server.getMaxNameLength())) {
			result.setLevel(8);
		} else if (result.isEnabled() && !server.isNameAvailable(clientName, oSession)) {
			result.setLevel(2);
		} else if (server.isBannedName(clientName)) {
			result.setLevel(2);
		} else {
			result.setLevel(15);
		}

		return result;
	}

	@Override
	public Message getCommonDbConfig() {
		return null;
	}

	@Override
	public Message getDerbyDbConfig() {
		return null;
	}

	@Override
	public Message getHsqldbDbConfig() {
		return null;
	}

	@Override
	public Message getMysqlDbConfig() {
		return null;
	}

	@Override
	public Message getOdbcDbConfig() {
		return null;
	}

	@Override
	public Message getOracleDbConfig() {
		return null;
	}

	@Override
	public boolean updateCommonDbConfig(Message msg) {
		return false;
	}

	@Override
	public boolean updateDerbyDbConfig(Message msg) {
		return false;
	}

	@Override
	public boolean updateHsqldbDbConfig(Message msg) {
		return false;
	}

	@Override
	public boolean updateMysqlDbConfig(Message msg) {
		return false;
	}

	@Override
	public boolean updateOdbcDbConfig(Message msg) {
		return false;
	}

	@Override
	public boolean updateOracleDbConfig(Message msg) {
		return false;
	}

	public boolean updateServerConfiguration(Message msg) {
		return false;
	}

	public Message getServerConfiguration() {
		return null;
	}

	public boolean flushGroupLogs() {
		return false;
	}

	public boolean flushMessageLogs() {
		return false;
	}

	public boolean addServerConfiguration(Message msg) {
		return false;
	}

	public boolean addColorConfiguration(String name, Message msg) {
		return false;
	}

	public boolean updateColorConfiguration(String name, Message msg) {
		return false;
	}

	public Message getClientConfiguration() {
		return null;
	}

	public Message getColorConfiguration(String name) {
		return null;
	}

	public Message getLanguageConfiguration(String name) {
		return null;
	}

	public boolean addClientConfiguration(Message msg) {
		return false;
	}

	public boolean addLanguageConfiguration(String groupName, Message msg) {
		return false;
	}

	public boolean updateLanguageConfiguration(String groupName, Message msg) {
		return false;
	}

	public boolean updateClientConfiguration(Message msg) {
		return false;
	}
}
