/*
 * Reads and writes chat groups, friend groups and server records through the DbAccess passed to
 * the constructor, brings the schema up to date from a script chosen by database type, and copies
 * user, friend-list and block-list rows from another DbAccess into this one. Each public method
 * creates its own DbStatement, runs its SQL and closes the statement in a finally block, so no
 * statement is shared between calls. Errors are not thrown to callers: they are logged through
 * LoggerExecutor and become an empty list, null or false. listServerInfo tolerates a missing
 * wm_server_info table, so it can be called before updateDatabaseStructure has created it.
 */
package unnamed;

import com.alsara.jchat.metadata.DatabaseScript;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Database implementation for chat application.
 * Provides functionality for managing chat groups, friends, server information,
 * and performing database structure updates and data transfers.
 */
public class ChatDatabase extends DbConfigSourceAdapter{
	/**
	 * Logger for database operations.
	 */
	private static final Logger LOG = Logger.getLogger(ChatDatabase.class);
	
	/**
	 * Database connection/configuration.
	 */
	private DbAccess database;

	/**
	 * Creates a new ChatDatabase instance.
	 *
	 * @param db Database connection/configuration.
	 */
	public ChatDatabase(final DbAccess db) {
		// Every query in this class runs against this connection; transferData uses it as the
		// destination.
		database = db;
	}
	
	/**
	 * Executes a series of SQL statements from a script.
	 *
	 * @param stmtHelper Database statement helper.
	 * @param rootNode Root node containing SQL statements.
	 * @throws SQLException If database error occurs.
	 */
	private static void runStatements(final DbStatement stmtHelper,final Message rootNode) throws SQLException{
		// The children of rootNode are the statements, taken in script order; each child's content
		// is one SQL string.
		final List<Message> list = (List<Message>) rootNode.getChildren();
		for(final Message node:list){
			// Each statement is prepared and executed on its own. A SQLException stops the loop
			// and reaches the caller, so statements before it stay applied and those after it
			// never run.
			stmtHelper.prepare(node.getContent());
			stmtHelper.executeUpdate();
		}
	}
	
	/**
	 * Retrieves all chat groups that allow web messenger access.
	 *
	 * @return List of chat groups.
	 */
	public final CopyOnWriteArrayList listGroups() {
		// A copy-on-write list is returned, so callers can iterate it while other threads add to
		// it.
		final CopyOnWriteArrayList result = new CopyOnWriteArrayList();
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			// Only groups whose enable_webmessenger flag is true are listed.
			stmtHelper.prepare("select chat_group_id,group_name from chat_group where enable_webmessenger=?");
			stmtHelper.setParam(1, true);
			ResultSet rs = stmtHelper.executeQuery();
			while (rs.next()) {
				// The numeric id is turned into a string because ChatGroup takes its id as a
				// String.
				String id= String.valueOf(rs.getLong("chat_group_id"));
				String name = rs.getString("group_name");
				result.add(new ChatGroup(id, name));
			}
		}catch (Exception e) {
			// Clearing on failure gives callers an empty list rather than the rows read before the
			// error.
			result.clear();
			final String msg="get group list error: " + e;
			// The message is handed to a delayed logging task on the executor, so the calling
			// thread does not write the log itself.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}

	/**
	 * Finds a specific chat group by name that allows web messenger access.
	 *
	 * @param groupName Name of the group to find.
	 * @return ChatGroup instance or null if not found.
	 */
	public final ChatGroup findGroup(final String groupName) {
		ChatGroup result = null;
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			// The name must match and the group must have web messenger enabled; a group that
			// exists but is disabled gives null.
			stmtHelper.prepare("select chat_group_id from chat_group where group_name=? and enable_webmessenger=?");
			stmtHelper.setParam(1, groupName);
			stmtHelper.setParam(2, true);
			final ResultSet rs = stmtHelper.executeQuery();
			// Only the first matching row is used, so if several groups share the name, the first
			// one returned wins.
			if (rs.next()) {
				String id = String.valueOf(rs.getLong("chat_group_id"));
				result = new ChatGroup(id, groupName);
			}
		}catch (Exception e) {
			// A failed lookup gives the same null as a name that matches nothing, so callers
			// cannot tell the two apart.
			result = null;
			final String msg = "get group error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}

	/**
	 * Lists all friend groups from the database.
	 *
	 * @return List of friend groups.
	 */
	public final ArrayList listFriendGroups() {
		final ArrayList result = new ArrayList();
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			// Unlike listGroups, this query has no filter, so every friend group is returned.
			stmtHelper.prepare("select friend_group_id,friend_group_name from friend_group");
			ResultSet rs = stmtHelper.executeQuery();
			while (rs.next()) {
				String id = String.valueOf(rs.getLong("friend_group_id"));
				String name = rs.getString("friend_group_name");
				result.add(new FriendFolder(id, name));
			}
		}catch (Exception e) {
			result.clear();
			final String msg="get friend group list error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}

	/**
	 * Deletes all server information from the database.
	 *
	 * @return true if deletion was successful, false otherwise.
	 */
	public final boolean deleteServerInfo() {
		boolean result = false;
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			// Deletes every row; no filter by server id.
			stmtHelper.prepare("delete from wm_server_info");
			int count = stmtHelper.executeUpdate();
			// An empty table also yields false, because zero rows deleted is treated the same way
			// as a failure.
			if (count > 0) {
				result = true;
			}
		}catch (Exception e) {
			result = false;
			final String msg="delete server info error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}

	/**
	 * Adds server information to the database.
	 *
	 * @param data Client configuration containing server information.
	 * @return true if addition was successful, false otherwise.
	 */
	public final boolean addServerInfo(final ClientConfig data) {
		boolean result = false;
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			// Parameters 1 to 10 follow this column order; the status column receives
			// getActiveCount, which listServerInfo reads back into setActiveCount.
			stmtHelper.prepare("insert into wm_server_info(server_id,address,port,address_s,port_s,enable_s,address_h,port_h,enable_h,status) values(?,?,?,?,?,?,?,?,?,?)");
			stmtHelper.setParam(1, data.getServerId());
			stmtHelper.setParam(2, data.getPrimaryHost());
			stmtHelper.setParam(3, data.getPrimaryPort());
			stmtHelper.setParam(4, data.getSecondaryHost());
			stmtHelper.setParam(5, data.getSecondaryPort());
			stmtHelper.setParam(6, data.isSecondaryEnabled());
			stmtHelper.setParam(7, data.getHttpHost());
			stmtHelper.setParam(8, data.getHttpPort());
			stmtHelper.setParam(9, data.isHttpEnabled());
			stmtHelper.setParam(10, data.getActiveCount());
			int count = stmtHelper.executeUpdate();
			if (count > 0) {
				result = true;
			}
		}catch (Exception e) {
			result = false;
			final String msg="add server info error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}
	
	/**
	 * Updates database structure based on type.
	 * Creates or alters tables as needed.
	 *
	 * @return true if update was successful, false otherwise.
	 */
	public final boolean updateDatabaseStructure() {
		boolean result = false;
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			// The instanceof checks run in this order and the first match decides. Any DbAccess
			// that matches none of them falls through to the "derby" script.
			String type = null;
			if (database instanceof MySqlDbAccess) {
				type = "mysql";
			}
			else if (database instanceof OdbcDbAccess) {
				type = "odbc";
			}
			else if (database instanceof OracleDbAccess) {
				type = "oracle";
			}
			else if (database instanceof HsqldbDbAccess) {
				type = "hsqldb";
			}
			else if (database instanceof ServerConfigImpl) {
				type = "common";
			}
			else {
				type = "derby";
			}
			// A null script ends the method without an exception, and result stays false.
			final Message root = DatabaseScript.getDatabaseScript(type);
			if (root != null) {
				List<Message> list = (List<Message>) root.getChildren();
				// Each child of the script root describes one table, and its message name is the
				// table name used in the existence checks.
				for (final Message tableNode:list) {
					String tableName = tableNode.getMessageName();
					Message nodeSql = tableNode.findChild("sql-list");
					if (nodeSql != null) {
						List<Message> list2 = (List<Message>) nodeSql.getChildren();
						for (final Message sqlNode:list2) {
							// Each statement group is guarded by a check against the live schema,
							// so running the whole script again skips work that has already been
							// done.
							String sqlType = sqlNode.getParam("type").getContent();
							// A "create" group runs only when the table is missing.
							if (sqlType.equals("create")) {
								if(!stmtHelper.tableExists(tableName)){
									ChatDatabase.runStatements(stmtHelper,sqlNode);
								}
							}
							else if (sqlType.equals("alter")) {
								// An "alter" group that names a column is guarded on that column;
								// one without a column runs only when the table exists.
								if(sqlNode.getParam("column")!=null){
									String columnName = sqlNode.getParam("column").getContent();
									String action = "";
									if(sqlNode.getParam("action")!=null){
										action = sqlNode.getParam("action").getContent();
									}
									// For example, a group with column "c" and action "drop" runs
									// only while column c still exists. With no action, or any
									// other action, it runs only while c is missing, so an added
									// column is not added twice.
									if(action.length()>0 && action.equalsIgnoreCase("drop")){
										if(stmtHelper.columnExists(tableName,columnName)){
											ChatDatabase.runStatements(stmtHelper,sqlNode);
										}
									}
									else{
										if(!stmtHelper.columnExists(tableName,columnName)){
											ChatDatabase.runStatements(stmtHelper,sqlNode);
										}
									}
								}
								else{
									if(stmtHelper.tableExists(tableName)){
										ChatDatabase.runStatements(stmtHelper,sqlNode);
									}
								}
							}
							else if (sqlType.equals("drop")) {
								// A "drop" group runs only when the table is still present.
								if(stmtHelper.tableExists(tableName)){
									ChatDatabase.runStatements(stmtHelper,sqlNode);
								}				
							}
						}
					}
				}
				// Success is set only after every table node has been processed; an exception part
				// way through leaves earlier changes in place and returns false.
				result = true;
			}
		}catch (Exception e) {
			result = false;
			final String msg="update database structure error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}
	
	/**
	 * Adds a new chat group to the database.
	 *
	 * @param groupName Name of the group to add.
	 * @param enableWebMessenger Whether the group allows web messenger access.
	 * @return true if addition was successful, false otherwise.
	 */
	public final boolean addGroup(final String groupName, final boolean enableWebMessenger) {
		boolean result = false;
		final DbStatement stmtHelper = new DbStatement(database);
		try {
			stmtHelper.prepare("insert into chat_group(group_name,enable_webmessenger) values(?,?)");
			stmtHelper.setParam(1, groupName);
			stmtHelper.setParam(2, enableWebMessenger);
			int count = stmtHelper.executeUpdate();
			if (count > 0) {
				result = true;
			}
		}catch (Exception e) {
			result = false;
			final String msg="add group error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}

	/**
	 * Lists all server information from the database.
	 *
	 * @return List of server configurations.
	 */
	public final CopyOnWriteArrayList listServerInfo() {
		final DbStatement stmtHelper = new DbStatement(database);
		final CopyOnWriteArrayList result = new CopyOnWriteArrayList();
		try {
			// Checking for the table first turns a missing table into an empty list instead of a
			// logged error.
			if (stmtHelper.tableExists("wm_server_info")) {
				stmtHelper.prepare("select server_id,address,port,address_s,port_s,enable_s,address_h,port_h,enable_h,status from wm_server_info");
				ResultSet rs = stmtHelper.executeQuery();
				while (rs.next()) {
					String id= rs.getString("server_id");
					String address = rs.getString("address");
					int port = rs.getInt("port");
					String addressS = rs.getString("address_s");
					int portS = rs.getInt("port_s");
					boolean enableS = rs.getBoolean("enable_s");
					String addressH = rs.getString("address_h");
					int portH = rs.getInt("port_h");
					boolean enableH = rs.getBoolean("enable_h");
					int status = rs.getInt("status");
					// Each row becomes a ClientConfig keyed by server_id. The columns are copied
					// in the same pairs that addServerInfo writes, so a record read here can be
					// passed back to addServerInfo unchanged.
					final ClientConfig data = new ClientConfig(id);
					data.setPrimaryHost(address);
					data.setPrimaryPort(port);
					data.setSecondaryHost(addressS);
					data.setSecondaryPort(portS);
					data.setSecondaryEnabled(enableS);
					data.setHttpHost(addressH);
					data.setHttpPort(portH);
					data.setHttpEnabled(enableH);
					data.setActiveCount(status);
					result.add(data);
				}
			}
		}catch (Exception e) {
			result.clear();
			final String msg="get server info list error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			stmtHelper.close();
		}
		return result;
	}
	
	/**
	 * Transfers friend list data from source to destination database.
	 *
	 * @param srcStmt Source database statement helper.
	 * @param destStmt Destination database statement helper.
	 */
	private static void transferFriendList(final DbStatement srcStmt,final DbStatement destStmt) {
		try {
			// All source rows are read into memory before any insert, so the source result set is
			// finished before destStmt is used.
			final ArrayList result = new ArrayList();
			srcStmt.prepare("select friend_group_id,chat_group_id,user_name,friend_user_name,friend_custom_name from friend_list");
			ResultSet rs = srcStmt.executeQuery();
			while (rs.next()) {
				// Notification is used only to carry the row. friend_group_id is held in the
				// timestamp field, chat_group_id in groupId, and the three name columns in
				// subject, sender and body.
				final Notification data = new Notification();
				data.setTimestamp(rs.getLong("friend_group_id"));
				data.setGroupId(rs.getLong("chat_group_id"));
				data.setSubject(rs.getString("user_name"));
				data.setSender(rs.getString("friend_user_name"));
				data.setBody(rs.getString("friend_custom_name"));
				result.add(data);
			}
			// The insert lists its columns in a different order from the select, and setParam 1 to
			// 5 below follow the insert's order.
			destStmt.prepare("insert into friend_list(friend_group_id,user_name,friend_user_name,friend_custom_name,chat_group_id) values(?,?,?,?,?)");
			final Iterator it = result.iterator();
			while(it.hasNext()) {
				// Each row has its own try block, so a row whose insert throws is skipped without
				// logging and the remaining rows are still copied.
				try{
					final Notification data =(Notification)it.next();
					destStmt.setParam(1, data.getTimestamp());
					destStmt.setParam(2, data.getSubject());
					destStmt.setParam(3, data.getSender());
					destStmt.setParam(4, data.getBody());
					destStmt.setParam(5, data.getGroupId());
					destStmt.executeUpdate();
				}catch(Exception ex1){
				}
			}
		}catch (Exception e) {
			// Only a failure in reading the source or preparing the insert reaches this log line.
			final String msg="transfer friend list table data error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		}
	}
	
	/**
	 * Transfers block list data from source to destination database.
	 *
	 * @param srcStmt Source database statement helper.
	 * @param destStmt Destination database statement helper.
	 */
	private static void transferBlockList(final DbStatement srcStmt,final DbStatement destStmt) {
		try {
			final ArrayList result = new ArrayList();
			// start_time is copied as a long and chat_group_id as the group id; BlockEntry just
			// carries these four values from the select to the insert.
			srcStmt.prepare("select user_name,blocked_user_name,start_time,chat_group_id from block_list");
			ResultSet rs = srcStmt.executeQuery();
			while (rs.next()) {
				final BlockEntry data =new BlockEntry();
				data.setUserName(rs.getString("user_name"));
				data.setBlockedUserName(rs.getString("blocked_user_name"));
				data.setStartTime(rs.getLong("start_time"));
				data.setGroupId(rs.getLong("chat_group_id"));
				result.add(data);
			}
			// The parameter order matches both column lists, which are the same here.
			destStmt.prepare("insert into block_list(user_name,blocked_user_name,start_time,chat_group_id) values(?,?,?,?)");
			final Iterator it = result.iterator();
			while(it.hasNext()) {
				// As with the friend list, a row that fails to insert is skipped silently and the
				// loop continues.
				try{
					final BlockEntry data =(BlockEntry)it.next();
					destStmt.setParam(1, data.getUserName());
					destStmt.setParam(2, data.getBlockedUserName());
					destStmt.setParam(3, data.getStartTime());
					destStmt.setParam(4, data.getGroupId());
					destStmt.executeUpdate();
				}catch(Exception ex1){
				}
			}
		}catch (Exception e) {
			final String msg = "transfer blocklist table data error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		}
	}
	
	/**
	 * Transfers all data from source database to this database.
	 * Includes user data, friend lists, and block lists.
	 *
	 * @param source Source database configuration.
	 */
	public final void transferData(final DbAccess source) {
		// Separate statements for source and destination let rows be read from one database and
		// written to the other; the two helper transfers below reuse them.
		final DbStatement srcStmt = new DbStatement(source);
		final DbStatement destStmt = new DbStatement(database);
		try {
			try {
				final ArrayList result = new ArrayList();
				// Users are copied first, then friend lists, then block lists.
				srcStmt.prepare("select user_name,password,email,birth,location,sex,avatar,nick_name,personal_message,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,chat_group_id from users");
				ResultSet rs = srcStmt.executeQuery();
				while (rs.next()) {
					final UserProfile userInfo = new UserProfile();
					// The setter names do not match the columns. For example, nick_name goes into
					// personalMessage and msg_color into remark. The getters below read them back
					// in the same positions, so each value returns to the column it came from.
					userInfo.setNickname(rs.getString("user_name"));
					String t = rs.getString("password");
					// Null password, email, location, avatar, nick_name and personal_message
					// values become empty strings before insert. msg_color and msg_font_face are
					// passed through as read.
					if (t == null) {
						t = "";
					}
					userInfo.setPassword(t);
					t = rs.getString("email");
					if (t == null) {
						t = "";
					}
					userInfo.setEmail(t);
					userInfo.setBirthday(rs.getLong("birth"));
					t=rs.getString("location");
					if(t==null){
						t = "";
					}
					userInfo.setLocation(t);
					userInfo.setGender(rs.getInt("sex"));
					t = rs.getString("avatar");
					if (t == null) {
						t = "";
					}
					userInfo.setAvatar(t);
					t = rs.getString("nick_name");
					if (t == null) {
						t = "";
					}
					userInfo.setPersonalMessage(t);
					t = rs.getString("personal_message");
					if (t == null) {
						t = "";
					}
					userInfo.setSignature(t);
					userInfo.setEnabled(rs.getBoolean("msg_b"));
					userInfo.setOnline(rs.getBoolean("msg_u"));
					userInfo.setAdmin(rs.getBoolean("msg_i"));
					userInfo.setRemark(rs.getString("msg_color"));
					userInfo.setStatus(rs.getInt("msg_font_size"));
					userInfo.setIpAddress(rs.getString("msg_font_face"));
					userInfo.setGroupId(rs.getLong("chat_group_id"));
					result.add(userInfo);
				}
				destStmt.prepare("insert into users(user_name,password,email,birth,location,sex,avatar,nick_name,personal_message,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,chat_group_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				final Iterator it = result.iterator();
				while(it.hasNext()) {
					// A failed row insert is dropped without logging, so the user count in the
					// destination can be lower than in the source without any message.
					try{
						final UserProfile userInfo =(UserProfile)it.next();
						destStmt.setParam(1, userInfo.getNickname());
						destStmt.setParam(2, userInfo.getPassword());
						destStmt.setParam(3, userInfo.getEmail());
						destStmt.setParam(4, userInfo.getBirthday());
						destStmt.setParam(5, userInfo.getLocation());
						destStmt.setParam(6, userInfo.getGender());
						destStmt.setParam(7, userInfo.getAvatar());
						destStmt.setParam(8, userInfo.getPersonalMessage());
						destStmt.setParam(9, userInfo.getSignature());
						destStmt.setParam(10, userInfo.isEnabled());
						destStmt.setParam(11, userInfo.isOnline());
						destStmt.setParam(12, userInfo.isAdmin());
						destStmt.setParam(13, userInfo.getRemark());
						destStmt.setParam(14, userInfo.getStatus());
						destStmt.setParam(15, userInfo.getIpAddress());
						destStmt.setParam(16, userInfo.getGroupId());
						destStmt.executeUpdate();
					}catch(Exception ex1){
					}
				}
			}catch (Exception e) {
				// This catch covers only the user stage, so a failure here still lets the
				// friend-list and block-list transfers below run.
				final String msg="transfer user table data error: " + e;
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
			}
			// Each helper catches and logs its own errors, so a failed friend-list copy does not
			// stop the block-list copy.
			ChatDatabase.transferFriendList(srcStmt,destStmt);
			ChatDatabase.transferBlockList(srcStmt,destStmt);
		}catch (Exception e) {
			final String msg="transfer data error: " + e;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), msg, 2));
		} finally {
			// Both statements are closed whatever happened above, including when the user stage
			// failed.
			srcStmt.close();
			destStmt.close();
		}
	}
}
