/*
 * Stores and loads one chat group's data in SQL tables: users and profiles, friend lists, block
 * and ban lists, offline messages, message and group logs, rooms, client statistics and XML
 * configuration. Most statements filter on the group id from getServer().getGroupId(), parsed as a
 * long. Each database-backed public method opens its own DbStatement from connectionFactory,
 * prepares it, binds parameters by position and closes it in finally. Private helpers reuse the
 * caller's DbStatement and re-prepare it. Database errors are logged through LoggerExecutor and
 * turned into false, null, an empty collection or an error level. Log entries are queued in memory
 * and written in batches only when a flush method runs.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getServer(), logger and checkPermission are not declared in this class and come from the
 * PermissionChecker hierarchy. Every group-scoped query here depends on getServer().getGroupId()
 * returning a numeric string; otherwise Long.parseLong throws, and the surrounding catch reports
 * the call as failed.
 */
public class ChatGroupStore extends PermissionChecker {
    /**
     * Read at the start of every database call to build a new DbStatement. Replacing it through
     * the setter affects only calls that start afterwards.
     */
    private DbAccess connectionFactory;
    /**
     * Queue of MessageLog entries waiting for flushMessageLogs. Because it is a
     * CopyOnWriteArrayList, producers can add entries while a flush iterates its snapshot. Entries
     * added after the snapshot is taken wait for the next flush.
     */
    private CopyOnWriteArrayList messageLogs = new CopyOnWriteArrayList();
    /**
     * Queue of GroupLog entries drained by flushGroupLogs, with the same snapshot behaviour as
     * messageLogs.
     */
    private CopyOnWriteArrayList groupLogs = new CopyOnWriteArrayList();

    public ChatGroupStore(DbAccess connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public final DbAccess getConnectionFactory() {
        return connectionFactory;
    }

    public final void setConnectionFactory(DbAccess connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Protected hook through which every xml_data and message column is read. Under JDBC, getBytes
     * returns null for an SQL NULL, so the callers' length checks throw on a NULL column and fall
     * into their catch blocks, while an empty value just leaves the result null.
     */
    protected byte[] readBytes(ResultSet rs, String fieldName) throws java.io.UnsupportedEncodingException, java.sql.SQLException {
        return rs.getBytes(fieldName);
    }

    /**
     * Works on the caller's DbStatement and does not close it. It returns true only when a row for
     * this owner and friend was deleted. Zero matching rows and any exception both give false, and
     * the exception is logged rather than rethrown, so the caller's loop keeps going.
     */
    private boolean deleteFriend(String userName, Friend friend, DbStatement db) {
        boolean isChanged = false;
        try {
            String query = "delete from friend_list where chat_group_id=? and user_name=? and friend_user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            // Owner and friend names are lowercased here, as in insertFriend and updateFriend, so
            // the three helpers match the rows they write.
            db.set(2, userName.toLowerCase());
            db.set(3, friend.getUsername().toLowerCase());
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete friend error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * Inserts one friend_list row that links the owner to the friend inside the folder whose id is
     * parsed from folder.getId(). The folder id must be numeric. A failure is logged and reported
     * as false on the shared statement, which is left open.
     */
    private boolean insertFriend(String userName, FriendFolder folder, Friend friend, DbStatement db) {
        boolean isChanged = false;
        try {
            String query = "insert into friend_list(friend_group_id,chat_group_id,user_name,friend_user_name,friend_custom_name) values(?,?,?,?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(folder.getId()));
            db.set(2, Long.parseLong(getServer().getGroupId()));
            db.set(3, userName.toLowerCase());
            db.set(4, friend.getUsername().toLowerCase());
            // The custom name is stored lowercased. A null custom name throws here, and the catch
            // below reports the insert as failed.
            db.set(5, friend.getCustomName().toLowerCase());
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add friend error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * Moves an existing friend row to the given folder and rewrites its lowercased custom name.
     * The row is found by group, owner and friend name. False means no row matched or the
     * statement failed.
     */
    private boolean updateFriend(String userName, FriendFolder folder, Friend friend, DbStatement db) {
        boolean isChanged = false;
        try {
            String query = "update friend_list set friend_group_id=?,friend_custom_name=? where chat_group_id=? and user_name=? and friend_user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(folder.getId()));
            db.set(2, friend.getCustomName().toLowerCase());
            db.set(3, Long.parseLong(getServer().getGroupId()));
            db.set(4, userName.toLowerCase());
            db.set(5, friend.getUsername().toLowerCase());
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update friend error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * Binds the optional parameters that appendOfflineMessageFilter added, in the same bit order 0
     * to 5. index is the last position already bound, and both callers pass 1 for chat_group_id.
     * Example: end time 500, from user "bob", types [1, 4] sets bits 2, 3 and 5, giving 2=500,
     * 3="bob", 4=1 and 5=4.
     */
    private static void bindOfflineMessageFilter(DbStatement db, int index, java.util.BitSet paramSet, OfflineMessageFilter filter) throws java.sql.SQLException {
        if (paramSet.get(0)) {
            index++;
            // Position 2 is written directly. This works because bit 0 is the first optional
            // parameter and both callers start at index 1, so index+1 is 2.
            db.set(2, filter.getOfflineMessageId());
        }
        if (paramSet.get(1)) {
            index++;
            db.set(index, 0L);
        }
        if (paramSet.get(2)) {
            index++;
            db.set(index, filter.getEndTime());
        }
        if (paramSet.get(3)) {
            index++;
            db.set(index, filter.getFromUserName());
        }
        if (paramSet.get(4)) {
            index++;
            db.set(index, filter.getToUserName());
        }
        if (paramSet.get(5)) {
            // Walks getMessageTypes() a second time. The collection must keep the size and order
            // it had when appendOfflineMessageFilter counted it, or the placeholders and bound
            // values fall out of step. Each element is cast to Integer.
            java.util.Iterator iterator = filter.getMessageTypes().iterator();
            while (iterator.hasNext()) {
                index++;
                db.set(index, ((Integer) iterator.next()).intValue());
            }
        }        
    }

    /**
     * Appends one " and ..." clause per active filter field to a query that already ends with
     * chat_group_id=?. It records each added placeholder group as a bit in paramSet so that
     * bindOfflineMessageFilter binds exactly those, in the same order. It returns the same buffer
     * it was given.
     */
    private static StringBuffer appendOfflineMessageFilter(StringBuffer query, java.util.BitSet paramSet, OfflineMessageFilter filter) {
        // The type count is taken once, up front. It decides both whether bit 5 is set and how
        // many placeholders the loop below writes.
        int messageTypeCount = filter.getMessageTypes().size();
        // An id of zero or less adds no id condition, so the filter can match many messages.
        if (filter.getOfflineMessageId() > 0) {
            paramSet.set(0, true);
            query.append(" and offline_message_id=?");
        }
        // the start time filter is never applied
        if (0L > 0L) {
            paramSet.set(1, true);
            query.append(" and date_time>=?");
        }
        // A non-positive end time means no upper bound on date_time.
        if (filter.getEndTime() > 0) {
            paramSet.set(2, true);
            query.append(" and date_time<=?");
        }
        // A null or empty user name adds no condition. lower() on both sides makes the comparison
        // ignore case whatever case the caller passes.
        if (filter.getFromUserName() != null && filter.getFromUserName().length() > 0) {
            paramSet.set(3, true);
            query.append(" and lower(from_user_name)=lower(?)");
        }
        if (filter.getToUserName() != null && filter.getToUserName().length() > 0) {
            paramSet.set(4, true);
            query.append(" and lower(to_user_name)=lower(?)");
        }
        // The types are joined with "or" inside one parenthesis. For example, two types append "
        // and (message_type=? or message_type=?)", so the types widen the match while the other
        // conditions still narrow it.
        if (messageTypeCount > 0) {
            paramSet.set(5, true);
            query.append(" and (");
            for (int i = 0; i < messageTypeCount; i++) {
                if (i == 0) {
                    query.append("message_type=?");
                } else {
                    query.append(" or message_type=?");
                }
            }
            query.append(")");
        }
        return query;
    }

    /**
     * Shared by the get*DbConfig methods, which pass the database_type value and handle the
     * exceptions this method throws. The result is null when no row exists for this group and
     * type, or when xml_data is empty. Otherwise the bytes are decoded by the application's XML
     * decoder.
     */
    private Message loadConfiguration(DbStatement db, int databaseType) throws java.io.UnsupportedEncodingException, java.sql.SQLException {
        byte[] data;
        Message serverConfiguration = null;
        String query = "select xml_data from wm_database_configuration where chat_group_id=? and database_type=?";
        db.prepare(query);
        db.set(1, Long.parseLong(getServer().getGroupId()));
        db.set(2, databaseType);
        ResultSet rs = db.executeQuery();
        if (rs.next()) {
            if ((data = readBytes(rs, "xml_data")).length > 0) {
                serverConfiguration = AppContext.getInstance().getXmlDecoder().decode(data);
            }
        }
        return serverConfiguration;
    }

    /**
     * Update only: it never inserts. It returns false when no wm_database_configuration row exists
     * for this group and type. The Message is stored as its toString() text, and exceptions
     * propagate to the update*DbConfig wrappers.
     */
    private boolean saveConfiguration(DbStatement db, Message serverConfiguration, int databaseType) throws java.sql.SQLException {
        String query = "update wm_database_configuration set xml_data=? where chat_group_id=? and database_type=?";
        db.prepare(query);
        db.set(1, serverConfiguration.toString());
        db.set(2, Long.parseLong(getServer().getGroupId()));
        db.set(3, databaseType);
        return db.executeUpdate() > 0;
    }

    /**
     * Removes one block_list row on the caller's statement. Owner and blocked names are lowercased
     * to match insertBlockedUser. False covers both no matching row and a logged exception.
     */
    private boolean deleteBlockedUser(String userName, BanListEntry user, DbStatement db) {
        boolean isChanged = false;
        try {
            String query = "delete from block_list where chat_group_id=? and user_name=? and blocked_user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userName.toLowerCase());
            db.set(3, user.getUsername().toLowerCase());
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete block user error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * Records that userName blocks the entry's user, with the entry's create time stored as
     * start_time. It uses the caller's statement and logs any failure instead of throwing.
     */
    private boolean insertBlockedUser(String userName, BanListEntry user, DbStatement db) {
        boolean isChanged = false;
        try {
            String query = "insert into block_list(chat_group_id,user_name,blocked_user_name,start_time) values(?,?,?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userName.toLowerCase());
            db.set(3, user.getUsername().toLowerCase());
            db.set(4, user.getCreateTime());
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add block user error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * Decides the login result level and always hands the state to recipient.handleResponse. Only
     * a state at level 15 triggers the users table check. Outcomes of that check: a hash match by
     * an admin with a non-empty password gives 5, any other match gives 0, a wrong password gives
     * 1, an unknown user gives 4, and an exception gives 3.
     */
    public void authenticateUser(UserState state, String userName, String password, AbstractSession sesEx, ResponseParser recipient) {
        if (state == null) {
            // With no state supplied, the level comes from checkPermission. Any level other than
            // 15 is passed through unchanged without touching the database.
            state = checkPermission(userName, password, sesEx);
        }
        // level 15: the credentials still have to be checked against the users table
        if (state.getLevel() == 15) {
            // This statement belongs to this call alone and is closed in finally whatever the
            // outcome.
            DbStatement db = new DbStatement(connectionFactory);
            try {
                String query = "select password from users where chat_group_id=? and user_name=?";
                db.prepare(query);
                db.set(1, Long.parseLong(getServer().getGroupId()));
                db.set(2, userName.toLowerCase());
                ResultSet rs = db.executeQuery();
                if (rs.next()) {
                    String srcPass = rs.getString("password");
                    // The stored column is compared, ignoring case, with passwordHasher.hash of
                    // the supplied password. A NULL password column throws here and ends in the
                    // catch with level 3.
                    if (srcPass.equalsIgnoreCase(ServerBootstrap2.passwordHasher.hash(password))) {
                        // Admin rights need both the admin check and a non-empty password. An
                        // admin whose empty password happens to match the stored hash gets level
                        // 0.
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
                LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "check user error: " + e, 2));
                state.setLevel(3);
            } finally {
                db.close();
            }
        }
        recipient.handleResponse(state);
    }

    /**
     * Deletes every friend_list row where the user is either the owner or the friend, so the user
     * leaves all lists in both directions. It returns false when no row existed or the delete
     * failed.
     */
    public final boolean deleteFriendByName(String userName) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "delete from friend_list where chat_group_id=? and (user_name=? or friend_user_name=?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userName.toLowerCase());
            db.set(3, userName.toLowerCase());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete from friend by name error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Writes one user_name placeholder per friend, joined by "or". For example, three friends give
     * " and (user_name=? or user_name=? or user_name=?)". With an empty array it writes " and ()",
     * which is why loadFriendProfiles calls it only when there is at least one friend.
     */
    protected void appendUserNameFilter(StringBuffer query, Friend[] friend) {
        query.append(" and (");
        for (int i = 0; i < friend.length; i++) {
            if (i == 0) {
                query.append("user_name=?");
            } else {
                query.append(" or user_name=?");
            }
        }
        query.append(")");
    }

    /**
     * Fills the profiles of Friend objects that are already in the map in place, using one query
     * for all of them. It returns true on success, including when the map is empty and no query
     * runs. It returns false after a logged error, and by then some profiles may already be
     * updated.
     */
    public final boolean loadFriendProfiles(HashMap friend) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            // The values are copied into an array so that the placeholder count and the binding
            // loop see the same friends in the same order.
            Friend[] user = (Friend[]) friend.values().toArray(new Friend[0]);
            if (user.length > 0) {
                StringBuffer query = new StringBuffer();
                query.append("select user_name,email,birth,location,sex,avatar,nick_name,personal_message,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face from users where chat_group_id=?");
                appendUserNameFilter(query, user);
                db.prepare(query.toString());
                int idx = 1;
                db.set(idx, Long.parseLong(getServer().getGroupId()));
                for (int i = 0; i < user.length; i++) {
                    idx++;
                    Friend f = user[i];
                    // Binds each username as the Friend holds it, starting at position 2 after the
                    // group id.
                    db.set(idx, f.getUsername());
                }
                ResultSet rs = db.executeQuery();
                String userName;
                String email;
                long birthdate;
                String location;
                int gender;
                String avatar;
                String nickname;
                String personalMessage;
                boolean hiddenTools;
                boolean isOnline;
                boolean isVisible;
                String remark;
                int status;
                String msgFontFace;
                UserProfile2 profile;
                Friend f;
                while (rs.next()) {
                    userName = rs.getString("user_name");
                    // Rows are matched back through the lowercased user_name, so the map's keys
                    // must be lowercase names. Rows with no matching key are ignored.
                    if ((f = (Friend) friend.get(userName.toLowerCase())) != null) {
                        if ((email = rs.getString("email")) == null) {
                            email = "";
                        }
                        birthdate = rs.getLong("birth");
                        if ((location = rs.getString("location")) == null) {
                            location = "";
                        }
                        gender = rs.getInt("sex");
                        if ((avatar = rs.getString("avatar")) == null) {
                            avatar = "";
                        }
                        if ((nickname = rs.getString("nick_name")) == null) {
                            nickname = "";
                        }
                        if ((personalMessage = rs.getString("personal_message")) == null) {
                            personalMessage = "";
                        }
                        hiddenTools = rs.getBoolean("msg_b");
                        isOnline = rs.getBoolean("msg_u");
                        isVisible = rs.getBoolean("msg_i");
                        remark = rs.getString("msg_color");
                        status = rs.getInt("msg_font_size");
                        msgFontFace = rs.getString("msg_font_face");
                        profile = f.getProfile();
                        profile.setEmail(email);
                        profile.setBytesTransferred(birthdate);
                        profile.setLocation(location);
                        profile.setGender(gender);
                        profile.setAvatar(avatar);
                        // a nickname already known for the friend is kept
                        if (profile.getNickname().length() == 0) {
                            profile.setNickname(nickname);
                        }
                        profile.setPersonalMessage(personalMessage);
                        profile.setHidden(hiddenTools);
                        profile.setOnline(isOnline);
                        profile.setVisible(isVisible);
                        profile.setRemark(remark);
                        profile.setLevel(status);
                        profile.setStatus(msgFontFace);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get friend list profile error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Builds the owner's complete friend map from friend_list joined with users and sends it in a
     * RosterPacket through recipient. The packet is always sent. It carries level 0 with the map
     * on success, and level 3 with an empty map after an error.
     */
    public final void loadFriendList(String userName, ResponseParser recipient) {
        String email;
        long birthdate;
        String location;
        int gender;
        String avatar;
        String nickname;
        String personalMessage;
        boolean hiddenTools;
        boolean isOnline;
        boolean isVisible;
        String remark;
        int status;
        String msgFontFace;
        UserProfile2 profile;
        RosterPacket rp = new RosterPacket();
        HashMap friend = new HashMap();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            // The join requires a users row for each friend_user_name. Friends without one are
            // left out of the result rather than returned without a profile.
            String query = "select fl.friend_group_id,fl.friend_user_name,fl.friend_custom_name,u.email,u.birth,u.location,u.sex,u.avatar,u.nick_name,u.personal_message,u.msg_b,u.msg_u,u.msg_i,u.msg_color,u.msg_font_size,u.msg_font_face from friend_list fl,users u where u.user_name=fl.friend_user_name and fl.chat_group_id=? and fl.user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userName.toLowerCase());
            ResultSet rs = db.executeQuery();
            String folderId;
            String folderName;
            String friendName;
            String alias;
            while (rs.next()) {
                folderId = String.valueOf(rs.getLong("friend_group_id"));
                // The folder name comes from FriendFolder.findById using the numeric
                // friend_group_id turned into a string.
                folderName = FriendFolder.findById(folderId).getName();
                friendName = rs.getString("friend_user_name");
                alias = rs.getString("friend_custom_name");
                if ((email = rs.getString("email")) == null) {
                    email = "";
                }
                birthdate = rs.getLong("birth");
                if ((location = rs.getString("location")) == null) {
                    location = "";
                }
                gender = rs.getInt("sex");
                if ((avatar = rs.getString("avatar")) == null) {
                    avatar = "";
                }
                if ((nickname = rs.getString("nick_name")) == null) {
                    nickname = "";
                }
                if ((personalMessage = rs.getString("personal_message")) == null) {
                    personalMessage = "";
                }
                hiddenTools = rs.getBoolean("msg_b");
                isOnline = rs.getBoolean("msg_u");
                isVisible = rs.getBoolean("msg_i");
                remark = rs.getString("msg_color");
                status = rs.getInt("msg_font_size");
                msgFontFace = rs.getString("msg_font_face");
                // A new Friend is built for each row, with the folder name, user name and stored
                // custom name. Its profile is then overwritten field by field from the users
                // columns.
                Friend friend0 = FriendFactory.create(folderName, friendName, 0, alias, 0, false);
                profile = friend0.getProfile();
                profile.setEmail(email);
                profile.setBytesTransferred(birthdate);
                profile.setLocation(location);
                profile.setGender(gender);
                profile.setAvatar(avatar);
                profile.setNickname(nickname);
                profile.setPersonalMessage(personalMessage);
                profile.setHidden(hiddenTools);
                profile.setOnline(isOnline);
                profile.setVisible(isVisible);
                profile.setRemark(remark);
                profile.setLevel(status);
                profile.setStatus(msgFontFace);
                // The key is the lowercase user name. If the same friend appears in two folders,
                // the later row replaces the earlier one.
                friend.put(friend0.getUsername().toLowerCase(), friend0);
            }
            rp.setLevel(0);
        } catch (Exception e) {
            rp.setLevel(3);
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get friend list error: " + e, 2));
            // Clearing drops any friends collected before the failure, so the caller never gets a
            // partial list.
            friend.clear();
        } finally {
            db.close();
        }
        rp.setFriends(friend);
        recipient.handleResponse(rp);
    }

    /**
     * Overwrites the stored server XML for this group. The row must already exist, since nothing
     * is inserted here; addServerConfiguration does that. It returns false when no row matched or
     * the update failed.
     */
    @Override
    public final boolean updateServerConfiguration(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "update wm_server_configuration set xml_data=? where chat_group_id=?";
            db.prepare(query);
            db.set(1, serverConfiguration.toString());
            db.set(2, Long.parseLong(getServer().getGroupId()));
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update server configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Returns the decoded server XML, or null when there is no row, the column is empty, or an
     * error occurred. Through readBytes, a NULL column also leads to null.
     */
    @Override
    public final Message getServerConfiguration() {
        byte[] data;
        Message serverConfiguration = null;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select xml_data from wm_server_configuration where chat_group_id=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                if ((data = readBytes(rs, "xml_data")).length > 0) {
                    serverConfiguration = AppContext.getInstance().getXmlDecoder().decode(data);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get server configuration error: " + e, 2));
            return null;
        } finally {
            db.close();
        }
        return serverConfiguration;
    }

    /**
     * Only queues the entry in memory. Nothing reaches the database until flushMessageLogs runs.
     */
    public final boolean addMessageLog(MessageLog entry) {
        return messageLogs.add(entry);
    }

    /**
     * Queues a group log entry for the next flushGroupLogs.
     */
    public final boolean addGroupLog(GroupLog tor) {
        return groupLogs.add(tor);
    }

    /**
     * Writes the queued message log entries as one JDBC batch on a single prepared insert. It
     * returns true when the batch reports at least one result. An empty queue returns false
     * without preparing anything.
     */
    @Override
    public final boolean flushMessageLogs() {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            if (messageLogs.size() > 0) {
                // The CopyOnWriteArrayList iterator walks a snapshot, so removing entries and new
                // adds from other threads during the loop are both allowed.
                Iterator it = messageLogs.iterator();
                String query = "insert into wm_message_log(chat_group_id,date_time,from_user_name,from_user_nick_name,from_user_ip,from_user_level,to_user_name,to_user_nick_name,to_user_ip,to_user_level,message) values(?,?,?,?,?,?,?,?,?,?,?)";
                MessageLog ml;
                db.prepare(query);
                while (it.hasNext()) {
                    ml = (MessageLog) it.next();
                    // The group id comes from each entry rather than from getServer(), so entries
                    // can carry their own group.
                    db.set(1, Long.parseLong(ml.getGroupId()));
                    db.set(2, ml.getDateTime());
                    db.set(3, ml.getFromUserName());
                    db.set(4, ml.getFromUserNickName());
                    db.set(5, ml.getFromUserIp());
                    db.set(6, ml.getFromUserLevel());
                    db.set(7, ml.getToUserName());
                    db.set(8, ml.getToUserNickName());
                    db.set(9, ml.getToUserIp());
                    db.set(10, ml.getToUserLevel());
                    db.set(11, ml.getMessage());
                    db.addBatch();
                    // Each entry leaves the queue as soon as it is added to the batch, before the
                    // batch is executed.
                    messageLogs.remove(ml);
                }
                if (db.executeBatch().length > 0) {
                    isChanged = true;
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add batch message log error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Same batching scheme as flushMessageLogs, but for group_log rows with only group id, time
     * and message text.
     */
    @Override
    public final boolean flushGroupLogs() {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            if (groupLogs.size() > 0) {
                Iterator it = groupLogs.iterator();
                String query = "insert into group_log(chat_group_id,date_time,message) values(?,?,?)";
                GroupLog grp;
                db.prepare(query);
                while (it.hasNext()) {
                    grp = (GroupLog) it.next();
                    db.set(1, Long.parseLong(grp.getGroupId()));
                    db.set(2, grp.getDateTime());
                    db.set(3, grp.getMessage());
                    db.addBatch();
                    groupLogs.remove(grp);
                }
                if (db.executeBatch().length > 0) {
                    isChanged = true;
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add batch group log error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Returns profiles for all users of the group, narrowed by a LIKE pattern when one is given.
     * Any user whose name equals action.getKey(), ignoring case, is moved to the front. After an
     * error the list is cleared, so callers get either the full result or nothing.
     */
    public final java.util.ArrayList searchUsers(UserSearch action) {
        UserProfile2 user = null;
        java.util.ArrayList userProfile = new java.util.ArrayList();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            StringBuffer query = new StringBuffer();
            query.append("select user_name,email,birth,location,sex,avatar,nick_name,personal_message,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face from users where chat_group_id=?");
            // The pattern is lowercased and used as given, so any wildcards must come from the
            // caller. An empty pattern adds no condition and returns every user in the group.
            if (action.getNamePattern().length() > 0) {
                query.append(" and user_name like ?");
            }
            db.prepare(query.toString());
            db.set(1, Long.parseLong(getServer().getGroupId()));
            if (action.getNamePattern().length() > 0) {
                db.set(2, action.getNamePattern().toLowerCase());
            }
            ResultSet rs = db.executeQuery();
            while (rs.next()) {
                String userName = rs.getString("user_name");
                String email;
                if ((email = rs.getString("email")) == null) {
                    email = "";
                }
                long birthdate = rs.getLong("birth");
                String location;
                if ((location = rs.getString("location")) == null) {
                    location = "";
                }
                int gender = rs.getInt("sex");
                String avatar;
                if ((avatar = rs.getString("avatar")) == null) {
                    avatar = "";
                }
                String nickname = rs.getString("nick_name");
                if (nickname == null) {
                    nickname = "";
                }
                String personalMessage = rs.getString("personal_message");
                if (personalMessage == null) {
                    personalMessage = "";
                }
                boolean hiddenTools = rs.getBoolean("msg_b");
                boolean isOnline = rs.getBoolean("msg_u");
                boolean isVisible = rs.getBoolean("msg_i");
                String remark = rs.getString("msg_color");
                int status = rs.getInt("msg_font_size");
                String msgFontFace = rs.getString("msg_font_face");
                user = new UserProfile2();
                user.setOwnerName(userName);
                user.setEmail(email);
                user.setBytesTransferred(birthdate);
                user.setLocation(location);
                user.setGender(gender);
                user.setAvatar(avatar);
                user.setNickname(nickname);
                user.setPersonalMessage(personalMessage);
                user.setHidden(hiddenTools);
                user.setOnline(isOnline);
                user.setVisible(isVisible);
                user.setRemark(remark);
                user.setLevel(status);
                user.setStatus(msgFontFace);
                // an exact match is put first
                if (user.getOwnerName().equalsIgnoreCase(action.getKey())) {
                    userProfile.add(0, user);
                } else {
                    userProfile.add(user);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "search user profile error: " + e, 2));
            userProfile.clear();
        } finally {
            db.close();
        }
        return userProfile;
    }

    /**
     * Always returns a MemberProfile for the session. setInitialized(true) is called only when a
     * users row was found, so callers can tell a loaded profile from a blank one.
     */
    public final MemberProfile getUserProfile(UserSession user) {
        MemberProfile userProfile = new MemberProfile(user);
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select email,birth,location,sex,avatar,nick_name,personal_message,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face from users where chat_group_id=? and user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, user.getName().toLowerCase());
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                String email;
                if ((email = rs.getString("email")) == null) {
                    email = "";
                }
                long birthdate = rs.getLong("birth");
                String location;
                if ((location = rs.getString("location")) == null) {
                    location = "";
                }
                int gender = rs.getInt("sex");
                String avatar;
                if ((avatar = rs.getString("avatar")) == null) {
                    avatar = "";
                }
                String nickname = rs.getString("nick_name");
                if (nickname == null) {
                    nickname = "";
                }
                String personalMessage = rs.getString("personal_message");
                if (personalMessage == null) {
                    personalMessage = "";
                }
                boolean hiddenTools = rs.getBoolean("msg_b");
                boolean isOnline = rs.getBoolean("msg_u");
                boolean isVisible = rs.getBoolean("msg_i");
                String remark = rs.getString("msg_color");
                int status = rs.getInt("msg_font_size");
                String msgFontFace = rs.getString("msg_font_face");
                userProfile.setEmail(email);
                userProfile.setBytesTransferred(birthdate);
                userProfile.setLocation(location);
                userProfile.setGender(gender);
                userProfile.setAvatar(avatar);
                userProfile.setNickname(nickname);
                userProfile.setPersonalMessage(personalMessage);
                userProfile.setHidden(hiddenTools);
                userProfile.setOnline(isOnline);
                userProfile.setVisible(isVisible);
                userProfile.setRemark(remark);
                userProfile.setLevel(status);
                userProfile.setStatus(msgFontFace);
                // The owner name is taken from the session as given, not from the lowercased value
                // used in the query.
                userProfile.setOwnerName(user.getName());
                userProfile.setInitialized(true);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get user profile error: " + e, 2));
            // After an error, a fresh profile replaces the half-filled one, so no partly copied
            // fields escape.
            userProfile = new MemberProfile(user);
        } finally {
            db.close();
        }
        return userProfile;
    }

    /**
     * Rewrites one user's profile columns, and the password when allowed. The parameter count
     * depends on the password bit. With mode 0 and a password, there are 16 parameters: password
     * at 1, email at 2, and so on up to group id at 15 and user name at 16. Without one, email
     * starts at 1 and user name ends at 15.
     */
    public final boolean updateUser(UserAccount userNamePassword, UserProfile2 userProfile) {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            int idx = 0, jdx;
            java.util.BitSet paramSet = new java.util.BitSet();
            StringBuffer query = new StringBuffer();
            query.append("update users set ");
            // the password is only updated in mode 0 and when one is given
            if (getServer().getMode() == 0) {
                if (userNamePassword.getPassword() != null && userNamePassword.getPassword().length() > 0) {
                    paramSet.set(0, true);
                    query.append("password=?,");
                }
            }
            query.append("email=?,birth=?,location=?,sex=?,avatar=?,nick_name=?,personal_message=?,msg_b=?,msg_u=?,msg_i=?,msg_color=?,msg_font_size=?,msg_font_face=? where chat_group_id=? and user_name=?");
            db.prepare(query.toString());
            // Position 1 is used directly because the password, when present, is always the first
            // SET item.
            if (paramSet.get(0)) {
                jdx = idx + 1;
                // The password is written exactly as supplied. authenticateUser later compares
                // this column with passwordHasher.hash of the login password.
                db.set(1, userNamePassword.getPassword());
                idx = jdx;
            }
            // jdx is the next free position and idx the last one used. Each pair of lines advances
            // both by one, so the bound order must match the column list above exactly.
            jdx = idx + 1;
            db.set(jdx, userProfile.getEmail());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getBytesTransferred());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getLocation());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getGender());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getAvatar());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getNickname());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getPersonalMessage());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.isHidden());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.isOnline());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.isVisible());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getRemark());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getLevel());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userProfile.getStatus());
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, Long.parseLong(getServer().getGroupId()));
            idx = jdx;
            jdx = idx + 1;
            db.set(jdx, userNamePassword.getUserName().toLowerCase());
            if (db.executeUpdate() > 0) {
                // setCount(0) runs only after a successful write, for example after a change of at
                // least one row.
                userProfile.setCount(0);
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update user error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Inserts a full users row with 16 positional parameters in the order of the column list. The
     * password is stored as given, and the user name is lowercased like every lookup key. On
     * success the profile's count is reset to 0.
     */
    public final boolean addUser(UserAccount userNamePassword, UserProfile2 userProfile) {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into users(chat_group_id,user_name,password,email,birth,location,sex,avatar,nick_name,personal_message,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userNamePassword.getUserName().toLowerCase());
            db.set(3, userNamePassword.getPassword());
            db.set(4, userProfile.getEmail());
            db.set(5, userProfile.getBytesTransferred());
            db.set(6, userProfile.getLocation());
            db.set(7, userProfile.getGender());
            db.set(8, userProfile.getAvatar());
            db.set(9, userProfile.getNickname());
            db.set(10, userProfile.getPersonalMessage());
            db.set(11, userProfile.isHidden());
            db.set(12, userProfile.isOnline());
            db.set(13, userProfile.isVisible());
            db.set(14, userProfile.getRemark());
            db.set(15, userProfile.getLevel());
            db.set(16, userProfile.getStatus());
            if (db.executeUpdate() > 0) {
                userProfile.setCount(0);
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add user error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Removes only the users row. Friend rows pointing at the user stay until deleteFriendByName
     * is called for the same name.
     */
    public final boolean deleteUser(String userName) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "delete from users where chat_group_id=? and user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userName.toLowerCase());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "del user error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Writes pending changes for every non-temporary friend in every folder, on one shared
     * statement. After each successful write the friend's status is set back to 0. The
     * ResultHolder sent to sender gets level 0 or 3 from isChanged.
     */
    public final void updateFriendList(Roster userFriend, ResponseParser sender) {
        boolean isChanged = false;
        ResultHolder response = new ResultHolder();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            FriendFolder[] folder = userFriend.getFolders();
            FriendFolder f;
            Friend[] friend;
            Friend fr;
            for (int i = 0; i < folder.length; i++) {
                f = folder[i];
                friend = f.getFriends();
                for (int j = 0; j < friend.length; j++) {
                    // TemporaryFriend entries are never written to friend_list.
                    if (!((fr = friend[j]) instanceof TemporaryFriend)) {
                        // 1: added, 2: changed, 3: removed
                        switch (fr.getStatus()) {
                            case 1:
                                // isChanged is overwritten by each pending friend. The final level
                                // therefore reflects the last friend that had status 1, 2 or 3,
                                // and it is 3 when no friend had a pending status.
                                if (isChanged = insertFriend(userFriend.getLabel(), f, fr, db)) {
                                    fr.setStatus(0);
                                }
                                break;
                            case 2:
                                if (isChanged = updateFriend(userFriend.getLabel(), f, fr, db)) {
                                    fr.setStatus(0);
                                }
                                break;
                            case 3:
                                if (isChanged = deleteFriend(userFriend.getLabel(), fr, db)) {
                                    fr.setStatus(0);
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            isChanged = false;
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update friend list error: " + e, 2));
        } finally {
            db.close();
        }
        response.setLevel((isChanged) ? 0 : 3);
        sender.handleResponse(response);
    }

    /**
     * Stores offline messages in one batch after making sure every distinct non-empty recipient
     * has a row in wm_offline_message_index. For each StreamInfo, the type goes to to_user_name,
     * the name to from_user_name, the end time to date_time, the state to message_type, and the
     * owner's toString() to message.
     */
    public final boolean addOfflineMessages(StreamInfo... streamInfo) {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        ArrayList userNames = new ArrayList();
        String msgType;
        try {
            for (int i = 0; i < streamInfo.length; i++) {
                StreamInfo msg = streamInfo[i];
                // Duplicates are removed with a list scan, so each recipient's index is checked
                // only once per call.
                if (!userNames.contains(msg.getType())) {
                    userNames.add(msg.getType());
                }
            }
            java.util.Iterator it = userNames.iterator();
            while (it.hasNext()) {
                // Null or empty recipients get no index row. If the check or the insert fails, it
                // is logged and the messages are still stored.
                if ((msgType = (String) it.next()) != null && msgType.length() > 0 && !hasOfflineMessageIndex(db, msgType)) {
                    addOfflineMessageIndex(db, msgType);
                }
            }
            String query = "insert into offline_message(chat_group_id,date_time,from_user_name,to_user_name,message_type,message) values(?,?,?,?,?,?)";
            // The shared statement is prepared for the insert only after all index queries have
            // used it, because each helper re-prepares the same DbStatement.
            db.prepare(query);
            for (int i = 0; i < streamInfo.length; i++) {
                StreamInfo msg = streamInfo[i];
                db.set(1, Long.parseLong(getServer().getGroupId()));
                db.set(2, msg.getEndTime());
                db.set(3, msg.getName());
                db.set(4, msg.getType());
                db.set(5, msg.getState());
                db.set(6, msg.getOwner().toString());
                db.addBatch();
            }
            if (db.executeBatch().length > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add offline message error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Deletes offline messages that match the filter. When the filter names a recipient, the
     * delete runs only if that recipient has an index row. After a successful delete, the index
     * row is dropped once no messages remain for that recipient. It returns true only when at
     * least one message was deleted.
     */
    public final boolean deleteOfflineMessages(OfflineMessageFilter filter) {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            // A recipient without an index row is treated as having nothing stored, so the delete
            // is skipped and the result is false.
            if (filter.getToUserName() == null || filter.getToUserName().length() == 0 || hasOfflineMessageIndex(db, filter.getToUserName())) {
                java.util.BitSet paramSet = new java.util.BitSet();
                StringBuffer query = new StringBuffer();
                query.append("delete from offline_message where chat_group_id=?");
                appendOfflineMessageFilter(query, paramSet, filter);
                db.prepare(query.toString());
                db.set(1, Long.parseLong(getServer().getGroupId()));
                // The filter parameters start after position 1, which holds chat_group_id.
                // appendOfflineMessageFilter must run first, because it sets the bits this call
                // reads.
                bindOfflineMessageFilter(db, 1, paramSet, filter);
                if (db.executeUpdate() > 0) {
                    deleteOfflineMessageIndex(db, filter.getToUserName());
                    isChanged = true;
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete offline message error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Returns matching offline messages, built with the same filter helpers as
     * deleteOfflineMessages and the same index check for a named recipient. Any error clears the
     * list, so the result is either complete or empty.
     */
    public final CopyOnWriteArrayList getOfflineMessages(OfflineMessageFilter filter) {
        CopyOnWriteArrayList msgs = new CopyOnWriteArrayList();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            if (filter.getToUserName() == null || filter.getToUserName().length() == 0 || hasOfflineMessageIndex(db, filter.getToUserName())) {
                StringBuffer query = new StringBuffer();
                java.util.BitSet paramSet = new java.util.BitSet();
                query.append("select offline_message_id,chat_group_id,date_time,from_user_name,to_user_name,message_type,message from offline_message where chat_group_id=?");
                appendOfflineMessageFilter(query, paramSet, filter);
                db.prepare(query.toString());
                db.set(1, Long.parseLong(getServer().getGroupId()));
                bindOfflineMessageFilter(db, 1, paramSet, filter);
                ResultSet rs = db.executeQuery();
                long offlineMessageId;
                String chatGroupId;
                long dateTime;
                String fromUserName;
                String toUserName;
                int messageType;
                Message message;
                StoredOfflineMessage msg;
                while (rs.next()) {
                    offlineMessageId = rs.getLong("offline_message_id");
                    chatGroupId = String.valueOf(rs.getLong("chat_group_id"));
                    dateTime = rs.getLong("date_time");
                    fromUserName = rs.getString("from_user_name");
                    toUserName = rs.getString("to_user_name");
                    messageType = rs.getInt("message_type");
                    message = null;
                    byte[] data;
                    // An empty message column leaves message null. A NULL column makes readBytes
                    // return null, and the length check then throws into the catch.
                    if ((data = readBytes(rs, "message")).length > 0) {
                        message = AppContext.getInstance().getXmlDecoder().decode(data);
                    }
                    // The two 0 arguments are fixed values passed for every message, next to the
                    // from and to user names.
                    msg = new StoredOfflineMessage(offlineMessageId, chatGroupId, dateTime, fromUserName, 0, toUserName, 0, messageType, message);
                    msgs.add(msg);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get offline message list error: " + e, 2));
            msgs.clear();
        } finally {
            db.close();
        }
        return msgs;
    }

    /**
     * Joins the group's license columns into one semicolon-separated string. For example, user a,
     * email b, domain c, date 100, duration 30 and key K give "a;b;c;100;30;K". With no row or
     * after an error it returns an empty string. A NULL text column is appended as "null".
     */
    public final String getGroupLicense() {
        StringBuffer keyBuf = new StringBuffer();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select user_name,email,domain,register_date,duration,license_key from wm_group_license where chat_group_id=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                String userName = rs.getString("user_name");
                String email = rs.getString("email");
                String domain = rs.getString("domain");
                long registerDate = rs.getLong("register_date");
                long duration = rs.getLong("duration");
                String key = rs.getString("license_key");
                keyBuf.append(userName).append(";").append(email).append(";").append(domain).append(";").append(registerDate).append(";").append(duration).append(";").append(key);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get group license error: " + e, 2));
            keyBuf = new StringBuffer();
        } finally {
            db.close();
        }
        return keyBuf.toString();
    }

    /**
     * Deletes group_log rows for this group, bounded above by state.getLastActivity() when that
     * value is positive. For example, 1000 gives "... where chat_group_id=? and date_time<=?" with
     * 1=group and 2=1000. A value of 0 deletes every group_log row of the group. It returns false
     * when nothing was deleted.
     */
    public final boolean deleteGroupLogs(TimedValue state) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            int idx = 0;
            java.util.BitSet paramSet = new java.util.BitSet();
            StringBuffer query = new StringBuffer();
            query.append("delete from group_log where chat_group_id=?");
            // the start time filter is never applied
            if (0L > 0L) {
                paramSet.set(0, true);
                query.append(" and date_time>=?");
            }
            if (state.getLastActivity() > 0) {
                paramSet.set(1, true);
                query.append(" and date_time<=?");
            }
            db.prepare(query.toString());
            // The group id always takes position 1. Optional bounds follow through the same
            // idx/jdx stepping used in updateUser.
            int jdx = idx + 1;
            db.set(jdx, Long.parseLong(getServer().getGroupId()));
            idx = jdx;
            if (paramSet.get(0)) {
                jdx = idx + 1;
                db.set(2, 0L);
                idx = jdx;
            }
            if (paramSet.get(1)) {
                jdx = idx + 1;
                db.set(jdx, state.getLastActivity());
                idx = jdx;
            }
            if (paramSet.get(2)) {
                jdx = idx + 1;
                db.set(jdx, null);
                idx = jdx;
            }
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete group log error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Same scheme as deleteGroupLogs, applied to wm_message_log with timeCriteria.getTime() as the
     * upper bound. A non-positive time removes the group's whole message log.
     */
    public final boolean deleteMessageLogs(TimestampHolder timeCriteria) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            int idx = 0;
            java.util.BitSet paramSet = new java.util.BitSet();
            StringBuffer query = new StringBuffer();
            query.append("delete from wm_message_log where chat_group_id=?");
            // the start time filter is never applied
            if (0L > 0L) {
                paramSet.set(0, true);
                query.append(" and date_time>=?");
            }
            if (timeCriteria.getTime() > 0) {
                paramSet.set(1, true);
                query.append(" and date_time<=?");
            }
            db.prepare(query.toString());
            int jdx = idx + 1;
            db.set(jdx, Long.parseLong(getServer().getGroupId()));
            idx = jdx;
            if (paramSet.get(0)) {
                jdx = idx + 1;
                db.set(2, 0L);
                idx = jdx;
            }
            if (paramSet.get(1)) {
                jdx = idx + 1;
                db.set(jdx, timeCriteria.getTime());
                idx = jdx;
            }
            if (paramSet.get(2)) {
                jdx = idx + 1;
                db.set(jdx, null);
                idx = jdx;
            }
            if (paramSet.get(3)) {
                jdx = idx + 1;
                db.set(jdx, null);
                idx = jdx;
            }
            if (paramSet.get(4)) {
                jdx = idx + 1;
                db.set(jdx, null);
                idx = jdx;
            }
            if (paramSet.get(5)) {
                jdx = idx + 1;
                db.set(jdx, null);
                idx = jdx;
            }
            if (paramSet.get(6)) {
                jdx = idx + 1;
                db.set(jdx, null);
                idx = jdx;
            }
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete message log error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Applies pending block-list changes on one shared statement: status 1 inserts a block_list
     * row and status 3 deletes it. Successful deletes also drop the entry from blockList, through
     * the key from BlockListOperations.keyOf. As in updateFriendList, the result reflects the last
     * entry that had status 1 or 3.
     */
    public final boolean updateBlockedUsers(UserBlockList blockList) {
        boolean isChanged = false;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            // The listeners are copied into an array first, so removing entries from blockList
            // inside the loop does not disturb the iteration.
            BanListEntry[] user = (BanListEntry[]) blockList.getListeners().values().toArray(new BanListEntry[0]);
            BanListEntry bu;
            for (int i = 0; i < user.length; i++) {
                // NoopHandler entries are skipped and never reach block_list.
                if (!((bu = user[i]) instanceof NoopHandler)) {
                    // 1: added, 3: removed
                    switch (bu.getStatus()) {
                        case 1:
                            if (isChanged = insertBlockedUser(blockList.getKey(), bu, db)) {
                                bu.setStatus(0);
                            }
                            break;
                        case 3:
                            if (isChanged = deleteBlockedUser(blockList.getKey(), bu, db)) {
                                bu.setStatus(0);
                                blockList.removeListener(BlockListOperations.keyOf(bu));
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            isChanged = false;
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update block user list error: " + e, 2));
        } finally {
            db.close();
        }
        return isChanged;
    }

    /**
     * Lists the users that userName has blocked, as BanListEntry objects carrying only the name
     * and the start time. After an error the list is cleared rather than returned partially.
     */
    public final java.util.ArrayList getBlockedUsers(String userName) {
        java.util.ArrayList userList = new java.util.ArrayList();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select blocked_user_name,start_time from block_list where chat_group_id=? and user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, userName.toLowerCase());
            ResultSet rs = db.executeQuery();
            while (rs.next()) {
                String blockedUserName = rs.getString("blocked_user_name");
                long startTime = rs.getLong("start_time");
                BanListEntry blockedUser = new BanListEntry();
                blockedUser.setUsername(blockedUserName);
                blockedUser.setCreateTime(startTime);
                userList.add(blockedUser);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get block users error: " + e, 2));
            userList.clear();
        } finally {
            db.close();
        }
        return userList;
    }

    /**
     * Loads the group's rooms into a map keyed by room_id as a string. If the room table does not
     * exist, it returns an empty map without querying. One failing row, such as a nameless room,
     * clears the whole map.
     */
    public final ConcurrentHashMap getRooms() {
        ConcurrentHashMap roomSet = new ConcurrentHashMap();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            if (db.tableExists("room")) {
                String query = "select room_id,name,max_user,des,owner,speaker,password,member_only,enable,show_type,sequence,user_numbers from room where chat_group_id=? order by sequence";
                db.prepare(query);
                db.set(1, Long.parseLong(getServer().getGroupId()));
                ResultSet rs = db.executeQuery();
                while (rs.next()) {
                    // room_id becomes the session id and the map key, so rooms with equal ids
                    // overwrite each other.
                    String sessionId = String.valueOf(rs.getLong("room_id"));
                    String userName;
                    // a room without a name makes the whole list fail
                    if ((userName = rs.getString("name")) == null) {
                        throw new Exception();
                    }
                    int maxUser = rs.getInt("max_user");
                    String remoteAddress;
                    if ((remoteAddress = rs.getString("des")) == null) {
                        remoteAddress = "";
                    }
                    rs.getString("owner");
                    rs.getString("speaker");
                    String userAgent;
                    if ((userAgent = rs.getString("password")) == null) {
                        userAgent = "";
                    }
                    boolean isActive = rs.getBoolean("enable");
                    boolean isClosed = rs.getBoolean("member_only");
                    int errorCount = rs.getInt("show_type");
                    // The sequence value is copied to each record's timestamp. That is the only
                    // place the SQL ordering survives, because a ConcurrentHashMap keeps no
                    // insertion order.
                    long timestamp = rs.getLong("sequence");
                    RoomRecord record = new RoomRecord(getServer());
                    record.setSessionId(sessionId);
                    record.setUserName(userName);
                    record.setRemoteAddress(remoteAddress);
                    record.setMaxRequests(maxUser);
                    record.setUserAgent(userAgent);
                    record.setActive(isActive);
                    record.setErrorCount(errorCount);
                    record.setClosed(isClosed);
                    record.setTimestamp(timestamp);
                    roomSet.put(record.getSessionId(), record);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get room list error: " + e, 2));
            roomSet.clear();
        } finally {
            db.close();
        }
        return roomSet;
    }

    /**
     * Reads the configuration row with database_type 3. Like the other get*DbConfig methods, it
     * returns null when the row is missing or empty, or after a logged error, and it closes its
     * statement in finally.
     */
    @Override
    public final Message getCommonDbConfig() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return loadConfiguration(db, 3);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get common db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Same as getCommonDbConfig, with database_type 1.
     */
    @Override
    public final Message getMysqlDbConfig() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return loadConfiguration(db, 1);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get mysql db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Same as getCommonDbConfig, with database_type 5.
     */
    @Override
    public final Message getOdbcDbConfig() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return loadConfiguration(db, 5);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get odbc db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Same as getCommonDbConfig, with database_type 2.
     */
    @Override
    public final Message getOracleDbConfig() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return loadConfiguration(db, 2);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get oracle db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Same as getCommonDbConfig, with database_type 6.
     */
    @Override
    public final Message getHsqldbDbConfig() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return loadConfiguration(db, 6);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get hsqldb db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Same as getCommonDbConfig, with database_type 7.
     */
    @Override
    public final Message getDerbyDbConfig() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return loadConfiguration(db, 7);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get derby db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Overwrites the configuration row with database_type 3 through saveConfiguration. It returns
     * false if no row exists, since nothing is inserted, or if the update fails.
     */
    @Override
    public final boolean updateCommonDbConfig(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return saveConfiguration(db, serverConfiguration, 3);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update common db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Same as updateCommonDbConfig, with database_type 6.
     */
    @Override
    public final boolean updateHsqldbDbConfig(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return saveConfiguration(db, serverConfiguration, 6);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update hsqldb db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Same as updateCommonDbConfig, with database_type 1.
     */
    @Override
    public final boolean updateMysqlDbConfig(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return saveConfiguration(db, serverConfiguration, 1);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update mysql db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Same as updateCommonDbConfig, with database_type 5. The log text is shared with
     * updateMysqlDbConfig.
     */
    @Override
    public final boolean updateOdbcDbConfig(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return saveConfiguration(db, serverConfiguration, 5);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update mysql db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Same as updateCommonDbConfig, with database_type 2.
     */
    @Override
    public final boolean updateOracleDbConfig(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return saveConfiguration(db, serverConfiguration, 2);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update oracle db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Same as updateCommonDbConfig, with database_type 7.
     */
    @Override
    public final boolean updateDerbyDbConfig(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            return saveConfiguration(db, serverConfiguration, 7);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update derby db configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Reads every group_ban_list row of the group into BanListEntry objects. Columns map onto
     * setters by position: nick_name to setEmail, duration to setLastActiveTime, reason to
     * setNickname, operator to setRole and operator_ip to setToken. addBanUser writes them back
     * with the same mapping.
     */
    public final java.util.ArrayList getBanList() {
        java.util.ArrayList bannedUsers = new java.util.ArrayList();
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select user_name,nick_name,user_ip,uuid,start_time,duration,reason,operator,operator_ip from group_ban_list where chat_group_id=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            ResultSet rs = db.executeQuery();
            while (rs.next()) {
                String userName = rs.getString("user_name");
                String email = rs.getString("nick_name");
                String userIp = rs.getString("user_ip");
                String sessionId = rs.getString("uuid");
                long startTime = rs.getLong("start_time");
                long duration = rs.getLong("duration");
                String nickname = rs.getString("reason");
                String role = rs.getString("operator");
                String token = rs.getString("operator_ip");
                BanListEntry bannedUser = new BanListEntry();
                bannedUser.setUsername(userName);
                bannedUser.setEmail(email);
                bannedUser.setUserIp(userIp);
                bannedUser.setSessionId(sessionId);
                bannedUser.setCreateTime(startTime);
                bannedUser.setLastActiveTime(duration);
                bannedUser.setNickname(nickname);
                bannedUser.setRole(role);
                bannedUser.setToken(token);
                bannedUsers.add(bannedUser);
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get ban list error: " + e, 2));
            bannedUsers.clear();
        } finally {
            db.close();
        }
        return bannedUsers;
    }

    /**
     * Inserts one ban row using the column mapping of getBanList in reverse. It returns false when
     * the insert fails.
     */
    public final boolean addBanUser(BanListEntry user) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into group_ban_list(chat_group_id,user_name,nick_name,user_ip,uuid,start_time,duration,reason,operator,operator_ip) values(?,?,?,?,?,?,?,?,?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            // Username, email and role are lowercased. If any of them is null, the insert throws
            // and the method reports false.
            db.set(2, user.getUsername().toLowerCase());
            db.set(3, user.getEmail().toLowerCase());
            db.set(4, user.getUserIp());
            db.set(5, user.getSessionId());
            db.set(6, user.getCreateTime());
            db.set(7, user.getLastActiveTime());
            db.set(8, user.getNickname());
            db.set(9, user.getRole().toLowerCase());
            db.set(10, user.getToken());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add ban user error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Clears the whole ban list of the group. It returns false when the list was already empty.
     */
    public final boolean deleteAllBanUsers() {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "delete from group_ban_list where chat_group_id=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delte all ban user error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Removes a ban only when name, IP and session id all match. The name is lowercased, while IP
     * and session id are compared as stored.
     */
    public final boolean deleteBanUser(BanListEntry user) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "delete from group_ban_list where chat_group_id=? and user_name=? and user_ip=? and uuid=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, user.getUsername().toLowerCase());
            db.set(3, user.getUserIp());
            db.set(4, user.getSessionId());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delte ban user error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Inserts the group's counter row for this server, keyed by the server id from
     * ServerBootstrap2's connection settings plus the group id. The seven counters fill the
     * remaining columns in the listed order.
     */
    public final boolean addClientStat(StatCounters activeDecorators) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into wm_client_stat(server_id,chat_group_id,login_numbers,admin_panel_numbers,exe_friend_list_numbers,web_friend_list_numbers,facebook_style_web_chat_bar_numbers,web_invitation_numbers,chat_window_numbers) values(?,?,?,?,?,?,?,?,?)";
            db.prepare(query);
            db.set(1, ServerBootstrap2.getConnectionSettings().getServerId());
            db.set(2, Long.parseLong(getServer().getGroupId()));
            db.set(3, activeDecorators.getRequestCount());
            db.set(4, activeDecorators.getErrorCount());
            db.set(5, activeDecorators.getSessionCount());
            db.set(6, activeDecorators.getByteCount());
            db.set(7, activeDecorators.getRetryCount());
            db.set(8, activeDecorators.getTimeoutCount());
            db.set(9, activeDecorators.getPeakCount());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add client stat error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Overwrites the seven counters of the row for this server and group. It returns false when no
     * such row exists, so addClientStat is the way to create it.
     */
    public final boolean updateClientStat(StatCounters activeDecorators) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "update wm_client_stat set login_numbers=?,admin_panel_numbers=?,exe_friend_list_numbers=?,web_friend_list_numbers=?,facebook_style_web_chat_bar_numbers=?,web_invitation_numbers=?,chat_window_numbers=? where server_id=? and chat_group_id=?";
            db.prepare(query);
            db.set(1, activeDecorators.getRequestCount());
            db.set(2, activeDecorators.getErrorCount());
            db.set(3, activeDecorators.getSessionCount());
            db.set(4, activeDecorators.getByteCount());
            db.set(5, activeDecorators.getRetryCount());
            db.set(6, activeDecorators.getTimeoutCount());
            db.set(7, activeDecorators.getPeakCount());
            db.set(8, ServerBootstrap2.getConnectionSettings().getServerId());
            db.set(9, Long.parseLong(getServer().getGroupId()));
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update client stat error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Inserts the group's client XML as text. It returns false when the insert fails, for example
     * when the database rejects a second row for the group.
     */
    @Override
    public final boolean addClientConfiguration(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into wm_client_configuration(chat_group_id,xml_data) values(?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, serverConfiguration.toString());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add client configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Overwrites the stored client XML. It returns false when the group has no row yet.
     */
    @Override
    public final boolean updateClientConfiguration(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "update wm_client_configuration set xml_data=? where chat_group_id=?";
            db.prepare(query);
            db.set(1, serverConfiguration.toString());
            db.set(2, Long.parseLong(getServer().getGroupId()));
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update client configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Returns the decoded client XML. It returns null when there is no row, the column is empty or
     * NULL, or an error occurred.
     */
    @Override
    public final Message getClientConfiguration() {
        byte[] data;
        Message serverConfiguration = null;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select xml_data from wm_client_configuration where chat_group_id=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                if ((data = readBytes(rs, "xml_data")).length > 0) {
                    serverConfiguration = AppContext.getInstance().getXmlDecoder().decode(data);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get client configuration error: " + e, 2));
            return null;
        } finally {
            db.close();
        }
        return serverConfiguration;
    }

    /**
     * Inserts the XML for one named color entry of the group, stored as toString() text.
     */
    @Override
    public final boolean addColorConfiguration(String colorName, Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into wm_color_configuration(chat_group_id,color_name,xml_data) values(?,?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, colorName);
            db.set(3, serverConfiguration.toString());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add color configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Inserts the group's server XML. updateServerConfiguration only works once this row exists.
     */
    @Override
    public final boolean addServerConfiguration(Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into wm_server_configuration(chat_group_id,xml_data) values(?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, serverConfiguration.toString());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add server configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Overwrites the XML of the named color entry. It returns false when that name has no row for
     * the group.
     */
    @Override
    public final boolean updateColorConfiguration(String colorName, Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "update wm_color_configuration set xml_data=? where chat_group_id=? and color_name=?";
            db.prepare(query);
            db.set(1, serverConfiguration.toString());
            db.set(2, Long.parseLong(getServer().getGroupId()));
            db.set(3, colorName);
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update color configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Returns the decoded XML for the named color entry, or null when it is missing, empty or
     * unreadable.
     */
    @Override
    public final Message getColorConfiguration(String colorName) {
        byte[] data;
        Message serverConfiguration = null;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select xml_data from wm_color_configuration where chat_group_id=? and color_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, colorName);
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                if ((data = readBytes(rs, "xml_data")).length > 0) {
                    serverConfiguration = AppContext.getInstance().getXmlDecoder().decode(data);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get color configuration error: " + e, 2));
            return null;
        } finally {
            db.close();
        }
        return serverConfiguration;
    }

    /**
     * Inserts the XML for one named language entry of the group.
     */
    @Override
    public final boolean addLanguageConfiguration(String languageName, Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "insert into wm_language_configuration(chat_group_id,language_name,xml_data) values(?,?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, languageName);
            db.set(3, serverConfiguration.toString());
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add language configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Overwrites the named language entry's XML. It returns false when no row matched.
     */
    @Override
    public final boolean updateLanguageConfiguration(String languageName, Message serverConfiguration) {
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "update wm_language_configuration set xml_data=? where chat_group_id=? and language_name=?";
            db.prepare(query);
            db.set(1, serverConfiguration.toString());
            db.set(2, Long.parseLong(getServer().getGroupId()));
            db.set(3, languageName);
            if (db.executeUpdate() > 0) {
                return true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "update language configuration error: " + e, 2));
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Returns the decoded XML for the named language entry, or null when it is missing, empty or
     * unreadable.
     */
    @Override
    public final Message getLanguageConfiguration(String languageName) {
        byte[] data;
        Message serverConfiguration = null;
        DbStatement db = new DbStatement(connectionFactory);
        try {
            String query = "select xml_data from wm_language_configuration where chat_group_id=? and language_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, languageName);
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                if ((data = readBytes(rs, "xml_data")).length > 0) {
                    serverConfiguration = AppContext.getInstance().getXmlDecoder().decode(data);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get language configuration error: " + e, 2));
            return null;
        } finally {
            db.close();
        }
        return serverConfiguration;
    }

    /**
     * Adds the recipient to wm_offline_message_index on the caller's statement. The name is stored
     * exactly as passed, without lowercasing. Errors are logged and returned as false.
     */
    private boolean addOfflineMessageIndex(DbStatement db, String toUserName) {
        boolean isChanged = false;
        try {
            String query = "insert into wm_offline_message_index(chat_group_id,user_name) values(?,?)";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, toUserName);
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "add offline message index error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * Runs on the caller's statement after messages were deleted. The group id and the user name
     * are each bound twice, for the outer delete and for the count subquery. A failure is logged
     * and leaves the index row in place.
     */
    private boolean deleteOfflineMessageIndex(DbStatement db, String toUserName) {
        boolean isChanged = false;
        try {
            // the index entry is only removed once no offline message is left for the user
            String query = "delete from wm_offline_message_index where chat_group_id=? and user_name=? and (select count(*) from offline_message where chat_group_id=? and to_user_name=?)=0";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, toUserName);
            db.set(3, Long.parseLong(getServer().getGroupId()));
            db.set(4, toUserName);
            if (db.executeUpdate() > 0) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "delete offline message index error: " + e, 2));
        }
        return isChanged;
    }

    /**
     * True only when an index row exists for this exact user name in the group. A query error is
     * logged and reads as false, which makes addOfflineMessages insert a new index row and makes
     * the offline-message read and delete paths skip the recipient.
     */
    private boolean hasOfflineMessageIndex(DbStatement db, String toUserName) {
        boolean isChanged = false;
        try {
            String query = "select user_name from wm_offline_message_index where chat_group_id=? and user_name=?";
            db.prepare(query);
            db.set(1, Long.parseLong(getServer().getGroupId()));
            db.set(2, toUserName);
            ResultSet rs = db.executeQuery();
            if (rs.next()) {
                isChanged = true;
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "contains offline message index error: " + e, 2));
        }
        return isChanged;
    }
}
