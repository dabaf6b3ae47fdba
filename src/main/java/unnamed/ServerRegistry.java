package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server-wide registry: hands the settings files through to the config provider and the group,
 * folder and server rows through to the server database.
 */
public final class ServerRegistry implements DbConfigSource {
	/**
	 * Every settings getter and update is passed straight to this; until setConfigManager is
	 * called they throw NullPointerException.
	 */
	private DbConfigManager configManager;

	/**
	 * Every group, friend-group and server-info call is passed straight to this; until setDatabase
	 * is called they throw NullPointerException.
	 */
	private ChatDatabase database;

	public final void setConfigManager(DbConfigManager configManager) {
		this.configManager = configManager;
	}

	public final void setDatabase(ChatDatabase database) {
		this.database = database;
	}

	public final Message getGlobalConfig() {
		return configManager.getGlobalConfig();
	}

	public final void deleteServerInfo() {
		database.deleteServerInfo();
	}

	public final boolean addServerInfo(ClientConfig config) {
		return database.addServerInfo(config);
	}

	public final ArrayList getFriendGroups() {
		return database.listFriendGroups();
	}

	public final CopyOnWriteArrayList getGroupList() {
		return database.listGroups();
	}

	public final ChatGroup getGroup(String name) {
		return database.findGroup(name);
	}

	/**
	 * The same lookup as getGroup: the name is looked up among the stored groups.
	 */
	public final ChatGroup getPlugin(String name) {
		return database.findGroup(name);
	}

	/**
	 * With create, a group that is not there yet is added.
	 */
	public final boolean hasGroup(String name, boolean create) {
		// A group already there gives true without calling addGroup. With create false, a missing
		// group gives false. Otherwise the answer is whatever addGroup returns.
		return database.findGroup(name) != null || (create && database.addGroup(name, true));
	}

	@Override
	public final Message getCommonDbConfig() {
		return configManager.getCommonDbConfig();
	}

	@Override
	public final Message getDerbyDbConfig() {
		return configManager.getDerbyDbConfig();
	}

	@Override
	public final Message getHsqldbDbConfig() {
		return configManager.getHsqldbDbConfig();
	}

	@Override
	public final Message getMysqlDbConfig() {
		return configManager.getMysqlDbConfig();
	}

	@Override
	public final Message getOdbcDbConfig() {
		return configManager.getOdbcDbConfig();
	}

	@Override
	public final Message getOracleDbConfig() {
		return configManager.getOracleDbConfig();
	}

	@Override
	public final boolean updateCommonDbConfig(Message m) {
		return configManager.updateCommonDbConfig(m);
	}

	@Override
	public final boolean updateDerbyDbConfig(Message m) {
		return configManager.updateDerbyDbConfig(m);
	}

	@Override
	public final boolean updateHsqldbDbConfig(Message m) {
		return configManager.updateHsqldbDbConfig(m);
	}

	@Override
	public final boolean updateMysqlDbConfig(Message m) {
		return configManager.updateMysqlDbConfig(m);
	}

	@Override
	public final boolean updateOdbcDbConfig(Message m) {
		return configManager.updateOdbcDbConfig(m);
	}

	@Override
	public final boolean updateOracleDbConfig(Message m) {
		return configManager.updateOracleDbConfig(m);
	}
}
