package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Per-group state: members, admins, bans, private-chat lists, sessions and services. Name keys are
 * case-folded, lower case for members, private chats, sessions, loggers and short names, and upper
 * case for admins and banned names, so every lookup must fold the same way.
 */
public final class ChatGroup {
    private int connectionLimit = 0;
    private boolean enabled = true;
    private int maxNameLength = 32;
    private int maxMessageLength = 32;
    private int mode;
    private String loginUrlTemplate;
    private String welcomeMessage = "";

    private int timeout = 10000;
    private String groupId = "1";
    private String groupName = "";
    private String encoding = "UTF-8";
    private String footer = "";

    private boolean autoJoin = true;
    private boolean moderated = false;
    private boolean readOnly = false;

    private ServerConfigLoader configStore;
    private final ServerSettings messageLogConfig = new ServerSettings();
    private final SessionSettings groupLogConfig = new SessionSettings();

    private final ConcurrentHashMap adminUsers = new ConcurrentHashMap();
    private final CopyOnWriteArrayList bannedNames = new CopyOnWriteArrayList();
    private final ConcurrentHashMap members = new ConcurrentHashMap();

    private final ConcurrentHashMap privateChats = new ConcurrentHashMap();

    private SettingsHolder timer;
    private GroupStoreRouter storeRouter;
    private SessionRegistry sessionRegistry;
    private DateFormatter dateFormatter;

    private FileTransferSettings policy = new FileTransferSettings();

    private org.apache.log4j.Logger logger = null;

    private ConcurrentHashMap sessions = new ConcurrentHashMap();
    private final Object lock = new Object();

    private ZipTemplates settings = null;

    private SessionFlags audioVideoFlags = new SessionFlags();

    private ConcurrentHashMap messageLoggers = new ConcurrentHashMap();

    private ConcurrentHashMap shortNames = new ConcurrentHashMap();

    private final CacheCleaner cacheCleaner;

    private final PredefinedFriendList predefinedFriends;

    private final ConcurrentHashMap listeners = new ConcurrentHashMap();
    private TextValue flashChatSettings = new TextValue();
    private ConcurrentHashMap pairs = new ConcurrentHashMap();

    private IntegratedUserData integratedUserData = new IntegratedUserData();
    private StatCounters clientStats = new StatCounters();
    private WildcardFilter wordFilter = new WildcardFilter();

    private GroupBanList banList;

    private final ChatBroadcaster chatRouter;

    private final CommandLogger historyLog;

    private final RemoteAccessControl queryApiAccess = new RemoteAccessControl();

    private final RemoteAccessControl pushApiAccess = new RemoteAccessControl();

    public long lastActivity;

    private ClientConfigLoader clientConfigLoader;

    private ThemeColors themeColors;

    private LanguageManager languageManager;

    private final Object sendLock = new Object();

    private final ConnectionRegistry connectionRegistry = new ConnectionRegistry();

    private int floodCount = 0;

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. isBlankName turns each listed character reference into a
     * plain space before trimming.
     */
    private final Pattern whitespacePattern = Pattern.compile("(&#8194;|&#8195;|&#8201;|&#8204;|&#8205;|&#8206;|&#8207;)", 2);

    public ChatGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.mode = 0;
        this.loginUrlTemplate = "";
        this.storeRouter = new GroupStoreRouter(this);
        this.configStore = new ServerConfigLoader(this.storeRouter);
        this.clientConfigLoader = new ClientConfigLoader(this.storeRouter);
        this.themeColors = new ThemeColors(this.storeRouter);
        this.languageManager = new LanguageManager(this.storeRouter);
        this.sessionRegistry = new SessionRegistry();
        this.timer = new SettingsHolder();
        this.cacheCleaner = new CacheCleaner(this);
        this.predefinedFriends = new PredefinedFriendList();
        this.banList = new GroupBanList(this);
        this.chatRouter = new ChatBroadcaster(this);
        this.historyLog = new CommandLogger();
    }

    public final Message getPrivateChat(String userId) {
        return (Message) this.privateChats.get(userId.toLowerCase());
    }

    public final void clearPrivateChats() {
        this.privateChats.clear();
    }

    public final String getWelcomeMessage() {
        return this.welcomeMessage;
    }

    public final void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public final int getConnectionLimit() {
        return this.connectionLimit;
    }

    public final void setConnectionLimit(int connectionLimit) {
        this.connectionLimit = connectionLimit;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getMaxNameLength() {
        return this.maxNameLength;
    }

    public final void setMaxNameLength(int maxNameLength) {
        this.maxNameLength = maxNameLength;
    }

    public final int getMaxMessageLength() {
        return this.maxMessageLength;
    }

    public final void setMaxMessageLength(int maxMessageLength) {
        this.maxMessageLength = maxMessageLength;
    }

    public final String getLoginUrlTemplate() {
        return this.loginUrlTemplate;
    }

    public final void setLoginUrlTemplate(String loginUrlTemplate) {
        this.loginUrlTemplate = loginUrlTemplate;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A name already present (ignoring case) is logged and the first credential is kept.
     */
    public final void addAdminUser(Credential adminUser) {
        String userName = adminUser.getName().toUpperCase();
        if (!this.adminUsers.containsKey(userName)) {
            this.adminUsers.put(userName, adminUser);
        } else {
            logEvent(new StringBuilder().append("Group ").append(this.groupName).append(" add admin user failed : ").append(userName).append(" is already admin user").toString());
        }
    }

    public final boolean isAdminUser(String userName) {
        return this.adminUsers.containsKey(userName.toUpperCase());
    }

    public final Credential removeAdminUser(String userName) {
        return (Credential) this.adminUsers.remove(userName.toUpperCase());
    }

    public final Credential getAdminUser(String userName) {
        return (Credential) this.adminUsers.get(userName.toUpperCase());
    }

    public final Credential[] getAdminUsers() {
        return (Credential[]) this.adminUsers.values().toArray(new Credential[0]);
    }

    public final int getAdminCount() {
        return this.adminUsers.size();
    }

    public final void clearAdminUsers() {
        this.adminUsers.clear();
    }

    /**
     * The list keeps duplicates, and removeBannedName drops one occurrence only, so a name added
     * twice stays banned after one removal.
     */
    public final void addBannedName(String bannedName) {
        this.bannedNames.add(bannedName.toUpperCase());
    }

    /**
     * True once this IP already holds connectionLimit connections. With a limit of 3 and 3
     * existing, the answer is true. A limit of 0 or below means no limit, and exempt IPs are never
     * limited. Counting stops at the limit.
     */
    public final boolean isOverConnectionLimit(String ip) {
        if (this.connectionLimit <= 0) {
            return false;
        }

        if (ServerBootstrap2.isNoMaxConnectionsIp(ip)) {
            return false;
        }

        int total = 0;
        boolean shouldReturn = false;

        MainConnection[] connections = this.connectionRegistry.getAllConnections();
        int i = 0;
        while (i < connections.length) {
            if (ip.equals(connections[i].getDescription())) {
                total++;
                if (total >= this.connectionLimit) {
                    shouldReturn = true;
                    break;
                }
            }
            i++;
        }

        return shouldReturn;
    }

    public final String getGroupName() {
        return this.groupName;
    }

    public final boolean isBannedName(String userName) {
        return this.bannedNames.contains(userName.toUpperCase());
    }

    public final void removeBannedName(String userName) {
        this.bannedNames.remove(userName.toUpperCase());
    }

    /**
     * Does nothing for a null recipient. Under the recipient's lock it refreshes the speaker's
     * timestamp in the recipient's list (matched ignoring case) or appends the speaker. The
     * recipient is then always sent a PM holding only the speaker.
     */
    public final void storePrivateMessage(UserSession speaker, UserSession recipient) {
        long nowMillis;
        long now;
        if (recipient != null) {
            nowMillis = System.currentTimeMillis();
            // Timestamps in the private-chat lists are whole seconds, not milliseconds.
            now = nowMillis / 1000L;
            synchronized (recipient.getLock()) {
                boolean found = false;

                Message privateChats = getPrivateChat(recipient.getName());
                if (privateChats == null) {
                    privateChats = new Message("PM");
                    String cRec = recipient.getName();
                    Message cPrivateChats = privateChats;
                    String cRecipientName = cRec;
                    this.privateChats.put(cRecipientName.toLowerCase(), cPrivateChats);
                }

                for (Message user : (List<Message>) privateChats.getChildren()) {
                    Message u = user;
                    String name = u.getParam("n").getContent();
                    if (name.equalsIgnoreCase(speaker.getName())) {
                        found = true;
                        u.putParam("t", String.valueOf(now));
                        break;
                    }
                }

                if (!found) {
                    privateChats.addChild(speaker.toXmlElement());
                }

                Message getPrivateChats = new Message("PM");
                getPrivateChats.addChild(speaker.toXmlElement());
                recipient.writeEntries(getPrivateChats);
            }
        }
    }

    /**
     * The initiator's lock is held only while the list changes. The CW notice goes out only when
     * the initiator is online and an entry was actually removed.
     */
    public final void removeFromMemberList(String participantName, String initiatorName) {
        UserSession initiator = getMember(initiatorName);
        boolean affected = false;
        long nowMillis;
        long now;
        if (initiator != null) {
            synchronized (initiator.getLock()) {
                affected = removeFromPrivateChat(participantName, initiatorName);
            }

            if (affected) {
                nowMillis = System.currentTimeMillis();
                now = nowMillis / 1000L;
                Message xml = new Message("CW");
                Message user = new Message("u");
                user.putParam("t", String.valueOf(now));
                user.putParam("n", participantName);

                xml.addChild(user);

                initiator.writeEntries(xml);
            }
        } else {
            affected = removeFromPrivateChat(participantName, initiatorName);
        }
    }

    /**
     * Removes the first entry matching the name, ignoring case. When the list becomes empty its
     * map entry is dropped, so getPrivateChat returns null afterwards.
     */
    private boolean removeFromPrivateChat(String participantName, String initiatorName) {
        Message chats;
        boolean shouldReturn = false;

        chats = getPrivateChat(initiatorName);
        if (chats != null) {
            for (Message chat : (List<Message>) chats.getChildren()) {
                Message u = chat;
                String name = u.getParam("n").getContent();
                if (name.equalsIgnoreCase(participantName)) {
                    shouldReturn = true;
                    chats.removeChild(u);
                    break;
                }
            }

            if (chats.getChildren().size() == 0) {
                this.privateChats.remove(initiatorName.toLowerCase());
            }
        }
        return shouldReturn;
    }

    public final void addMember(String participantName, String initiatorName) {
        UserSession initiator = getMember(initiatorName);
        if (initiator != null) {
            synchronized (initiator.getLock()) {
                addToPrivateChat(participantName, initiatorName);
            }
        } else {
            addToPrivateChat(participantName, initiatorName);
        }
    }

    /**
     * Callers hold the initiator's lock when the initiator is online. An existing entry only gets
     * a new timestamp, so a participant is never listed twice.
     */
    private void addToPrivateChat(String participantName, String initiatorName) {
        long now = System.currentTimeMillis() / 1000L;
        Message chats = getPrivateChat(initiatorName);
        if (chats == null) {
            chats = new Message("PM");
            this.privateChats.put(initiatorName.toLowerCase(), chats);
        }

        for (Message chat : (List<Message>) chats.getChildren()) {
            if (chat.getParam("n").getContent().equalsIgnoreCase(participantName)) {
                chat.putParam("t", String.valueOf(now));
                return;
            }
        }

        Message user = new Message("u");
        user.putParam("n", participantName);
        user.putParam("t", String.valueOf(now));
        chats.addChild(user);
    }

    public final String getEncoding() {
        return this.encoding;
    }

    public final void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public final void setFooter(String footer) {
        this.footer = footer;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final UserSession[] getMembers() {
        return (UserSession[]) this.members.values().toArray(new UserSession[0]);
    }

    public final int getMemberCount() {
        return this.members.size();
    }

    public final UserSession getMember(String name) {
        return (UserSession) this.members.get(name.toLowerCase());
    }

    public final void addMember(String name, UserSession member) {
        this.members.put(name.toLowerCase(), member);
    }

    public final UserSession removeMember(String name) {
        return (UserSession) this.members.remove(name.toLowerCase());
    }

    public final boolean isAutoJoin() {
        return this.autoJoin;
    }

    public final SettingsHolder getTimer() {
        return this.timer;
    }

    public final GroupStoreRouter getStoreRouter() {
        return this.storeRouter;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final ServerConfigLoader getConfigStore() {
        return this.configStore;
    }

    /** A name fit for file and logger names: the short name of the text. */
    public final String toSafeName(String name) {
        return getShortName(name);
    }

    public final void clearBannedNames() {
        this.bannedNames.clear();
    }

    public final DateFormatter getDateFormatter() {
        return this.dateFormatter;
    }

    public final void setDateFormatter(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    public final ServerSettings getMessageLogConfig() {
        return this.messageLogConfig;
    }

    public final SessionSettings getGroupLogConfig() {
        return this.groupLogConfig;
    }

    public final SessionRegistry getSessionRegistry() {
        return this.sessionRegistry;
    }

    public final void setSessionRegistry(SessionRegistry sessionRegistry) {
        this.sessionRegistry = sessionRegistry;
    }

    public final boolean isModerated() {
        return this.moderated;
    }

    public final void setModerated(boolean moderated) {
        this.moderated = moderated;
    }

    /**
     * The length limit counts the untrimmed text, so surrounding spaces use up part of
     * maxNameLength.
     */
    public final boolean isValidName(String name, int maxNameLength) {
        if (name == null) {
            return false;
        }

        try {
            if (name.length() == 0) {
                return false;
            }

            if (name.trim().length() == 0) {
                return false;
            }

            if (name.length() > maxNameLength) {
                return false;
            }

            if (isBlankName(name)) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * A name is refused if it is banned, an admin, a predefined friend or on the ban list. A
     * pending request may only use the name its own user already has. Otherwise a current member
     * holding the name (by name or nickname) blocks it unless every connection of that member has
     * an empty domain and the requester's IP. A member with no connections does not block it.
     */
    public final boolean isNameAvailable(String name, AbstractSession session) {
        if (isBannedName(name)) {
            return false;
        }

        if (isAdminUser(name)) {
            return false;
        }

        if (this.predefinedFriends.containsName(name)) {
            return false;
        }

        if (BlacklistOperations.isBlacklisted(this.banList, new BanListKey(name, null, null))) {
            return false;
        }

        if (session instanceof PendingRequestContext) {
            if (!((PendingRequestContext) session).getSession().getUser().getName().equals(name)) {
                return false;
            }
        } else {
            UserSession targetSession = findMember(name);
            if (targetSession != null) {
                MainConnection[] conns = targetSession.getConnections();
                boolean shouldReturn = true;

                for (int i = 0; i < conns.length; i++) {
                    MainConnection c = conns[i];
                    if (c.getUser().getDomain().length() > 0 || !c.getIp().equals(session.getDescription())) {
                        shouldReturn = false;
                        break;
                    }
                }

                if (shouldReturn) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Blank means empty after trimming once the listed character references become spaces. A
     * second pass checks the same after replacing the listed percent-encoded sequence. If encoding
     * fails, the name is treated as not blank.
     */
    private boolean isBlankName(String name) {
        String escaped = HtmlUtil.escape(name);
        String tmp = this.whitespacePattern.matcher(escaped).replaceAll(" ");
        if (tmp.trim().length() == 0) {
            return true;
        }

        try {
            String encoded = URLEncoder.encode(name, "UTF-8");
            tmp = encoded.replaceAll("%C2%A0", " ");
            if (tmp.trim().length() == 0) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }

    /**
     * User name and password are URL-encoded with the group's encoding, and only the first of each
     * placeholder is replaced. If an exception occurs, whatever was substituted up to that point
     * is returned, which is the bare template when encoding fails.
     */
    public final String buildLoginUrl(String username, String password) {
        String result = this.loginUrlTemplate;
        try {
            String encoding = this.encoding;
            username = URLEncoder.encode(username, encoding);
            password = URLEncoder.encode(password, encoding);

            result = StringUtils.replaceFirst("%username%", username, result);
            result = StringUtils.replaceFirst("%password%", password, result);
        } catch (Exception ex) {
            // on failure return what was built so far
        }
        return result;
    }

    public final boolean isReadOnly() {
        return this.readOnly;
    }

    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public final FileTransferSettings getPolicy() {
        return this.policy;
    }

    public final void setPolicy(FileTransferSettings policy) {
        this.policy = policy;
    }

    public final org.apache.log4j.Logger getLogger() {
        return this.logger;
    }

    public final void setLogger(Logger logger2) {
        this.logger = logger2;
    }

    public final void logEvent(String logString) {
        long now = System.currentTimeMillis();
        GroupLogEntry log = new GroupLogEntry(this.groupId, this.groupName, now, logString, this.dateFormatter);
        this.storeRouter.addGroupLog(log);
    }

    /**
     * Modes are compared after normalizeMode, so any level other than 1 matches any mode other
     * than 1.
     */
    public final UserSession getMemberWithMode(String name, int mode) {
        UserSession member = getMember(name);
        if (member != null && normalizeMode(member.getUserLevel()) != normalizeMode(mode)) {
            member = null;
        }
        return member;
    }

    /**
     * Tries the lower-case key first, then scans all members for a name or nickname equal to the
     * text, ignoring case.
     */
    public final UserSession findMember(String userIdentity) {
        UserSession member = getMember(userIdentity);
        UserSession[] arrSession;
        if (member == null) {
            arrSession = getMembers();
            for (int i = 0; i < arrSession.length; i++) {
                UserSession us = arrSession[i];
                if (us.getName().equalsIgnoreCase(userIdentity) || us.getStatus().getNickname().equalsIgnoreCase(userIdentity)) {
                    return us;
                }
            }
        }

        return member;
    }

    /**
     * putIfAbsent returns null when the new token was stored, so the stored entry is read back. An
     * existing token is never overwritten, and it is only filled when empty and a non-empty token
     * is given.
     */
    public final AuthToken getOrCreateSession(String name, String token) {
        String key = name.toLowerCase();
        AuthToken sessionToken;
        sessionToken = (AuthToken) this.sessions.putIfAbsent(key, new AuthToken(name, token));
        if (sessionToken == null) {
            sessionToken = (AuthToken) this.sessions.get(key);
        }

        if (token.length() > 0 && sessionToken.getToken().length() == 0) {
            sessionToken.setToken(token);
        }
        return sessionToken;
    }

    /**
     * An empty token cannot remove an entry that holds a token, and null is returned then. Any
     * non-empty token removes the entry whatever token it holds.
     */
    public final AuthToken removeSession(String name, String token) {
        AuthToken sessionToken;
        String key = name.toLowerCase();
        sessionToken = (AuthToken) this.sessions.get(key);
        if (sessionToken != null) {
            if (token.length() == 0 && sessionToken.getToken().length() > 0) {
                sessionToken = null;
            } else {
                sessionToken = (AuthToken) this.sessions.remove(key);
            }
        }
        return sessionToken;
    }

    public final void clearSessions() {
        this.sessions.clear();
    }

    public final Object getLock() {
        return this.lock;
    }

    /**
     * Picks another logged-in user's connection to serve sourceConn, or returns null. Passes two
     * and three check login, open and pending again because connections can change state between
     * passes. Any exception also yields null.
     */
    public final UserSession selectCandidate(MainConnection sourceConn, boolean checkWhiteboard) {
        try {
            MainConnection c;
            MainConnection found = null;

            ArrayList list = new ArrayList();
            ArrayList backupList = new ArrayList();

            MainConnection[] conns = this.connectionRegistry.getAllConnections();

            for (MainConnection c2 : conns) {
                c = c2;

                if (!c.isLoggedIn()) {
                    continue;
                }

                if (!c.getConnection().isOpen()) {
                    continue;
                }

                int c_state = c.getUser().getState();
                // States 5 and 1 are excluded here and in getSortedMembers alike.
                if (c_state == 5 || c_state == 1) {
                    continue;
                }

                if (c.equals(sourceConn)) {
                    continue;
                }

                if (checkWhiteboard) {
                    if (!c.getUser().isWhiteboard()) {
                        continue;
                    }
                }

                if (c.getPendingCount() > 0) {
                    continue;
                }

                // A last order of 0 means sourceConn has no previous pick, so the first eligible
                // connection is taken and no sorting is done.
                if (sourceConn.getLastOrder() == 0L) {
                    found = c;
                    break;
                }

                list.add(c);
            }

            if (found == null) {
                // In natural order, the first connection whose order is not below the last
                // recorded one wins. Lower ones are kept in sorted order as a fallback that wraps
                // round to the lowest.
                Collections.sort(list);
                for (Object element : list) {
                    c = (MainConnection) element;

                    if (!c.isLoggedIn()) {
                        continue;
                    }

                    if (!c.getConnection().isOpen()) {
                        continue;
                    }

                    if (c.getPendingCount() > 0) {
                        continue;
                    }

                    if (c.getOrder() < sourceConn.getLastOrder()) {
                        backupList.add(c);
                        continue;
                    }

                    found = c;

                    break;
                }
            }

            if (found == null) {
                Iterator iterator = backupList.iterator();
                while (iterator.hasNext()) {
                    c = (MainConnection) iterator.next();
                    if (!c.isLoggedIn()) {
                        continue;
                    }

                    if (!c.getConnection().isOpen()) {
                        continue;
                    }

                    if (c.getPendingCount() > 0) {
                        continue;
                    }
                    found = c;
                    break;
                }
            }

            list.clear();
            backupList.clear();
            if (found == null) {
                return null;
            }

            // Recorded so the next call starts its search from this connection's order.
            sourceConn.setLastOrder(found.getOrder());
            return found.getUser();
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }

    /**
     * Leaves out states 5 and 1. The descending order is the natural order reversed.
     */
    public final ArrayList getSortedMembers(boolean ascending) {
        ArrayList results = new ArrayList();
        for (UserSession s : (Collection<UserSession>) this.members.values()) {
            if (s.getState() != 5 && s.getState() != 1) {
                results.add(s);
            }
        }

        Collections.sort(results);
        if (!ascending) {
            Collections.reverse(results);
        }

        return results;
    }

    /**
     * Falls back to the server-wide value while no group setting is set.
     */
    public final ZipTemplates getSettings() {
        return this.settings == null ? ServerBootstrap2.getServerStatus() : this.settings;
    }

    public final void setSettings(ZipTemplates settings) {
        this.settings = settings;
    }

    public final SessionFlags getAudioVideoFlags() {
        return this.audioVideoFlags;
    }

    public final void addMessageLoggers(String userName, LoggerRegistry loggers) {
        this.messageLoggers.put(userName.toLowerCase(), loggers);
    }

    public final LoggerRegistry getMessageLoggers(String userName) {
        return (LoggerRegistry) this.messageLoggers.get(userName.toLowerCase());
    }

    public final LoggerRegistry removeMessageLoggers(String userName) {
        return (LoggerRegistry) this.messageLoggers.remove(userName.toLowerCase());
    }

    public final Iterator getMessageLoggerNames() {
        return this.messageLoggers.keySet().iterator();
    }

    public final void clearMessageLoggers() {
        this.messageLoggers.clear();
    }

    /**
     * Cached per lower-case name, so any spelling case yields the same short name. The value is
     * the first 9 characters of the digest, in lower case.
     */
    public final String getShortName(String displayName) {
        String key = displayName.toLowerCase();
        String name = (String) this.shortNames.get(key);
        if (name == null) {
            name = ServerBootstrap2.passwordHasher.digest(key).substring(0, 9).toLowerCase();
            this.shortNames.put(key, name);
        }
        return name;
    }

    public final Iterator getShortNameKeys() {
        return this.shortNames.keySet().iterator();
    }

    public final String removeShortName(String displayName) {
        String key = displayName.toLowerCase();
        return (String) this.shortNames.remove(key);
    }

    public final void clearShortNames() {
        this.shortNames.clear();
    }

    public final CacheCleaner getCacheCleaner() {
        return this.cacheCleaner;
    }

    public final void addListener(String name, RoomRecord group) {
        this.listeners.put(name, group);
    }

    public final RoomRecord[] getListeners() {
        return (RoomRecord[]) this.listeners.values().toArray(new RoomRecord[0]);
    }

    public final void clearListeners() {
        this.listeners.clear();
    }

    public final PredefinedFriendList getPredefinedFriends() {
        return this.predefinedFriends;
    }

    public final TextValue getFlashChatSettings() {
        return this.flashChatSettings;
    }

    /**
     * A new pair is always built for its key, but an already stored pair with that key wins and is
     * returned.
     */
    public final ChatPair getOrCreatePair(KeyValueEntry left, KeyValueEntry right) {
        ChatPair ip = new ChatPair(left, right);
        ChatPair value = (ChatPair) this.pairs.putIfAbsent(ip.key(), ip);
        if (value == null) {
            value = (ChatPair) this.pairs.get(ip.key());
        }
        return value;
    }

    public final ChatPair getPair(String key) {
        return (ChatPair) this.pairs.get(key);
    }

    public final ChatPair removePair(String key) {
        return (ChatPair) this.pairs.remove(key);
    }

    public final void clearPairs() {
        this.pairs.clear();
    }

    public final int getPairCount() {
        return this.pairs.size();
    }

    public final IntegratedUserData getIntegratedUserData() {
        return this.integratedUserData;
    }

    public final StatCounters getClientStats() {
        return this.clientStats;
    }

    public final WildcardFilter getWordFilter() {
        return this.wordFilter;
    }

    public final GroupBanList getBanList() {
        return this.banList;
    }

    public final ChatBroadcaster getChatRouter() {
        return this.chatRouter;
    }

    /**
     * For example, ("Alice", 3) gives "alice,0" and ("Alice", 1) gives "alice,1".
     */
    public static String buildKey(String targetUserName, int mode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(targetUserName.toLowerCase()).append(",").append(normalizeMode(mode));
        return buffer.toString();
    }

    /**
     * Cuts at the last comma, so a name containing commas survives: "a,b,1" gives "a,b". A key
     * with no comma throws StringIndexOutOfBoundsException.
     */
    public static String stripKeyMode(String key) {
        return key.substring(0, key.lastIndexOf(","));
    }

    /**
     * Only 1 is kept. 0, 2 and -1 all become 0.
     */
    public static int normalizeMode(int mode) {
        if (mode != 1) {
            return 0;
        }
        return mode;
    }

    public final RemoteAccessControl getQueryApiAccess() {
        return this.queryApiAccess;
    }

    public final RemoteAccessControl getPushApiAccess() {
        return this.pushApiAccess;
    }

    public final ClientConfigLoader getClientConfigLoader() {
        return this.clientConfigLoader;
    }

    public final ThemeColors getThemeColors() {
        return this.themeColors;
    }

    public final LanguageManager getLanguageManager() {
        return this.languageManager;
    }

    public final Object getSendLock() {
        return this.sendLock;
    }

    public final ConnectionRegistry getConnectionRegistry() {
        return this.connectionRegistry;
    }

    public final int getFloodCount() {
        return this.floodCount;
    }

    public final void setFloodCount(int floodCount) {
        this.floodCount = floodCount;
    }

    /**
     * New instances share the same storeRouter. Callers that kept references to the old ones keep
     * using them.
     */
    public final void resetServices() {
        this.configStore = new ServerConfigLoader(this.storeRouter);
        this.clientConfigLoader = new ClientConfigLoader(this.storeRouter);
        this.themeColors = new ThemeColors(this.storeRouter);
        this.languageManager = new LanguageManager(this.storeRouter);
    }
}
