/*
 * Applies a settings message that can switch the server-wide database and then reconfigure one
 * chat group's admins, integrated user data and storage, replying on the same session. handle runs
 * switchDatabase, findGroup and syncGroupConfig in that order; the two sync steps return 0 for
 * applied, 1 for already matching and 2 for failure, and a 2 stops the chain. Every exception is
 * turned into failure. matchesConfig decides whether submitted settings equal the current ones, so
 * unchanged settings are not reopened or rewritten. The reply is the request's clone with "r" set
 * to "0" on success or "1" otherwise.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DatabaseSettingsService implements ResponseCallback {

	/**
	 * Single shared instance; the private constructor keeps others from being made.
	 */
	private static final DatabaseSettingsService INSTANCE = new DatabaseSettingsService();

	public static DatabaseSettingsService getInstance() {
		return INSTANCE;
	}

	private DatabaseSettingsService() {

	}

	/**
	 * Removes the session from ConnectionLimiter.activeGroups first, then succeeds only when the
	 * database step and the group step both return 0 or 1 and the group was found. The reply goes
	 * to session.getAttribute with false.
	 */
	@Override
	public final void handle(ClientSession session, Object data) {
		ConnectionLimiter.activeGroups.remove(session);
		Message xml, xml1;
		// The clone is taken before any processing, so the reply echoes the request and only it
		// receives the added client parameters.
		xml1 = (xml = (Message) data).clone();
		boolean success = false;
		try {
			String groupName = xml.getParam("gn").getValue();
			int storageType;
			if ((storageType = this.switchDatabase(xml)) != 2) {
				ChatGroup group;
				// Type 1 means the database was unchanged and the group is read from the protocol
				// handler; type 0 means it was switched and the group is loaded from the new
				// registry.
				if ((group = findGroup(storageType, groupName)) != null) {
					if (this.syncGroupConfig(group, xml) != 2) {
						xml1.addChild(
								ServerBootstrap2.getClientParamsBuilder().toMessage(ServerBootstrap2.getConnectionSettings()));
						success = true;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, even after a partial change, reports "1".
			success = false;
		}
		xml1.putParam("r", success ? "0" : "1");
		session.getAttribute(xml1, false);
	}

	/**
	 * Reads the type name from the GDB child's "m" attribute and its first child as connection
	 * settings. Returns 1 when these equal the current settings, 0 when a new database was opened
	 * and installed, and 2 when opening or applying failed or anything threw.
	 */
	private int switchDatabase(Message xmlElement) {
		int result = 2;
		try {
			Message dbElement;
			String storageType = (dbElement = xmlElement.findChild("GDB")).getParam("m").getValue();
			dbElement = (Message) dbElement.getChildren().get(0);
			if (this.matchesConfig(dbElement, ServerBootstrap2.getServerDatabase().getConnectionSettings().getSettings(),
					true)) {
				result = 1;
			} else {
				PoolConfig newSettings;
				(newSettings = ChatServer.createDatabaseAdapter(storageType)).loadSettings(dbElement);
				DbAccess connectionSettings;
				// The && order means applySettings runs only after open succeeded; if either fails
				// the new access is closed and the result stays 2.
				if ((connectionSettings = DbAccessFactory.createAccess(newSettings)).open(false)
						&& newSettings.applySettings(dbElement)) {
					DbAccess oldConn = ServerBootstrap2.getServerDatabase();
					ChatDatabase chatDatabase;
					(chatDatabase = new ChatDatabase(connectionSettings)).updateDatabaseStructure();
					if (oldConn != null) {
						// carry the existing data over to the new database
						if (ServerBootstrap2.getServerStatus().getConfig()
								.getUserLevel() == 5
								|| ServerBootstrap2.getServerStatus().getConfig()
										.getUserLevel() == 1 ) {
							chatDatabase.transferData(oldConn);
						}
						// The old connection is closed whether or not its data was copied.
						oldConn.close();
					}
					// The new server database is installed before the config is saved and the
					// subsystems reloaded, since those reloads read it.
					ServerBootstrap2.setServerDatabase(connectionSettings);
					ServerBootstrap2.getServerRegistry().setDatabase(chatDatabase);
					Message configElement;
					((configElement = ServerBootstrap2.getConfigLoader().load(true)).findChild("database-server"))
							.putParam("enable", "Off");
					configElement.findChild("Global").findChild("database-mode").setContent(storageType);
					ConfigStore.save(configElement);
					// The server database, registry, config and protocol handler are reloaded in
					// this order after the new database is installed.
					ChatServer.initDatabase();
					ChatServer.reloadAll();
					ChatServer.applyConfig();
					ServerBootstrap2.getProtocolHandler().reload();
					result = 0;
				} else {
					connectionSettings.close();
				}
			}
		} catch (Exception e) {
			result = 2;
		}
		return result;
	}

	/**
	 * Type 1 looks the group up in the protocol handler; any other type loads it from the server
	 * registry and registers it, giving null if registration is refused.
	 */
	private static ChatGroup findGroup(int type, String groupName) {
		ChatGroup g;
		try {
			if (type == 1) {
				g = ServerBootstrap2.getProtocolHandler().getGroup(groupName);
			} else {
				g = ServerBootstrap2.getServerRegistry().getGroup(groupName);
				if (!ServerBootstrap2.getProtocolHandler().startGroup(g))
					g = null;
			}
		} catch (Exception e) {
			// Any exception during lookup or registration also gives null.
			g = null;
		}
		return g;
	}

	/**
	 * Returns 0, 1 or 2 like switchDatabase for the group storage in ITGDB, while needUpdate
	 * collects changes to admins and integrated user data. The config is rewritten when the result
	 * is 0, or when it is 1 and needUpdate is set, e.g. storage unchanged but one admin password
	 * differs.
	 */
	private int syncGroupConfig(ChatGroup group, Message xml) {
		int result = 2;
		try {
			int storageType;
			// Starts true while the group's flashchat settings are disabled, so the first sync
			// always writes and enables them.
			boolean needUpdate = !group.getFlashChatSettings().isEnabled();
			ArrayList<Credential> credentials = new ArrayList<Credential>();
			List<Message> childList;
			String superName, superPass, isSuperMD5;
			boolean isEnabled;
			Message element;
			// Each ADMIN child gives a name, a password and an md5 flag; a new name or a changed
			// password marks an update, and every submitted credential is kept for the rewrite.
			if ((childList = (element = xml.findChild("ADMIN")).getChildren()).size() > 0) {
				for (Message element1 : childList) {
					superName = element1.getParam("n").getValue();
					superPass = element1.getParam("pwd").getValue();
					isSuperMD5 = element1.getParam("md5").getValue();
					// isEnabled is overwritten by the ITUD step below, so this value survives only
					// in the credentials, later written as md5 "On" or "Off".
					isEnabled = isSuperMD5.equalsIgnoreCase("1");
					Credential admin1;
					if ((admin1 = group.getAdminUser(superName)) != null) {
						if (admin1.getSecret().equals(superPass) == false) {
							needUpdate = true;
						}
					}
					else {
						needUpdate = true;
					}
					credentials.add(new Credential(superName, superPass, isEnabled));
				}
			} else {
				// No submitted admins while the group still has some means they must all be
				// removed.
				if (group.getAdminCount() > 0) {
					needUpdate = true;
				}
			}

			String charset, url;
			isEnabled = (element = xml.findChild("ITUD")).getParam("eab").getValue().equalsIgnoreCase("1");
			charset = element.getParam("cs").getValue();
			url = element.getParam("url").getValue();
			// Enable, charset and URL are compared case-insensitively; any difference marks an
			// update.
			if (isEnabled != group.getIntegratedUserData().isEnabled()
					|| !group.getIntegratedUserData().getCharset().equalsIgnoreCase(charset)
					|| !group.getIntegratedUserData().getUrl().equalsIgnoreCase(url))
				needUpdate = true;
			// Mode 0 carries no settings: 1 if the group is already in mode 0, otherwise 0.
			if ((storageType = Integer.parseInt((element = xml.findChild("ITGDB")).getParam("m").getValue())) == 0) {
				if (group.getMode() == storageType)
					result = 1;
				else
					result = 0;
			} else if (storageType == 4) { // mode 4 authenticates through a login URL instead of a database
				Message authElement = (Message) element.getChildren().get(0);
				String authCharset = authElement.getParam("charset").getValue();
				String authUrl = authElement.getContent().trim();
				if (group.getMode() == storageType
						&& group.getEncoding().equalsIgnoreCase(authCharset)
						&& group.getLoginUrlTemplate().equalsIgnoreCase(authUrl))
					result = 1;
				else {
					// Charset.forName throws for an unknown name, which leads to result 2 before
					// the group's URL or encoding is changed.
					Charset.forName(authCharset);
					group.setLoginUrlTemplate(authUrl);
					group.setEncoding(authCharset);
					result = 0;
				}
			} else {
				Message dbElement;
				DbAccess conn;
				// check if any database settings were adjusted..
				if (this.matchesConfig(
						dbElement = (Message) element.getChildren().get(0),
						group.getStoreRouter().getGroupRouter().getConnectionFactory().getConnectionSettings().getSettings(),
						true)) {
					result = 1;
				} else { // the settings was changed, so will try to save it .
					PoolConfig newSettings;
					// Modes 1, 2, 3 and 5 pick a settings class; any other value leaves
					// newSettings null, so the next call throws and the catch returns 2.
					if (storageType == 1) {
						newSettings = new MySqlDatabaseSettings(group.getStoreRouter());
					} else if (storageType == 2) {
						newSettings = new OracleConnectionConfig(group.getStoreRouter());
					} else if (storageType == 3) {
						newSettings = new DatabasePoolSettings(group.getStoreRouter());
					} else if (storageType == 5) {
						newSettings = new OdbcDataSourceConfig(group.getStoreRouter());
					} else {
						newSettings = null;
					}
					// A random UUID suffix gives each attempt's settings a distinct prefix under
					// the group name.
					newSettings.setPrefix(group.getGroupName() + "-" + UUID.randomUUID().toString() );
					newSettings.loadSettings(dbElement);
					DbAccess connectionSetting;
					if ((connectionSetting = DbAccessFactory.createAccess(newSettings)).open(true)
							&& newSettings.applySettings(dbElement)) {
						// The group's old connection is closed only after the new one opened and
						// applied its settings.
						if ((conn = group.getStoreRouter().getGroupRouter().getConnectionFactory()) != null) {
							conn.close();
						}
						group.getStoreRouter().getGroupRouter().setConnectionFactory(connectionSetting);
						result = 0;
					} else {
						connectionSetting.close();
					}
				}
			}
			if (result == 0 || (needUpdate == true && result != 2)) {
				// The group's lock is held while its in-memory settings and config tree are
				// rewritten together.
				synchronized (group.getLock()) {
					group.setMode(storageType);
					// sync to user list.
					group.clearAdminUsers();
					group.clearBannedNames();
					Message rootElement, usersElement, parentElement;
					(usersElement = (rootElement = group.getConfigStore().getConfig(true)).findChild("Users")).removeChildByName("admin");
					parentElement = new Message("admin");
					for (Credential addedCred : credentials) {
						(element = new Message("user")).putParam("name", addedCred.getName());
						element.putParam("passwd", addedCred.getSecret());
						element.putParam("md5", addedCred.isIgnoreCase() ? "On" : "Off");
						parentElement.addChild(element);
						group.addAdminUser(addedCred);
						group.addBannedName(addedCred.getName());
					}
					usersElement.addChild(parentElement);
					element = rootElement.findChild("integrated-user-data");
					element.putParam("enable", isEnabled ? "On" : "Off");
					element.putParam("charset", charset);
					element.putParam("url", url);
					element.putParam("liveUpdate", "Off");
					group.getIntegratedUserData().setEnabled(isEnabled);
					group.getIntegratedUserData().setCharset(charset);
					group.getIntegratedUserData().setUrl(url);
					group.getIntegratedUserData().setLiveUpdate(false);
					// config integrated database information
					element = rootElement.findChild("integrated-other-database");
					// The content is the name mapped to the mode number in integratedDbModeNames.
					element.setContent(((String) ServerBootstrap2.integratedDbModeNames.get(String.valueOf(storageType))).toString());
					if (storageType == 4) {
						element = rootElement.findChild("auth-url");
						element.putParam("charset", group.getEncoding());
						element.setContent(group.getLoginUrlTemplate());
					}
					// Flashchat is always enabled here; its config element is updated only if it
					// exists.
					group.getFlashChatSettings().setEnabled(true);
					Message flashchat = rootElement.findChild("flashchat");
					TextValue clientUrl = group.getFlashChatSettings();
					if (flashchat != null) {
						flashchat.putParam("enable", clientUrl.isEnabled() ? "On" : "Off");
						flashchat.putParam("clientURL", String.valueOf(clientUrl.getClientUrl()));
					}
					group.getConfigStore().save(group.getConfigStore().getConfig(true));
				}
				// Connections are synced after the config is saved and the lock released.
				GroupManager.syncConnections(group);
			}
		} catch (Exception e) {
			result = 2;
		}
		return result;
	}

	// compares content, attributes and children of both elements, ignoring case
	private boolean matchesConfig(Message source, Message target, boolean contentCheck) {
		boolean qualifies;
		try {
			// With contentCheck false the result is false at once; callers pass true, and the
			// recursion passes the current result, which is true whenever it is reached.
			qualifies = contentCheck ? source.getContent().equalsIgnoreCase(target.getContent()) : contentCheck;
			if (qualifies) {
				// Only attributes and children of source are checked, so extra attributes or
				// children in target do not prevent a match.
				for (XmlAttribute attribute : (Iterable<XmlAttribute>) source.getParamValues()) {
					XmlAttribute match;
					if ((match = target.getParam(attribute.getName())) == null) {
						qualifies = false;
						break;
					} else {
						if (attribute.getValue().equalsIgnoreCase(match.getValue()) == false) {
							qualifies = false;
							break;
						}
					}
				}
			}
			if (qualifies) {
				for (Message child : (List<Message>) source.getChildren()) {
					Message target_child;
					if ((target_child = target.findChild(child.getMessageName())) == null) {
						qualifies = false;
						break;
					}
					qualifies = this.matchesConfig(child, target_child, qualifies);
					if (qualifies == false) {
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, e.g. content missing on one side, counts as a mismatch.
			qualifies = false;
		}
		return qualifies;
	}

}
