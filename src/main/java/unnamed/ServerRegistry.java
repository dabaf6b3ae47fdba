package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server-wide registry: hands the settings files through to the config provider and the group,
 * folder and server rows through to the server database.
 */
public final class ServerRegistry implements DbConfigSource {
	private DbConfigManager colorProvider;

	private ChatDatabase database;

	public final void setConfigManager(DbConfigManager colorProvider) {
		this.colorProvider = colorProvider;
	}

	public final void setDatabase(ChatDatabase database) {
		this.database = database;
	}

	public final Message getGlobalConfig() {
		return colorProvider.getGlobalConfig();
	}

	public final void reset() {
		database.deleteServerInfo();
	}

	public final boolean load(ClientConfig config) {
		return database.addServerInfo(config);
	}

	public final ArrayList getSessions() {
		return database.listFriendGroups();
	}

	public final CopyOnWriteArrayList getGroupList() {
		return database.listGroups();
	}

	public final ChatGroup getGroup(String name) {
		return database.findGroup(name);
	}

	public final ChatGroup getPlugin(String name) {
		return database.findGroup(name);
	}

	/**
	 * With create, a group that is not there yet is added.
	 */
	public final boolean hasPlugin(String name, boolean create) {
		return database.findGroup(name) != null || (create && database.addGroup(name, true));
	}

	@Override
	public final Message getCommonDbConfig() {
		return colorProvider.getCommonDbConfig();
	}

	@Override
	public final Message getDerbyDbConfig() {
		return colorProvider.getDerbyDbConfig();
	}

	@Override
	public final Message getHsqldbDbConfig() {
		return colorProvider.getHsqldbDbConfig();
	}

	@Override
	public final Message getMysqlDbConfig() {
		return colorProvider.getMysqlDbConfig();
	}

	@Override
	public final Message getOdbcDbConfig() {
		return colorProvider.getOdbcDbConfig();
	}

	@Override
	public final Message getOracleDbConfig() {
		return colorProvider.getOracleDbConfig();
	}

	@Override
	public final boolean updateCommonDbConfig(Message m) {
		return colorProvider.updateCommonDbConfig(m);
	}

	@Override
	public final boolean updateDerbyDbConfig(Message m) {
		return colorProvider.updateDerbyDbConfig(m);
	}

	@Override
	public final boolean updateHsqldbDbConfig(Message m) {
		return colorProvider.updateHsqldbDbConfig(m);
	}

	@Override
	public final boolean updateMysqlDbConfig(Message m) {
		return colorProvider.updateMysqlDbConfig(m);
	}

	@Override
	public final boolean updateOdbcDbConfig(Message m) {
		return colorProvider.updateOdbcDbConfig(m);
	}

	@Override
	public final boolean updateOracleDbConfig(Message m) {
		return colorProvider.updateOracleDbConfig(m);
	}
}
