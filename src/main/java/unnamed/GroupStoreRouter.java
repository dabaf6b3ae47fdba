package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each of a group's store operations to one backend. serverRouter is picked by the server
 * database type, and the group's settings choose among the others on each call.
 */
public final class GroupStoreRouter extends PermissionChecker {

	private ChatGroupStore serverRouter;

	private UserVerifier groupRouter;

	private ResponseDispatcher offlineRouter;

	private ServerConfigManager localRouter;

	private OfflineMessageHandler remoteRouter;

	private InputValidator fileRouter;

	private GroupMessageDispatcher groupMessageRouter;

	public GroupStoreRouter(final ChatGroup context) {
		this.setServer(context);

		// User level 6 selects DefaultConfigLoader as localRouter. Any other level gets a
		// ServerConfigManager.
		int model = context.getSettings().getConfig().getUserLevel();
		this.localRouter = (model == 6) ? new DefaultConfigLoader() : new ServerConfigManager();
		this.localRouter.setServer(context);

		DbAccess base = ServerBootstrap2.getServerDatabase();
		// HSQLDB, Derby and MySQL each get their own store. Any other database gets the plain
		// ChatGroupStore.
		this.serverRouter = (base instanceof HsqldbDbAccess) ? new Utf8ColumnReader(base) :
				((base instanceof DerbyDbAccess) ? new BlobStringReader(base) :
						((base instanceof MySqlDbAccess) ? new MySqlGroupStore(base) : new ChatGroupStore(base)));
		// Every backend is bound to the same group through setServer before use.
		this.serverRouter.setServer(context);

		base = null;
		this.groupRouter = new UserVerifier(base);
		this.groupRouter.setServer(context);

		this.offlineRouter = new ResponseDispatcher();
		this.offlineRouter.setServer(context);

		this.remoteRouter = new OfflineMessageHandler();
		this.remoteRouter.setServer(context);

		this.fileRouter = new InputValidator();
		this.fileRouter.setServer(context);

		this.groupMessageRouter = new GroupMessageDispatcher();
		this.groupMessageRouter.setServer(context);
	}

	/**
	 * False only when priority is at most 1 and user level is not 3. Priority 1 with level 2 uses
	 * localRouter. Priority 1 with level 3, or priority 2 at any level, uses serverRouter.
	 */
	private boolean usesServerRouter() {
		ClientProfile profile = this.getServer().getSettings().getConfig();
		if ((profile.getPriority() <= 1) && (profile.getUserLevel() != 3)) {
			return false;
		} else {
			return true;
		}
	}

	public final UserVerifier getGroupRouter() {
		return groupRouter;
	}

	/**
	 * Writes out the message and group logs still queued, before the group stops.
	 */
	public final void closeSessions() {
		// Message logs are flushed before group logs, and both results are ignored.
		this.flushMessageLogs();
		this.flushGroupLogs();
	}

	/**
	 * Closes the group's own (integrated) database, if it has one.
	 */
	public final void closeDataSources() {
		DbAccess access = this.groupRouter.getConnectionFactory();
		if (access != null) {
			access.close();
			// Clearing the factory makes a second call do nothing.
			this.groupRouter.setConnectionFactory(null);
		}
	}

	public final boolean deleteFriendByName(String name) {
		return this.serverRouter.deleteFriendByName(name);
	}

	public final void loadFriendList(final String name, final ResponseParser d) {
		// With integrated user data enabled, the list is fetched from its URL (action 0) on the
		// callback pool, and serverRouter is not used.
		if (this.getServer().getIntegratedUserData().isEnabled()) {
			ResponseDispatcher handler = this.offlineRouter;

			RosterPacket holder = new RosterPacket();
			holder.setType(3);

			ExecutorHolder.submit(handler.getServer().getIntegratedUserData().getCharset(),
					handler.getServer().getIntegratedUserData().buildUrl(0, name, "", ""), d, holder);
			return;
		}

		this.serverRouter.loadFriendList(name, d);
	}

	public final void updateFriendList(Roster protocols, ResponseParser d) {
		if (this.getServer().getIntegratedUserData().isEnabled()) {
			ResponseDispatcher handler = this.offlineRouter;

			FriendFolder[] protocol3s = protocols.getFolders();
			for (int i = 0; i < protocol3s.length; i++) {
				FriendFolder protocol3 = protocol3s[i];
				Friend[] friends = protocol3.getFriends();
				for (int j = 0; j < friends.length; j++) {
					Friend friend = friends[j];
					// Temporary friends are never saved.
					if (friend instanceof TemporaryFriend) continue;

					ResultHolder holder = new ResultHolder();
					holder.setType(3);
					holder.setResult(friend);
					// Status 1 sends action 1, status 2 sends action 3 and status 3 sends action
					// 2. Any other status sends nothing. Each friend gets its own request and
					// holder.
					switch (friend.getStatus()) {
						case 1:
							ExecutorHolder.submit(handler.getServer().getIntegratedUserData().getCharset(),
									handler.getServer().getIntegratedUserData().buildUrl(1, protocols.getLabel(),
											friend.getUsername(), friend.getFolderName()), d, holder);
							break;

						case 2:
							ExecutorHolder.submit(handler.getServer().getIntegratedUserData().getCharset(),
									handler.getServer().getIntegratedUserData().buildUrl(3, protocols.getLabel(),
											friend.getUsername(), friend.getFolderName()), d, holder);
							break;

						case 3:
							ExecutorHolder.submit(handler.getServer().getIntegratedUserData().getCharset(),
									handler.getServer().getIntegratedUserData().buildUrl(2, protocols.getLabel(),
											friend.getUsername(), friend.getFolderName()), d, holder);
							break;
					}
				}
			}
			// In integrated mode the server store is not updated.
			return;
		}

		this.serverRouter.updateFriendList(protocols, d);
	}

	/**
	 * This method and most configuration methods below choose their store with usesServerRouter.
	 */
	public final boolean updateServerConfiguration(Message record) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateServerConfiguration(record);
		} else {
			return this.localRouter.updateServerConfig(record);
		}
	}

	public final Message getServerConfiguration() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getServerConfiguration();
		} else {
			return this.localRouter.getServerConfig();
		}
	}

	public final void dispatchMessage(UserState actual, final String adminName, String adminPass, boolean isLocal,
	                                  UserSession session, AbstractSession context, boolean isOffline, ResponseParser cb) {
		// A null or empty password counts as forwarding.
		boolean isForwarding = (adminPass == null) || (adminPass.length() == 0);
		if ((!isForwarding) && (session != null)) {
			if (actual == null) {
				actual = new UserState();
				actual.setLevel(15);
				actual.setEnabled(false);
			}

			if (session.getDomain().equals(adminPass)) {
				actual.setLevel(0);
				cb.handleResponse(actual);
				return;
			}
		}

		// A forwarded request on a writable group goes to remoteRouter. On a read-only group it
		// falls through to the mode-based check.
		if (!this.getServer().isReadOnly() && isForwarding) {
			this.remoteRouter.sendResult(actual, adminName, adminPass, context, cb);
			return;
		}

		// Applies only when the server's user level is 3. The inner if has no else, so a request
		// that is not from a super admin continues to the admin check below.
		if (isOffline && !isForwarding && (ServerBootstrap2.getServerStatus().getConfig().getUserLevel() == 3))
			if (ServerBootstrap2.isSuperAdmin(adminName)) {
				this.groupMessageRouter.dispatchValidation(actual, adminName, adminPass, isLocal, session, context, cb);
				return;
			}

		// Order matters: the super-admin route is tried before the group-admin route.
		if (isOffline && !isForwarding && this.getServer().isAdminUser(adminName)) {
			this.fileRouter.dispatchValidation(actual, adminName, adminPass, isLocal, session, context, cb);
			return;
		}

		// Mode 0 uses the server store, mode 4 uses offlineRouter, and any other mode uses
		// groupRouter.
		if (this.getServer().getMode() == 0) {
			this.serverRouter.authenticateUser(actual, adminName, adminPass, context, cb);
		} else if (this.getServer().getMode() == 4) {
			this.offlineRouter.dispatch(actual, adminName, adminPass, context, cb);
		} else {
			this.groupRouter.authenticateUser(actual, adminName, adminPass, context, cb);
		}
	}

	public final boolean addMessageLog(String key, String val, MessageLog log) {
		// Modes 0 and 3 write once to the server store. flushMessageLogs uses the same split.
		if ((this.getServer().getMessageLogConfig().getMode() == 0) || (this.getServer().getMessageLogConfig().getMode() == 3)) {
			return this.serverRouter.addMessageLog(log);
		}

		// The local store gets the entry twice, with key and val swapped. The result is true when
		// at least one write succeeded.
		boolean result1 = this.localRouter.addMessageLog(key, val, log);
		boolean result2 = this.localRouter.addMessageLog(val, key, log);

		if (!result1 && !result2) {
			return false;
		} else {
			return true;
		}
	}

	public final boolean addGroupLog(GroupLog event) {
		// Mode 0 uses the server store and every other mode the local one. deleteGroupLogs splits
		// differently, sending only mode 1 to the local store.
		if (this.getServer().getGroupLogConfig().getMode() == 0) {
			return this.serverRouter.addGroupLog(event);
		} else {
			return this.localRouter.addGroupLog(event);
		}
	}

	@Override
	public final boolean flushMessageLogs() {
		if ((this.getServer().getMessageLogConfig().getMode() == 0) || (this.getServer().getMessageLogConfig().getMode() == 3)) {
			return this.serverRouter.flushMessageLogs();
		} else {
			return this.localRouter.flushMessageLogs();
		}
	}

	@Override
	public final boolean flushGroupLogs() {
		if (this.getServer().getGroupLogConfig().getMode() == 0) {
			return this.serverRouter.flushGroupLogs();
		} else {
			return this.localRouter.flushGroupLogs();
		}
	}

	public final boolean addUser(UserAccount from, UserProfile2 to) {
		// For level 1 the local store must accept first. Only then is the description blanked on
		// the passed object and the server store written, and the server result does not affect
		// the return value.
		if (from.getLevel() == 1) {
			if (this.localRouter.addUser(from)) {
				from.setDescription("");
				this.serverRouter.addUser(from, to);
				return true;
			}

			return false;
		}

		return this.serverRouter.addUser(from, to);
	}

	public final boolean deleteUser(String name) {
		// Group admins are removed locally first. The server store is tried only after that
		// succeeds, and its result is ignored.
		if (this.getServer().isAdminUser(name)) {
			if (this.localRouter.deleteUser(name)) {
				this.serverRouter.deleteUser(name);
				return true;
			}
			return false;
		}

		return this.serverRouter.deleteUser(name);
	}

	public final MemberProfile getUserProfile(UserSession session) {
		return this.serverRouter.getUserProfile(session);
	}

	public final ArrayList searchUsers(UserSearch session) {
		return this.serverRouter.searchUsers(session);
	}

	public final boolean updateUser(UserAccount user, UserProfile2 pass) {
		// Same order as deleteUser: local first, server only on success.
		if (this.getServer().isAdminUser(user.getName())) {
			if (this.localRouter.updateUser(user)) {
				this.serverRouter.updateUser(user, pass);
				return true;
			}
			return false;
		}

		return this.serverRouter.updateUser(user, pass);
	}

	public final boolean addOfflineMessages(StreamInfo... streams) {
		return this.serverRouter.addOfflineMessages(streams);
	}

	public final boolean deleteOfflineMessages(OfflineMessageFilter request) {
		boolean result1 = false;

		// The remote store is asked only for offline-delivery requests, the server store always.
		// The result is true when either returned true.
		if (request.isOfflineDelivery()) {
			result1 = this.remoteRouter.deleteOfflineMessages(request);
		}

		boolean result2 = this.serverRouter.deleteOfflineMessages(request);

		if (!result1 && !result2) {
			return false;
		}

		return true;
	}

	public final CopyOnWriteArrayList getOfflineMessages(OfflineMessageFilter request) {
		CopyOnWriteArrayList list = new CopyOnWriteArrayList();

		// Server messages come before remote ones in the returned list.
		list.addAll(this.serverRouter.getOfflineMessages(request));
		list.addAll(this.remoteRouter.getOfflineMessages(request));

		return list;
	}

	public final String getHostName() {
		return this.serverRouter.getGroupLicense();
	}

	public final boolean deleteMessageLogs(TimestampHolder at) {
		// Modes 1 and 2 go to the local store, and all other modes to the server store.
		if ((this.getServer().getMessageLogConfig().getMode() != 2) && (this.getServer().getMessageLogConfig().getMode() != 1)) {
			return this.serverRouter.deleteMessageLogs(at);
		}

		return this.localRouter.deleteMessageLog(at);
	}

	public final boolean deleteGroupLogs(TimedValue at) {
		if (this.getServer().getGroupLogConfig().getMode() == 1) {
			return this.localRouter.deleteGroupLog(at);
		}

		return this.serverRouter.deleteGroupLogs(at);
	}

	public final boolean updateBlockedUsers(UserBlockList user) {
		return this.serverRouter.updateBlockedUsers(user);
	}

	public final ArrayList getBlockedUsers(String name) {
		return this.serverRouter.getBlockedUsers(name);
	}

	public final ConcurrentHashMap getRooms() {
		return this.serverRouter.getRooms();
	}

	@Override
	public final Message getCommonDbConfig() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getCommonDbConfig();
		}

		return this.localRouter.getCommonDbConfig();
	}

	@Override
	public final Message getMysqlDbConfig() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getMysqlDbConfig();
		}

		return this.localRouter.getMysqlDbConfig();
	}

	@Override
	public final Message getOdbcDbConfig() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getOdbcDbConfig();
		}

		return this.localRouter.getOdbcDbConfig();
	}

	@Override
	public final Message getOracleDbConfig() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getOracleDbConfig();
		}

		return this.localRouter.getOracleDbConfig();
	}

	@Override
	public final Message getHsqldbDbConfig() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getHsqldbDbConfig();
		}

		return this.localRouter.getHsqldbDbConfig();
	}

	@Override
	public final Message getDerbyDbConfig() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getDerbyDbConfig();
		}

		return this.localRouter.getDerbyDbConfig();
	}

	@Override
	public final boolean updateCommonDbConfig(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateCommonDbConfig(configItem);
		}

		return this.localRouter.updateCommonDbConfig(configItem);
	}

	@Override
	public final boolean updateMysqlDbConfig(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateMysqlDbConfig(configItem);
		}

		return this.localRouter.updateMysqlDbConfig(configItem);
	}

	@Override
	public final boolean updateOdbcDbConfig(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateOdbcDbConfig(configItem);
		}

		return this.localRouter.updateOdbcDbConfig(configItem);
	}

	@Override
	public final boolean updateOracleDbConfig(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateOracleDbConfig(configItem);
		}

		return this.localRouter.updateOracleDbConfig(configItem);
	}

	@Override
	public final boolean updateHsqldbDbConfig(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateHsqldbDbConfig(configItem);
		}

		return this.localRouter.updateHsqldbDbConfig(configItem);
	}

	@Override
	public final boolean updateDerbyDbConfig(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateDerbyDbConfig(configItem);
		}

		return this.localRouter.updateDerbyDbConfig(configItem);
	}

	public final boolean loadFriendProfiles(HashMap event) {
		return this.serverRouter.loadFriendProfiles(event);
	}

	public final ArrayList getBanList() {
		return this.serverRouter.getBanList();
	}

	public final boolean addClientStat(StatCounters log) {
		return this.serverRouter.addClientStat(log);
	}

	public final boolean updateClientStat(StatCounters entry) {
		return this.serverRouter.updateClientStat(entry);
	}

	@Override
	public final boolean addClientConfiguration(Message configItem) {
		return this.serverRouter.addClientConfiguration(configItem);
	}

	@Override
	public final boolean addColorConfiguration(String key, Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.addColorConfiguration(key, configItem);
		}

		return this.localRouter.addColorConfig(key, configItem);
	}

	@Override
	public final boolean addLanguageConfiguration(String key, Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.addLanguageConfiguration(key, configItem);
		}

		return this.localRouter.addLanguageConfig(key, configItem);
	}

	@Override
	public final boolean addServerConfiguration(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.addServerConfiguration(configItem);
		}

		return this.localRouter.addServerConfig(configItem);
	}

	@Override
	public final Message getClientConfiguration() {
		if (this.usesServerRouter()) {
			return this.serverRouter.getClientConfiguration();
		}

		return this.localRouter.getClientConfig();
	}

	@Override
	public final Message getColorConfiguration(String key) {
		if (this.usesServerRouter()) {
			return this.serverRouter.getColorConfiguration(key);
		}

		return this.localRouter.getColorConfig(key);
	}

	@Override
	public final Message getLanguageConfiguration(String key) {
		if (this.usesServerRouter()) {
			return this.serverRouter.getLanguageConfiguration(key);
		}

		return this.localRouter.getLanguageConfig(key);
	}

	@Override
	public final boolean updateClientConfiguration(Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateClientConfiguration(configItem);
		}

		return this.localRouter.updateClientConfig(configItem);
	}

	@Override
	public final boolean updateColorConfiguration(String key, Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateColorConfiguration(key, configItem);
		}

		return this.localRouter.updateColorConfig(key, configItem);
	}

	@Override
	public final boolean updateLanguageConfiguration(String key, Message configItem) {
		if (this.usesServerRouter()) {
			return this.serverRouter.updateLanguageConfiguration(key, configItem);
		}

		return this.localRouter.updateLanguageConfig(key, configItem);
	}

	public final boolean addBanUser(BanListEntry user) {
		return this.serverRouter.addBanUser(user);
	}

	public final boolean deleteAllBanUsers() {
		return this.serverRouter.deleteAllBanUsers();
	}

	public final boolean deleteBanUser(BanListEntry request) {
		return this.serverRouter.deleteBanUser(request);
	}

}
