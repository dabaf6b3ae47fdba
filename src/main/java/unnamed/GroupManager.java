/*
 * Keeps the running chat groups in a map keyed by lower-cased group name and drives their start
 * and stop. startGroup reads a group's XML config tree, applies its limits, log, storage, user,
 * module and API settings, opens its integrated database and builds a client package, and adds the
 * group to the map only after all of that; any failure closes the group's data sources and
 * rethrows. removeGroup undoes the start: it processes every connection, closes storage, clears
 * the group's lists and removes the map entry, so the same name can be started again. startServer,
 * reload and shutdownAllGroups are thin entry points over these two methods.
 */
package unnamed;

import java.io.File;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class GroupManager {
    protected static final Logger logger;
    
    static {
        logger = Logger.getLogger(GroupManager.class);
    }
    
    /**
     * Started groups by lower-cased name, so lookups and the duplicate check in startGroup ignore
     * case; values are ChatGroup.
     */
    private ConcurrentHashMap groups;
    
    public GroupManager() {
        super();
        this.groups = new ConcurrentHashMap();
    }
    
    /**
     * Prints the group name to standard output but logs a fixed text at level 0; startGroup calls
     * it when audio-video is asked for while the server config is not online.
     */
    protected void warnAudioVideoWithoutLicense(final ChatGroup group2) {
        System.out.println(new StringBuilder("Warning: You don't have the audio-video module license to set audio-video to \"On\" --  ").append(group2.getGroupName()).toString());
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), "You don't have the audio-video module license, can' set audio-video to \"on\"", 0));
    }
    
    /**
     * Same pattern as warnAudioVideoWithoutLicense; startGroup calls it in place of building a
     * file-transfer policy.
     */
    protected void warnFileTransferWithoutLicense(final ChatGroup group2) {
        System.out.println(new StringBuilder("Warning: You don't have the file-transfer module license to set file-transfer to \"On\" --  ").append(group2.getGroupName()).toString());
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), "You don't have the file-transfer module license, can' set file-transfer to \"on\"", 0));
    }
    
    /**
     * Starts the "default" group. When logLevel is 3, the init line is never logged. Any failure
     * is logged, printed and ends the process with exit status 1.
     */
    public void startServer() {
        try {
            // The boolean from startGroup is ignored, so an already started default group passes
            // silently; an exception from startGroup lands in the catch below.
            this.startGroup(ServerBootstrap2.getServerRegistry().getGroup("default"));
            if (AppConstants.logLevel == 3) {
                return;
            }
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), "Init the 123 web messenger server", 3));
        }
        catch (Exception ex) {
            final String errorMsg = new StringBuilder("Start 123 web messenger server failed: ").append(ex).toString();
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), errorMsg, 2));
            System.out.println(errorMsg);
            System.exit(1);
        }
    }
    
    /**
     * Stops every group, so each is built again on the current server database when it is next
     * started.
     */
    public final void reload() {
        this.shutdownAllGroups();
    }

    /**
     * Iterates a snapshot array from getGroups, so removeGroup taking entries out of the map does
     * not disturb the loop.
     */
    public final void shutdownAllGroups() {
        final ChatGroup[] groups = this.getGroups();
        for (int i = 0; i < groups.length; ++i) {
            this.removeGroup(groups[i]);
        }
    }
    
    /**
     * Returns false with no changes when a group of the same name in any case is already in the
     * map, and true once fully configured and registered. Config nodes read without a null check
     * must exist and numeric ones must parse, otherwise the exception reaches the catch below.
     */
    public final boolean startGroup(final ChatGroup group) {
        try {
            final String groupNameSafe = group.getGroupName();
            if (this.groups.containsKey(groupNameSafe.toLowerCase())) {
                return false;
            }
            // Stamped before setup begins; removeGroup resets it to 0.
            group.lastActivity = System.currentTimeMillis();
            // Runs the onBeforeStart hook, which does nothing in this class, before server
            // defaults are attached.
            this.onBeforeStart(group);
            this.initDefaults(group);
            // This tree is what every later step reads; it is stored back with setConfig only
            // after all steps succeed.
            final Message rootConfig = group.getConfigStore().getConfig(false);
            final Message maxConnectionNode = rootConfig.findChild("max-connection");
            // Integer.parseInt throws NumberFormatException on blank or non-numeric content, which
            // aborts the start through the catch below.
            group.setTimeout(Integer.parseInt(maxConnectionNode.getContent()));
            // Falls back to a built-in key string when no site-key node exists; findChild runs
            // twice, once for the null test and once for the content.
            final String siteKeyValue = (rootConfig.findChild("site-key") != null) ? rootConfig.findChild("site-key").getContent() : "XH00-YPWS-TI3E-KQLW";
            group.setWelcomeMessage(siteKeyValue);
            final Message maxUserNameNode = rootConfig.findChild("max-userid-length");
            group.setMaxNameLength(Integer.parseInt(maxUserNameNode.getContent()));
            final Message maxPasswdLengthNode = rootConfig.findChild("max-passwd-length");
            group.setMaxMessageLength(Integer.parseInt(maxPasswdLengthNode.getContent()));
            final Message logsNode = rootConfig.findChild("Logs");
            long logCleanupDelay = 0L;
            // keepTimes is in days and is converted to milliseconds in long arithmetic, e.g. 7
            // days gives 7 * 86,400,000 = 604,800,000 ms.
            logCleanupDelay = Long.parseLong(logsNode.getParam("keepTimes").getContent()) * 1000L * 60L * 60L * 24L;
            final Message groupLogsNode = logsNode.findChild("group-logs");
            final int ignoreListType = Integer.parseInt(groupLogsNode.getParam("type").getContent());
            final Message messageLogsNode = logsNode.findChild("message-logs");
            final int blockListType = Integer.parseInt(messageLogsNode.getParam("type").getContent());
            // Only the word On in any case enables it; any other value, including empty, leaves it
            // off.
            final boolean csvLogEnabled = messageLogsNode.getParam("enable").getContent().equalsIgnoreCase("On");
            // Both helpers normalise message-logs params: the path gets the platform separator and
            // the url loses one trailing slash.
            final String exportPath = this.getExportPath(group, messageLogsNode);
            final String serverUrl = this.getServerUrl(group, messageLogsNode);
            // The group-logs settings go to the group-log config and the message-logs settings to
            // the message-log config; both share the same keep time.
            group.getGroupLogConfig().setType(ignoreListType);
            group.getGroupLogConfig().setKeepTime(logCleanupDelay);
            group.getMessageLogConfig().setType(blockListType);
            group.getMessageLogConfig().setKeepTime(logCleanupDelay);
            group.getMessageLogConfig().setEnabled(csvLogEnabled);
            group.getMessageLogConfig().setExportPath(exportPath);
            group.getMessageLogConfig().setUrl(serverUrl);
            this.initStorage(group, rootConfig);
            // A false result, such as an unknown database type or a failed open, becomes an
            // exception so the catch below closes the data sources.
            if (!initIntegratedDatabase(group, rootConfig)) {
                throw new Exception("init group " + group.getGroupName() + " failed , database configuration error");
            }
            loadUsers(group, rootConfig);
            final Message filterWordsNode = rootConfig.findChild("FilterWords");
            final String replaceWord = filterWordsNode.getParam("replace").getContent();
            group.getWordFilter().setReplacement(replaceWord);
            EditFilterWordsCommand.setFilterPatterns(group, filterWordsNode);
            final Message modulesNode = rootConfig.findChild("Modules");
            boolean audioVideoModuleOn = true;
            final Message audioVideoNode = modulesNode.findChild("audio-video");
            // The initial true is always overwritten by the enable param.
            audioVideoModuleOn = audioVideoNode.getParam("enable").getContent().equalsIgnoreCase("on");
            // When the server config is not online, a requested audio-video module is forced off
            // and the warning is shown; with the module already off no warning is given.
            if (!group.getSettings().getConfig().isOnline() && audioVideoModuleOn) {
                audioVideoModuleOn = false;
                this.warnAudioVideoWithoutLicense(group);
            }
            // All three audio-video flags take the same value.
            group.getAudioVideoFlags().setSecure(audioVideoModuleOn);
            group.getAudioVideoFlags().setActive(audioVideoModuleOn);
            group.getAudioVideoFlags().setLoggedIn(audioVideoModuleOn);
            final Message serverConfigNode = modulesNode.findChild("flash-media-server");
            // targetURI is read even when audio-video is off, so the flash-media-server node and
            // its param must exist; it becomes the footer only when the secure flag was just set
            // to true.
            final String targetURI = serverConfigNode.getParam("targetURI").getContent();
            if (group.getAudioVideoFlags().isSecure()) {
                group.setFooter(targetURI);
            }
            boolean fileTransferModuleOn = true;
            final Message fileTransfer = modulesNode.findChild("file-transfer");
            fileTransferModuleOn = fileTransfer.getParam("enable").getContent().equalsIgnoreCase("on");
            // Two outcomes: when the banned flag is false and file transfer is on, only the
            // warning runs and no policy is set; in every other case a FileTransferSettings policy
            // is built carrying the enable value as read, so a disabled module still gets a policy
            // with false.
            if (!group.getSettings().getConfig().isBanned() && fileTransferModuleOn) {
                this.warnFileTransferWithoutLicense(group);
            }
            else {
                final String uploadURL = fileTransfer.getParam("uploadURL").getContent();
                final String downloadURL = fileTransfer.getParam("downloadURL").getContent();
                final int maxFileSize = Integer.parseInt(fileTransfer.getParam("maxFileSize").getContent());
                final String permission = fileTransfer.getParam("permission").getContent();
                final String acceptedExtensions = fileTransfer.getParam("acceptedExtensions").getContent();
                group.setPolicy(new FileTransferSettings(fileTransferModuleOn, uploadURL, downloadURL, maxFileSize, permission, acceptedExtensions));
            }
            loadPredefinedFriends(group, rootConfig);
            final Message integratedUserDataNode = rootConfig.findChild("integrated-user-data");
            boolean userExtendInfoServiceOn = false;
            userExtendInfoServiceOn = integratedUserDataNode.getParam("enable").getContent().equalsIgnoreCase("on");
            group.getIntegratedUserData().setEnabled(userExtendInfoServiceOn);
            group.getIntegratedUserData().setUrl(integratedUserDataNode.getParam("url").getContent());
            group.getIntegratedUserData().setCharset(integratedUserDataNode.getParam("charset").getContent());
            // liveUpdate follows the same on-in-any-case rule as the enable flags.
            group.getIntegratedUserData().setLiveUpdate(integratedUserDataNode.getParam("liveUpdate").getContent().equalsIgnoreCase("on"));
            configureDataApi(group, rootConfig);
            final Message duplicateNameCheckNode = rootConfig.findChild("duplicate-name-check-from-db");
            // The enable flag of duplicate-name-check-from-db is stored through setReadOnly.
            group.setReadOnly(duplicateNameCheckNode.getParam("enable").getContent().equalsIgnoreCase("on"));
            final Message maxConnPerIpNode = rootConfig.findChild("max-connections-per-ip");
            // max-connections-per-ip and user-timeout are optional; when absent the group keeps
            // its current connection limit and flood count.
            if (maxConnPerIpNode != null) {
                group.setConnectionLimit(Integer.parseInt(maxConnPerIpNode.getContent()));
            }
            final Message userTimeoutNode = rootConfig.findChild("user-timeout");
            if (userTimeoutNode != null) {
                group.setFloodCount(Integer.parseInt(userTimeoutNode.getContent()));
            }
            // complete the config
            group.getConfigStore().setConfig(rootConfig);
            // Listener sync, ban-list registration and stats registration all happen before the
            // group is put in the map.
            syncConnections(group);
            ServerBootstrap2.getBlacklistOperations().register(group.getBanList());
            GroupStats.registerGroup(group);
            // createDesktopPackage logs its own errors and does not throw, so a packaging failure
            // does not stop the start.
            this.createDesktopPackage(group);
            final String groupKey = groupNameSafe.toLowerCase();
            // Registration is the final step, so getGroup only sees groups that passed every step
            // above.
            this.groups.put(groupKey, group);
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), new StringBuilder("Start chat group: ").append(groupNameSafe).toString(), 1));
            return true;
        }
        catch (Throwable thrown) {
            // The group is not registered, so its own database opened above is closed again.
            group.getStoreRouter().closeDataSources();
            // Rethrows the original Throwable unchanged, checked or not; sneakyThrow never
            // returns, and the throw keyword only satisfies the compiler.
            throw GroupManager.<RuntimeException>sneakyThrow(thrown);
        }
    }
    
    /**
     * Rebuilds the listener set from the active sessions whose error count is not 2. Does nothing
     * when the flashchat settings are disabled, and in that case existing listeners are left in
     * place.
     */
    public static void syncConnections(final ChatGroup group) {
        if (!group.getFlashChatSettings().isEnabled()) {
            return;
        }
        group.clearListeners();
        final ConcurrentHashMap sessionRecords = group.getStoreRouter().getRooms();
        for (final Iterator iterator = sessionRecords.values().iterator(); iterator.hasNext();) {
            final RoomRecord sessionRecord = (RoomRecord) iterator.next();
            if (sessionRecord.isActive() && sessionRecord.getErrorCount() != 2) {
                group.addListener(sessionRecord.getSessionId(), sessionRecord);
            }
        }
    }
    
    /**
     * Attaches server-wide objects from ServerBootstrap2 to the group and resets its session
     * registry before any config is read.
     */
    public void initDefaults(final ChatGroup group) {
        group.setSessionRegistry(ServerBootstrap2.getHostAccessList());
        group.setSettings(ServerBootstrap2.getServerStatus());
        group.getSessionRegistry().reset();
    }
    
    protected String getExportPath(final ChatGroup group, final Message messageLogsNode) {
        String exportPath = messageLogsNode.getParam("exportPath").getContent();
        // An empty path is returned as is, which also keeps substring from running on length zero.
        if (exportPath.length() > 0) {
            // In replaceAll the replacement \\\\ stands for one literal backslash, and on other
            // systems the regex \\\\ matches one backslash; e.g. with a backslash separator,
            // logs/csv/ becomes logs\csv\ and then logs\csv.
            if (AppConstants.FILE_SEPARATOR.equals("\\")) {
                exportPath = exportPath.replaceAll("/", "\\\\");
            }
            else {
                exportPath = exportPath.replaceAll("\\\\", "/");
            }
            // Only one trailing separator is removed, so a path ending in two keeps one.
            if (exportPath.substring(exportPath.length() - 1).equals(AppConstants.FILE_SEPARATOR)) {
                exportPath = exportPath.substring(0, exportPath.length() - 1);
            }
        }
        return exportPath;
    }
    
    protected String getServerUrl(final ChatGroup group, final Message messageLogsNode) {
        String serverUrl = messageLogsNode.getParam("url").getContent();
        // Example: a/chat/ becomes a/chat, and an empty url is returned unchanged.
        if (serverUrl.length() > 0 && serverUrl.substring(serverUrl.length() - 1).equals("/")) {
            serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
        }
        return serverUrl;
    }
    
    public void initStorage(final ChatGroup group, final Message groupConfig) {
        // Only the date formatter is set here, from the server's time zone settings.
        final DateFormatter dateFormatter = new DateFormatter(ServerBootstrap2.timeZoneConfig, ServerBootstrap2.timeZoneId);
        group.setDateFormatter(dateFormatter);
    }
    
    /**
     * Returns true when the integrated-other-database type is set up: NONE gives mode 0, URL mode
     * 4, mysql 1, oracle 2, common 3, odbc 5. Any exception is logged at level 2 and yields false.
     */
    private static boolean initIntegratedDatabase(final ChatGroup group, final Message groupConfig) {
        boolean storageSuccess = false;
        try {
            // The auth-url node and its charset param are read first for every type, so they must
            // exist even when the type is NONE.
            final String databaseTypeKey = groupConfig.findChild("integrated-other-database").getContent().toUpperCase();
            final Message authUrlNode = groupConfig.findChild("auth-url");
            group.setLoginUrlTemplate(authUrlNode.getContent());
            final String urlEncoding = authUrlNode.getParam("charset").getContent();
            group.setEncoding(urlEncoding);
            if (databaseTypeKey.equalsIgnoreCase("NONE")) {
                group.setMode(0);
                storageSuccess = true;
            }
            else if (databaseTypeKey.equalsIgnoreCase("URL")) {
                // Encoding a sample string only checks that the charset is supported; an unknown
                // name throws, and the catch turns that into false.
                URLEncoder.encode("test", urlEncoding);
                group.setMode(4);
                storageSuccess = true;
            }
            else {
                // Any other type name leaves databaseSettings null, so setPrefix below throws and
                // the method returns false.
                PoolConfig databaseSettings = null;
                if (databaseTypeKey.equalsIgnoreCase("mysql")) {
                    group.setMode(1);
                    databaseSettings = new MySqlDatabaseSettings(group.getStoreRouter());
                }
                else if (databaseTypeKey.equalsIgnoreCase("oracle")) {
                    group.setMode(2);
                    databaseSettings = new OracleConnectionConfig(group.getStoreRouter());
                }
                else if (databaseTypeKey.equalsIgnoreCase("common")) {
                    group.setMode(3);
                    databaseSettings = new DatabasePoolSettings(group.getStoreRouter());
                }
                else if (databaseTypeKey.equalsIgnoreCase("odbc")) {
                    group.setMode(5);
                    databaseSettings = new OdbcDataSourceConfig(group.getStoreRouter());
                }
                // The random UUID after the group name gives each start of the same group its own
                // pool prefix.
                databaseSettings.setPrefix(String.valueOf(group.getGroupName()) + "-" + UUID.randomUUID().toString());
                databaseSettings.setPool(databaseSettings.buildPool(true));
                final DbAccess databaseAccess = DbAccessFactory.createAccess(databaseSettings);
                // Only an access that opens is installed as the connection factory; a failed one
                // is closed and false is returned, which leads startGroup to close the data
                // sources.
                if (databaseAccess.open(true)) {
                    group.getStoreRouter().getGroupRouter().setConnectionFactory(databaseAccess);
                    storageSuccess = true;
                }
                else {
                    databaseAccess.close();
                }
            }
        }
        catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), new StringBuilder("init integrated database configuration error: ").append(ex).toString(), 2));
            storageSuccess = false;
        }
        return storageSuccess;
    }
    
    /**
     * Clears then rebuilds admin credentials and reserved names. Admin names are added to the
     * banned names as written, while ReservedUserName entries are added upper-cased; the Users,
     * admin and ReservedUserName nodes and each admin's name, passwd and md5 params must exist.
     */
    private static void loadUsers(final ChatGroup group, final Message groupConfig) {
        group.clearAdminUsers();
        group.clearBannedNames();
        final Message usersNode = groupConfig.findChild("Users");
        final Message adminChildNode = usersNode.findChild("admin");
        for (final Message userNode : (List<Message>) adminChildNode.getChildren()) {
            final String name = userNode.getParam("name").getContent();
            final String passwd = userNode.getParam("passwd").getContent();
            final boolean isMD5 = userNode.getParam("md5").getContent().equalsIgnoreCase("on");
            final Credential user = new Credential(name, passwd, isMD5);
            group.addBannedName(name);
            group.addAdminUser(user);
        }
        final Message reservedUserNameNode = usersNode.findChild("ReservedUserName");
        for (final Message userNode : (List<Message>) reservedUserNameNode.getChildren()) {
            final String userName = userNode.getContent();
            group.addBannedName(userName.toUpperCase());
        }
    }
    
    /**
     * Clears the list first so a restart keeps no old entries; names are lower-cased, empty names
     * are skipped and the temp param is optional.
     */
    private static void loadPredefinedFriends(final ChatGroup group, final Message groupConfig) {
        group.getPredefinedFriends().clear();
        final Message predefinedFriendsNode = groupConfig.findChild("PredefinedFriends");
        final boolean predefinedFriendsModuleOn = predefinedFriendsNode.getParam("enable").getContent().equalsIgnoreCase("on");
        group.getPredefinedFriends().setEnabled(predefinedFriendsModuleOn);
        final List<Message> predefinedFriendNodes = (List<Message>) predefinedFriendsNode.getChildren();
        for (final Message predefinedFriendNode : predefinedFriendNodes) {
            final String nameValue = predefinedFriendNode.getParam("name").getContent().toLowerCase();
            boolean autoDel = false;
            if (predefinedFriendNode.getParam("temp") != null) {
                autoDel = predefinedFriendNode.getParam("temp").getContent().equalsIgnoreCase("on");
            }
            if (nameValue.length() > 0) {
                final LowerCaseString lowerCase = new LowerCaseString(nameValue);
                group.getPredefinedFriends().register(nameValue, lowerCase);
            }
        }
    }
    
    public void onBeforeStart(final ChatGroup group) {
    }
    
    /**
     * When data-api is off, passwords and host lists are left as they are and only the two enabled
     * flags become false. Hosts are appended to the existing lists, which removeGroup clears, so a
     * restart after removeGroup begins from empty lists.
     */
    private static void configureDataApi(final ChatGroup group, final Message groupConfig) throws UnknownHostException {
        final Message dataApiNode = groupConfig.findChild("data-api");
        final boolean dataApiEnabled = dataApiNode.getParam("enable").getContent().equalsIgnoreCase("on");
        if (dataApiEnabled) {
            final Message queryAllowAccessFromNode = dataApiNode.findChild("query-allow-access-from");
            final String queryPassword = queryAllowAccessFromNode.getParam("password").getContent();
            group.getQueryApiAccess().setPassword(queryPassword);
            for (final Message allowNode : (List<Message>) queryAllowAccessFromNode.getChildren()) {
                final String allowedHost = allowNode.getContent();
                group.getQueryApiAccess().getAllowedHosts().add(allowedHost);
            }
            final Message pushAllowAccessFromNode = dataApiNode.findChild("push-allow-access-from");
            final String pushPassword = pushAllowAccessFromNode.getParam("password").getContent();
            group.getPushApiAccess().setPassword(pushPassword);
            for (final Message allowNode : (List<Message>) pushAllowAccessFromNode.getChildren()) {
                final String allowedHost = allowNode.getContent();
                group.getPushApiAccess().getAllowedHosts().add(allowedHost);
            }
        }
        group.getPushApiAccess().setEnabled(dataApiEnabled);
        group.getQueryApiAccess().setEnabled(dataApiEnabled);
    }
    
    /**
     * Builds a client zip for the group only when the server config is verified and the zip does
     * not exist yet; an existing zip is not rebuilt here, so it must be deleted to pick up new
     * client files or addresses. Every error is logged at level 2 and not rethrown.
     */
    public void createDesktopPackage(final ChatGroup chatGroup) {
        if (!chatGroup.getSettings().getConfig().isVerified()) {
            return;
        }
        try {
            final String clientPath = ServerBootstrap2.getConnectionSettings().getClientDirectory();
            FileUtil.checkDirectoryAccess(clientPath);
            // The default group gets the plain file and folder names; any other group gets its
            // name and an underscore as prefix.
            final String packFileName = (chatGroup.getGroupName().equalsIgnoreCase("default")) ? "123webmessenger_client.zip" : (chatGroup.getGroupName() + "_123webmessenger_client.zip");
            final String packFilePath = ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + packFileName;
            if (new File(packFilePath).exists()) {
                return;
            }
            final String folderName = (chatGroup.getGroupName().equalsIgnoreCase("default")) ? "123webmessenger" : (chatGroup.getGroupName() + "_123webmessenger");
            final String packFolderPath = ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + folderName;
            // Files are copied into a working folder named after the group, its client.xml is
            // edited, the folder is zipped and then deleted; a failure before the last step skips
            // the delete.
            FileUtil.checkDirectoryAccess(packFolderPath);
            final String clientXMLPath = ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "client.xml";
            FileUtil.copyDirectory(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "help", packFolderPath + AppConstants.FILE_SEPARATOR + "help");
            FileUtil.copyDirectory(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "lang", packFolderPath + AppConstants.FILE_SEPARATOR + "lang");
            FileUtil.copyDirectory(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "icon", packFolderPath + AppConstants.FILE_SEPARATOR + "icon");
            FileUtil.copyFile(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "123webmessenger_chat.exe", packFolderPath + AppConstants.FILE_SEPARATOR + "123webmessenger_chat.exe");
            FileUtil.copyFile(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "123webmessenger_friendlist.exe", packFolderPath + AppConstants.FILE_SEPARATOR + "123webmessenger_friendlist.exe");
            FileUtil.copyFile(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "123webmessenger_skin.swf", packFolderPath + AppConstants.FILE_SEPARATOR + "123webmessenger_skin.swf");
            FileUtil.copyFile(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "AutoUpdate.dll", packFolderPath + AppConstants.FILE_SEPARATOR + "AutoUpdate.dll");
            FileUtil.copyFile(clientXMLPath, packFolderPath + AppConstants.FILE_SEPARATOR + "client.xml");
            FileUtil.copyFile(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "logo.swf", packFolderPath + AppConstants.FILE_SEPARATOR + "logo.swf");
            FileUtil.copyFile(ServerBootstrap2.getConnectionSettings().getClientDirectory() + AppConstants.FILE_SEPARATOR + "MouseHook.dll", packFolderPath + AppConstants.FILE_SEPARATOR + "MouseHook.dll");
            final ServerConfigManager cfgMgr = new ServerConfigManager();
            cfgMgr.setServer(chatGroup);
            // Only the copied client.xml is edited, so the source client.xml keeps its own values.
            final Message clientXMLData = ServerConfigManager.loadXmlConfig(packFolderPath + AppConstants.FILE_SEPARATOR + "client.xml");
            final Message connectionNode = clientXMLData.findChild("Connection");
            final Message primaryNode = connectionNode.findChild("primaryServer");
            // Ports are written as decimal strings.
            primaryNode.putParam("host", ServerBootstrap2.getConnectionSettings().getPrimaryHost());
            primaryNode.putParam("port", String.valueOf(ServerBootstrap2.getConnectionSettings().getPrimaryPort()));
            final Message secondaryServerNode = connectionNode.findChild("secondaryServer");
            secondaryServerNode.putParam("host", ServerBootstrap2.getConnectionSettings().getSecondaryHost());
            secondaryServerNode.putParam("port", String.valueOf(ServerBootstrap2.getConnectionSettings().getSecondaryPort()));
            final Message httpServerNode = connectionNode.findChild("httpServer");
            httpServerNode.putParam("host", ServerBootstrap2.getConnectionSettings().getHttpHost());
            httpServerNode.putParam("port", String.valueOf(ServerBootstrap2.getConnectionSettings().getHttpPort()));
            final Message groupNode = clientXMLData.findChild("group");
            groupNode.putParam("value", chatGroup.getGroupName());
            ServerConfigManager.saveXmlConfig(clientXMLData, packFolderPath + AppConstants.FILE_SEPARATOR + "client.xml");
            FileUtil.zipDirectory(packFolderPath, packFilePath);
            FileUtil.deleteDirectory(packFolderPath);
        }
        catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(GroupManager.logger), new StringBuilder("init desktop package error: ").append(ex).toString(), 2));
        }
    }
    
    /**
     * Processes every connection with processConnection(session, true) before closing the store's
     * sessions and data sources, then clears the group's filters, lists, access hosts and
     * registry. The map entry is removed last, under the lower-cased name, after which startGroup
     * accepts the name again.
     */
    public final void removeGroup(final ChatGroup group) {
        final MainConnection[] tasks = group.getConnectionRegistry().getConnections();
        for (int i = 0; i < tasks.length; ++i) {
            final MainConnection conn = tasks[i];
            SessionActions.processConnection(conn.getSession(), true);
        }
        group.getStoreRouter().closeSessions();
        group.getStoreRouter().closeDataSources();
        GroupStats.refreshStats(group);
        // A null logger is skipped; otherwise its appenders are removed before it is dropped.
        if (group.getLogger() != null) {
            group.getLogger().removeAllAppenders();
            group.setLogger(null);
        }
        group.getWordFilter().clearWords();
        group.getWordFilter().clearPatterns();
        group.clearAdminUsers();
        group.clearPrivateChats();
        group.clearSessions();
        group.clearBannedNames();
        group.clearMessageLoggers();
        group.clearShortNames();
        group.clearListeners();
        group.clearPairs();
        final GroupBanList accessChecker = group.getBanList();
        accessChecker.clearListeners();
        final RemoteAccessControl modQueue = group.getQueryApiAccess();
        modQueue.getAllowedHosts().clear();
        final RemoteAccessControl dfrdModQueue = group.getPushApiAccess();
        dfrdModQueue.getAllowedHosts().clear();
        final ConnectionRegistry cmdQueue = group.getConnectionRegistry();
        cmdQueue.clearConnections();
        group.resetServices();
        group.lastActivity = 0L;
        this.groups.remove(group.getGroupName().toLowerCase());
    }
    
    public ChatGroup getGroup(final String groupName) {
        // Case-insensitive lookup that returns null for a name not started; a null name throws
        // NullPointerException from toLowerCase.
        return (ChatGroup)this.groups.get(groupName.toLowerCase());
    }
    
    /** getGroup, as LogUtil names it. */
    public final ChatGroup findGroup(final String groupName) {
        return this.getGroup(groupName);
    }
    
    public final ChatGroup[] getGroups() {
        // Returns a new array on each call, so callers may remove groups while iterating it.
        return (ChatGroup[])this.groups.values().toArray(new ChatGroup[0]);
    }
    
    /**
     * Always 0 in this class; getDefaultLevel returns the same value.
     */
    public int getStatusCode() {
        return 0;
    }

    /** the default user level ("toulv") */
    public int getDefaultLevel() {
        return getStatusCode();
    }
    
    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
