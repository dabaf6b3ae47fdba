/*
 * Holds the chat server's process-wide settings and shared registries as static state, and
 * supplies the startup steps that fill that state in. initServerUuid must run before
 * loadServerConfig, printServerUrl or isFromAdminHost, because it is what creates
 * connectionSettings; printStartupStatus must run before loadHostAllowList, initProtocolHandler or
 * getServerStatus, because it sets startupStatus. loadServerConfig walks the Message tree returned
 * by ConfigStore, copies values into connectionSettings and the static fields, calls
 * loadGlobalConfig and loadHostConfig, then hands the possibly edited tree to ConfigStore.apply.
 * It ends the process on any failure. initLogging builds a log4j XML configuration in memory from
 * the log path chosen by loadGlobalConfig. The remaining members are accessors over the shared
 * singletons.
 */
package com.alsara.jchat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;

import unnamed.AppConstants;
import unnamed.BlacklistOperations;
import unnamed.ClientConfig;
import unnamed.ClientParamsBuilder;
import unnamed.ClientProfile;
import unnamed.ClientSession;
import unnamed.ServerRegistry;
import unnamed.Compressor;
import unnamed.DbAccess;
import unnamed.ConfigStore;
import unnamed.ConnectionRegistry;
import unnamed.Credential;
import unnamed.DbConfigManager;
import unnamed.RemoteAccessControl;
import unnamed.ChannelLocator;
import unnamed.GroupInitializer;
import unnamed.GroupManager;
import unnamed.GroupStats;
import unnamed.IpRegionLocator;
import unnamed.LockState;
import unnamed.Message;
import unnamed.ServerStartup;
import unnamed.ServiceRegistry;
import unnamed.BlockListOperations;
import unnamed.SessionRegistry;
import unnamed.ChatWindowRegistry;
import unnamed.SslProviderInstaller;
import unnamed.TimeZoneOffset;
import unnamed.ZipFileTemplate;
import unnamed.ZipTemplates;

/**
 * Every member is static, so all callers read and write one shared copy of each setting and
 * registry.
 */
public final class ServerBootstrap2 {
    /**
     * These byte arrays are only passed to Compressor.zipDecompress inside printStartupStatus, and
     * each result is printed on its own or joined into a longer line; their content is not meant
     * to be read in source.
     */
    private static final byte[] encodedTextB = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 112, 82, 42, 65, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 51, -46, 51, 83, -48, 72, 42, -51, -52, 73, 81, 48, 50, 48, 52, 50, -80, 52, 52, -48, 4, 0, 80, 75, 7, 8, 59, 91, 39, 99, 22, 0, 0, 0, 20, 0, 0, 0 };

    /**
     * Unlike the others this one is public; printStartupStatus prints it on the status -1 path and
     * on both fallback paths that exit.
     */
    public static final byte[] encodedTextA = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 61, -116, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -13, -52, 43, 75, -52, -55, 76, 81, -56, -55, 76, 78, -51, 43, 78, 85, -56, 78, -83, -44, 81, 72, 75, -52, -52, 73, 77, 81, 40, -55, 87, 40, 46, 73, 44, 42, 1, 0, 80, 75, 7, 8, 34, 106, -115, 53, 38, 0, 0, 0, 36, 0, 0, 0 };

    private static byte[] encodedTextC = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 26, 114, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -13, -51, 44, 46, -50, -52, 75, 87, -56, -55, 76, 78, -51, 43, 78, 85, 72, -53, -52, 73, -43, 81, 40, -56, 73, 77, 4, 114, -110, -13, -13, 74, 18, -109, 75, 96, -110, 14, -122, 70, -58, -27, -87, 73, -71, -87, -59, -59, -87, 121, -23, -87, 69, 122, -55, -7, -71, -118, 0, 80, 75, 7, 8, -8, -105, 97, -12, 59, 0, 0, 0, 65, 0, 0, 0 };

    private static byte[] encodedTextD = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 52, 114, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 115, -83, 40, -56, 44, 74, 77, 81, -56, -55, 76, 78, -51, 43, 78, 85, 72, -53, -52, 73, -43, 81, 40, -56, 73, 77, 4, 114, -110, -13, -13, 74, 18, -109, 75, 96, -110, 14, -122, 70, -58, -27, -87, 73, -71, -87, -59, -59, -87, 121, -23, -87, 69, 122, -55, -7, -71, -118, 0, 80, 75, 7, 8, -70, 11, 2, -59, 59, 0, 0, 0, 65, 0, 0, 0 };

    private static byte[] encodedTextE = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 78, 114, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 53, -52, -63, 13, -125, 48, 16, 68, -47, 86, 38, 119, 20, 41, -92, 1, -118, 72, 3, -114, 51, 1, 75, -74, -41, -38, 93, 99, -47, 61, 92, -72, -3, -53, -5, -97, 45, 25, 114, -118, -84, 70, 92, 89, -59, 17, 114, -106, -63, 31, -52, -125, 122, 111, -8, -85, 20, 28, -46, 21, 70, -35, -87, 72, 109, 66, -53, 12, 23, -119, 82, 61, 68, -65, 23, -53, 107, 126, 15, 126, 11, -51, 88, 87, -22, 51, 74, 121, -100, 80, 75, 7, 8, 68, 18, 49, -11, 89, 0, 0, 0, 100, 0, 0, 0 };

    private static final byte[] encodedTextF = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 103, 114, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 85, -53, -55, 13, -125, 64, 16, 68, -47, 84, -118, -109, 47, 8, 9, 72, -128, 32, 72, -96, 25, 74, -10, 72, -77, -96, -23, 102, 9, -97, -66, -6, -6, -11, -2, -6, 35, 36, 88, -68, -72, 67, -39, 46, -74, -113, 34, -44, -77, -104, 66, 26, 81, -67, -64, 28, 101, 121, 32, 41, -43, -37, -31, -1, -128, 20, 115, -76, 30, 71, -94, 40, 125, 46, -26, -64, 107, 96, 81, 46, -29, 52, -33, -36, 50, 85, 89, -66, 108, 67, -88, -71, 123, 1, 80, 75, 7, 8, 75, 22, -42, -43, 94, 0, 0, 0, 118, 0, 0, 0 };

    private static final byte[] encodedTextG = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 123, 114, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 115, -52, -53, 47, -55, 72, 45, 82, 48, 52, 50, 86, 40, 79, 77, 82, -56, 77, 45, 46, 78, -51, 75, 7, -118, 20, -89, 22, -107, 1, -87, -116, -60, 98, -123, -92, -44, -44, 60, -123, -30, -110, -60, -94, -110, -44, 20, 29, -123, -30, -54, -30, -110, -44, 92, -123, -44, -118, -52, 18, 69, 0, 80, 75, 7, 8, 91, -63, -114, 22, 62, 0, 0, 0, 63, 0, 0, 0 };

    private static final byte[] encodedTextH = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -125, 115, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -29, -27, -46, 5, 2, 91, 91, 5, 93, 59, 8, 84, 40, 47, 47, -41, 51, 52, 50, 46, 79, 77, -54, 77, 45, 46, 78, -51, 75, 79, 45, -46, 75, -50, -49, 85, -80, -47, 5, 67, 5, 91, 91, -112, 14, 93, 0, 80, 75, 7, 8, -18, -36, 112, -88, 47, 0, 0, 0, 57, 0, 0, 0 };

    private static final byte[] encodedTextI = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -90, 115, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -45, -43, -43, -43, -75, -75, 85, -48, -75, -125, 64, -123, -14, -14, 114, 61, 67, 35, -29, -14, -44, -92, -36, -44, -30, -30, -44, -68, -12, -44, 34, -67, -28, -4, 92, 5, 27, 93, 48, 84, -80, -75, -43, 5, 1, 94, 46, 94, 46, 0, 80, 75, 7, 8, 59, -49, 37, 115, 50, 0, 0, 0, 59, 0, 0, 0 };

    private static final byte[] encodedTextJ = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -39, 114, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, -55, -56, 44, 86, 0, -94, -76, -94, -44, 84, -123, -78, -44, -94, -30, -52, -4, 60, -123, -4, 52, 5, 67, 35, 99, -123, -16, -44, 36, 5, -33, -44, -30, -30, -44, -68, -12, -44, 34, -123, -32, -44, 34, -96, -68, 2, 0, 80, 75, 7, 8, 1, 17, -78, 91, 49, 0, 0, 0, 50, 0, 0, 0 };

    private static final byte[] encodedTextK = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 12, 115, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 13, -56, -63, 13, -128, 32, 12, 0, -64, 85, -70, -128, 16, -11, -57, 2, -50, 1, -92, 88, -109, 2, -122, 22, 27, -73, -41, 123, 30, 28, -88, -96, -124, 80, 38, 51, 60, 56, -28, -22, 45, 0, -87, -34, -63, 123, 51, 115, -21, -74, 23, -114, 66, -103, -94, -70, -36, -85, -1, -61, 48, 85, 20, -63, 118, -30, 88, -46, 124, 29, 105, 101, -8, 0, 80, 75, 7, 8, 62, 44, 29, 80, 74, 0, 0, 0, 76, 0, 0, 0 };

    private static final byte[] encodedTextL = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 33, 115, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, 79, -51, 73, -50, -49, 77, 85, 40, -55, 87, 40, 45, 78, 85, 48, 52, 50, 86, 8, 79, 77, 82, -16, 77, 45, 46, 78, -51, 75, 79, 45, 82, 8, 78, 45, 42, 3, 82, 0, 80, 75, 7, 8, 56, -113, -10, -107, 41, 0, 0, 0, 41, 0, 0, 0 };

    private static final byte[] encodedTextM = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 55, 115, 119, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, -55, -56, 44, 86, 0, -94, 68, -123, -76, -46, -100, 28, -123, -78, -44, -94, -30, -52, -4, 60, -123, -4, 52, 5, 67, 35, 99, -123, -16, -44, 36, 5, -33, -44, -30, -30, -44, -68, -12, -44, 34, -123, -32, -44, 34, -96, -68, 2, 0, 80, 75, 7, 8, 105, 26, 119, 29, 51, 0, 0, 0, 52, 0, 0, 0 };

    private static final byte[] encodedTextN = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 37, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 72, -53, 47, 82, 0, 0, 80, 75, 7, 8, 103, -57, 66, 124, 7, 0, 0, 0, 5, 0, 0, 0 };

    private static final byte[] encodedTextO = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 67, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 40, 45, 78, 45, 42, 86, -56, -55, 76, 78, -51, 43, 78, 5, 0, 80, 75, 7, 8, 114, 68, -77, -63, 16, 0, 0, 0, 14, 0, 0, 0 };

    private static final byte[] encodedTextP = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 93, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 43, -51, -53, -55, -52, -51, 44, 81, 40, 40, -54, 7, 0, 80, 75, 7, 8, -43, 39, 32, -93, 13, 0, 0, 0, 11, 0, 0, 0 };

    private static final byte[] encodedTextQ = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 120, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 43, -51, -53, -55, -52, -51, 44, 1, 0, 80, 75, 7, 8, -91, 81, 118, -88, 9, 0, 0, 0, 7, 0, 0, 0 };

    /**
     * 24 h * 60 min * 60 s * 1000 ms = 86,400,000, the length of one day in milliseconds; the
     * field is public and not final.
     */
    public static long oneDayMillis = 86400000L;

    public static final ArrayList reservedList = new ArrayList();

    /**
     * The static block below appends seven version strings in a fixed order; the list reference is
     * final but its contents can still be changed.
     */
    public static final ArrayList versionList = new ArrayList();

    static {
        versionList.add("2.0-0323");
        versionList.add("2.1-0608");
        versionList.add("2.2-0723");
        versionList.add("2.3-0918");
        versionList.add("2.4-0603");
        versionList.add("2.5-0823");
        versionList.add("2.6-0822");
    }

    /**
     * This field and the five ints below keep these defaults only until loadGlobalConfig parses
     * user-timeout, user-connection-timeout, user-idle-timeout, max-connection,
     * message-handle-workers and listen-workers; a non-numeric value makes Integer.parseInt throw,
     * which loadServerConfig turns into an exit.
     */
    public static int userTimeoutSeconds = 300;

    public static int userConnectionTimeout = 30;

    public static int userIdleTimeout = 300;

    public static int maxConnection = 10000;

    public static int messageHandleWorkers = 50;

    public static int listenWorkers = 20;

    /**
     * Replaced by the data-path text in loadGlobalConfig and used as given, so a relative value
     * resolves against the working directory.
     */
    public static String dataPath = "data";

    public static String ipToCountryFileName = "ip-to-country.csv";

    /**
     * Built with the platform separator; in this class it only names the file in
     * loadServerConfig's failure message, since configLoader.load is not passed this path.
     */
    public static String serverConfigPath = "etc" + AppConstants.FILE_SEPARATOR + "wmserver.xml";

    /**
     * Not assigned in this class, so it stays null until other code sets it.
     */
    public static IpRegionLocator ipRegionLocator;

    /**
     * Replaced by admin-logs-path in loadGlobalConfig; initLogging creates or checks this
     * directory and places the three log files below in it.
     */
    private static String adminLogsPath = "logs";

    private static String accessLogFileName = "access.log";

    private static String errorLogFileName = "error.log";

    private static String verboseLogFileName = "verbose.log";

    public static ServiceRegistry passwordHasher = new ServiceRegistry();

    /**
     * Assigned together with timeZoneId at the end of loadGlobalConfig's time-zone handling, so
     * the two describe the same offset.
     */
    public static TimeZoneOffset timeZoneConfig = new TimeZoneOffset();

    /**
     * Holds the ID string passed to TimeZone.getTimeZone, for example GMT+8, not a region name.
     */
    public static String timeZoneId = "GMT";

    /**
     * Fallback HTTP document root when the configured documentRoot is blank; on a slash-separator
     * platform it reads ../client, relative to the working directory.
     */
    private static String relativeClientPath = ".." + AppConstants.FILE_SEPARATOR + "client";

    public static int httpListenWorkers = 20;

    /**
     * Stays 0 when the optional max-connections-per-ip element is absent; loadGlobalConfig only
     * overwrites it when the element exists.
     */
    public static int maxConnectionsPerIp = 0;

    public static int httpMessageHandleWorkers = 10;

    /**
     * Set in loadServerConfig by a case-insensitive check that os.name starts with win;
     * printServerUrl uses it to choose between a real host and a placeholder, and whether to write
     * shortcut files.
     */
    public static boolean isWindows = false;

    /**
     * Null until initServerUuid builds it from the server UUID; every later step that configures
     * or reads connection settings goes through this object.
     */
    private static ClientConfig connectionSettings = null;

    /**
     * Only set through setServerDatabase; this class never creates a database itself.
     */
    private static DbAccess serverDatabase = null;

    /**
     * loadServerConfig attaches a new DbConfigManager to this registry before reading any
     * configuration.
     */
    private static ServerRegistry serverRegistry = new ServerRegistry();

    private static final ConfigStore configLoader = new ConfigStore();

    /**
     * The enable flag and the ip and port params of the database-server block replace these three
     * defaults in loadServerConfig.
     */
    public static boolean databaseEnabled = true;

    public static String databaseHost = "localhost";

    public static int databasePort = 9001;

    /**
     * Replaced by the database-mode element text in loadGlobalConfig and stored as free text, not
     * as one of the numeric keys of integratedDbModeNames.
     */
    private static String databaseMode = "Derby";

    /**
     * Replaced in loadServerConfig by the application param of the media-server block.
     */
    public static String applicationName = "123flashchat";

    /**
     * rtmpEnabled, rtmpHost and rtmpPort come from the rtmp-server child of the media-server
     * block; enable counts as on in any letter case.
     */
    public static boolean rtmpEnabled = true;

    public static String rtmpHost = "*";

    public static int rtmpPort = 1935;

    public static boolean reservedFlagD = false;

    /**
     * loadServerConfig stores the HTTP host and port on connectionSettings, not here, so this
     * class leaves these two fields at their defaults.
     */
    public static String httpHost = "*";

    public static int httpPort = 8088;

    /**
     * The two rtmp worker counts are parsed from child elements of the media-server block; the
     * rtmpt pair below is not assigned in this class.
     */
    public static int rtmpListenWorkers = 5;

    public static int rtmpMessageHandleWorkers = 10;

    public static int rtmptListenWorkers = 5;

    public static int rtmptMessageHandleWorkers = 10;

    /**
     * Both memory values are parsed as plain ints from the minmemory and maxmemory params of the
     * media-server block.
     */
    public static int minMemory = 8;

    public static int maxMemory = 8;

    /**
     * loadHostAllowList overwrites this with the raw comma-separated contact string, untrimmed and
     * without the localhost entry it adds to the list.
     */
    public static String allowedHosts = "*";

    public static final String groupsFilePath = "etc" + AppConstants.FILE_SEPARATOR + "groups";

    /**
     * Null until initClientParamsBuilder runs, so getClientParamsBuilder returns null before then.
     */
    private static ClientParamsBuilder clientParamsBuilder = null;

    /**
     * Null until initProtocolHandler picks a concrete subclass from the startup profile.
     */
    private static GroupManager protocolHandler = null;

    public static boolean reservedFlagE = false;

    /**
     * Rebuilt from scratch by each loadHostAllowList call.
     */
    private static SessionRegistry hostAccessList = new SessionRegistry();

    private static String uuidFilePath = "etc" + AppConstants.FILE_SEPARATOR + "uuid";

    /**
     * 36 is the length of a canonical UUID string: 32 hex digits plus 4 hyphens; initServerUuid
     * treats any other length as a bad file.
     */
    private static int uuidLength = 36;

    /**
     * Captured once when the class is initialized, so it marks class load time rather than the end
     * of startup.
     */
    public static final long startTime = System.currentTimeMillis();

    /**
     * Declared as ZipTemplates but filled by printStartupStatus; loadHostAllowList and
     * initProtocolHandler dereference it without a null check.
     */
    private static ZipTemplates startupStatus = null;

    /**
     * Keys are the decimal strings "0" to "7", so lookups must pass a String such as "7"; passing
     * the Integer 7 finds nothing, because HashMap compares keys with equals.
     */
    public static final HashMap integratedDbModeNames = new HashMap();

    static {
        integratedDbModeNames.put(String.valueOf(0), "None");
        integratedDbModeNames.put(String.valueOf(1), "Mysql");
        integratedDbModeNames.put(String.valueOf(2), "Oracle");
        integratedDbModeNames.put(String.valueOf(3), "Common");
        integratedDbModeNames.put(String.valueOf(4), "URL");
        integratedDbModeNames.put(String.valueOf(5), "ODBC");
        integratedDbModeNames.put(String.valueOf(6), "Default");
        integratedDbModeNames.put(String.valueOf(7), "Derby");
    }

    /**
     * A copy-on-write list, so iterators work on a snapshot and are not disturbed by concurrent
     * additions; setConnectionList swaps the whole reference.
     */
    private static CopyOnWriteArrayList connectionList = new CopyOnWriteArrayList();

    /**
     * loadGlobalConfig appends to this list without clearing it, so calling it twice adds each
     * address a second time; isNoMaxConnectionsIp checks it by exact match.
     */
    private static final ArrayList noMaxConnectionsIpList = new ArrayList();

    private static final BlockListOperations blockListOperations = new BlockListOperations();

    private static final BlacklistOperations blacklistOperations = new BlacklistOperations();

    private static final GroupStats sessionStore = new GroupStats();

    /**
     * Keys are lower-cased user names, so every super-admin lookup below is case-insensitive.
     */
    private static ConcurrentHashMap superAdmins = new ConcurrentHashMap();

    /**
     * loadHostConfig enables this object, sets its password and fills its allow list only when an
     * allow-access-from element is present.
     */
    private static final RemoteAccessControl remoteAccessControl = new RemoteAccessControl();

    private static final ConnectionRegistry connectionRegistry = new ConnectionRegistry();

    private static final ChatWindowRegistry chatWindowRegistry = new ChatWindowRegistry();

    /**
     * Reads the UUID stored by writeUTF in the uuid file. If the file is missing, unreadable or
     * holds a string that is not 36 characters long, it generates a random UUID and tries to store
     * it; a failed write is ignored, so that UUID lasts for this run only. In every case the
     * method ends by creating connectionSettings from the UUID it settled on.
     */
    public static void initServerUuid() {
        String serverUuid = "";
        File uuidFile = new File(uuidFilePath);
        try {
            if (uuidFile.exists()) {
                try (RandomAccessFile raf = new RandomAccessFile(uuidFilePath, "r")) {
                    serverUuid = raf.readUTF();
                }
            }
            // A missing file leaves the empty string, whose length 0 is not 36, so the same
            // fallback as a read error runs; throwing here is how that shared catch path is
            // reached.
            if (serverUuid.length() != uuidLength) {
                throw new Exception();
            }
        } catch (Exception readError) {
            serverUuid = UUID.randomUUID().toString();
            try {
                // Mode rw does not truncate, and writeUTF writes a two-byte length and then the
                // text at offset 0, so a 36-character UUID takes 38 bytes; any longer old content
                // after that is left in place but not read back, because readUTF stops at the
                // stored length.
                RandomAccessFile raf = new RandomAccessFile(uuidFilePath, "rw");
                raf.writeUTF(serverUuid);
                raf.close();
            } catch (Exception writeError) {
            }
        }
        // Everything that later touches connectionSettings depends on this assignment.
        connectionSettings = new ClientConfig(serverUuid);
    }

    /**
     * Creates the startup status object and stops the process with exit code 1 when getStatus
     * reports -1, -2, -3 or -4, after printing the text tied to that code; -1 also calls reset
     * first. Otherwise it prints several status lines chosen by the object's concrete class and
     * its profile's user level and room id. It must run before loadHostAllowList and
     * initProtocolHandler, which read startupStatus.
     */
    public static void printStartupStatus() {
        int status;
        startupStatus = new ZipFileTemplate();
        if ((status = startupStatus.getStatus()) == -2) {
            System.out.println(Compressor.zipDecompress(encodedTextC));
            System.exit(1);
        } else if (status == -4) {
            System.out.println(Compressor.zipDecompress(encodedTextD));
            System.exit(1);
        } else if (status == -3) {
            System.out.println(Compressor.zipDecompress(encodedTextE));
            System.exit(1);
        } else if (status == -1) {
            startupStatus.reset();
            System.out.println(Compressor.zipDecompress(encodedTextA));
            System.exit(1);
        }
        // The room id as text is worked out before the class checks; it is spliced into the middle
        // of one printed line, and only the LockState branch may replace it.
        String cc = String.valueOf(startupStatus.getConfig().getRoomId());
        if (startupStatus instanceof ZipFileTemplate) {
            // Only user level 5 together with room id 10 passes; for that profile four lines are
            // printed, the second with "10" spliced between decoded parts, while any other pair
            // prints the failure text and exits with code 1.
            if ((startupStatus.getConfig().getUserLevel() == 5) && (startupStatus.getConfig().getRoomId() == 10)) {
                System.out.println(Compressor.zipDecompress(encodedTextH));
                System.out.println((new StringBuilder()).append(Compressor.zipDecompress(encodedTextJ)).append(Compressor.zipDecompress(encodedTextB)).append(Compressor.zipDecompress(encodedTextN)).append(cc).append(Compressor.zipDecompress(encodedTextO)).toString());
                System.out.println(Compressor.zipDecompress(encodedTextK));
                System.out.println(Compressor.zipDecompress(encodedTextI));
            } else {
                System.out.println(Compressor.zipDecompress(encodedTextA));
                System.exit(1);
            }
        } else if (startupStatus instanceof LockState) {
            // When the room id is 0, the spliced value becomes one decoded text for user levels 2
            // and 3 and another for every other level; a non-zero room id keeps its number.
            if (startupStatus.getConfig().getRoomId() == 0) {
                if ((startupStatus.getConfig().getUserLevel() == 2) || (startupStatus.getConfig().getUserLevel() == 3)) {
                    cc = Compressor.zipDecompress(encodedTextP);
                } else {
                    cc = Compressor.zipDecompress(encodedTextQ);
                }
            }
            System.out.println(Compressor.zipDecompress(encodedTextH));
            System.out.println((new StringBuilder()).append(Compressor.zipDecompress(encodedTextL)).append(Compressor.zipDecompress(encodedTextB)).toString());
            System.out.println((new StringBuilder()).append(Compressor.zipDecompress(encodedTextM)).append(Compressor.zipDecompress(encodedTextB)).append(Compressor.zipDecompress(encodedTextN)).append(cc).append(Compressor.zipDecompress(encodedTextO)).toString());
            System.out.println(Compressor.zipDecompress(encodedTextI));
            // The session key gets its own line only when it is non-empty.
            if (startupStatus.getConfig().getSessionKey().length() > 0) {
                System.out.println(startupStatus.getConfig().getSessionKey());
            }
        } else {
            startupStatus.reset();
            System.out.println(Compressor.zipDecompress(encodedTextA));
            System.exit(1);
        }
    }

    /**
     * Rebuilds the host access list as localhost plus each comma-separated entry of the startup
     * profile's contact info, then refreshes it. Entries are not trimmed, so "a.com, b.com" gives
     * localhost, a.com and " b.com", and an empty contact string adds one empty entry because
     * splitting "" returns [""]. Requires printStartupStatus to have run.
     */
    public static void loadHostAllowList() {
        hostAccessList.clear();
        hostAccessList.add("localhost");
        String[] segments = startupStatus.getConfig().getContactInfo().split(",");
        for (int i = 0; i < segments.length; i++) {
            hostAccessList.add(segments[i]);
        }
        hostAccessList.refresh();
        allowedHosts = startupStatus.getConfig().getContactInfo();
    }

    public static void loadServerConfig() {
        try {
            String osName = System.getProperty("os.name");
            // An os.name shorter than three characters makes substring throw, which the catch
            // below turns into an exit.
            isWindows = osName.substring(0, 3).equalsIgnoreCase("win");
            serverRegistry.setConfigManager(new DbConfigManager());
            Message setting = configLoader.load(true);
            Message tcpBlk = setting.findChild("Connection");
            // Every findChild and getParam here is dereferenced directly, so a missing element or
            // param throws a NullPointerException and ends startup through the catch.
            connectionSettings.setPrimaryHost(tcpBlk.findChild("primary-server").getParam("ip").getContent());
            connectionSettings.setPrimaryPort(Integer.parseInt(tcpBlk.findChild("primary-server").getParam("port").getContent()));
            connectionSettings.setSecondaryHost(tcpBlk.findChild("secondary-server").getParam("ip").getContent());
            connectionSettings.setSecondaryPort(Integer.parseInt(tcpBlk.findChild("secondary-server").getParam("port").getContent()));
            // Enable flags are upper-cased and compared with ON, so on, On and ON all enable, and
            // any other text disables.
            connectionSettings.setSecondaryEnabled(tcpBlk.findChild("secondary-server").getParam("enable").getContent().toUpperCase().equals("ON"));
            connectionSettings.setHttpHost(tcpBlk.findChild("http-server").getParam("ip").getContent());
            connectionSettings.setHttpPort(Integer.parseInt(tcpBlk.findChild("http-server").getParam("port").getContent()));
            connectionSettings.setHttpEnabled(tcpBlk.findChild("http-server").getParam("enable").getContent().toUpperCase().equals("ON"));
            String clientPathSetting = tcpBlk.findChild("http-server").getParam("documentRoot").getContent();
            String clientPath;
            // Worked example on a slash platform: C:\web\client\ becomes C:/web/client/ and then
            // loses its one trailing separator, giving C:/web/client; a blank value switches to
            // the relative client path instead.
            if (clientPathSetting.trim().length() > 0) {
                if (AppConstants.FILE_SEPARATOR.equals("\\")) {
                    // replaceAll takes regular expressions, so "\\\\" stands for one literal
                    // backslash, both as the pattern and as the replacement.
                    clientPath = clientPathSetting.replaceAll("/", "\\\\");
                } else {
                    clientPath = clientPathSetting.replaceAll("\\\\", "/");
                }
                // Only a single trailing separator is removed; a value ending in two keeps one.
                if (clientPath.substring(clientPath.length() - 1).equals(AppConstants.FILE_SEPARATOR)) {
                    clientPath = clientPath.substring(0, clientPath.length() - 1);
                }
            } else {
                clientPath = relativeClientPath;
            }
            // Writes the normalized path back into the tree, so the tree later handed to
            // ConfigStore.apply carries it rather than the raw text.
            tcpBlk.findChild("http-server").putParam("documentRoot", clientPath);
            connectionSettings.setClientDirectory(clientPath);
            connectionSettings.setMaxBodySize(Integer.parseInt(tcpBlk.findChild("http-server").getParam("maxUPLoadSize").getContent()));
            Message fileAccessBlk = tcpBlk.findChild("http-server").findChild("file-allow-access");
            // The referer host list is cleared before it is refilled, so a reload replaces the
            // hosts instead of appending to them.
            connectionSettings.getRefererHosts().clear();
            for (Message hostEntry : (List<Message>) fileAccessBlk.getChildren()) {
                connectionSettings.getRefererHosts().add(hostEntry.getContent());
            }
            // Runs between the HTTP and media-server blocks; its parse failures are caught by this
            // method's catch and also end the process.
            loadGlobalConfig(setting);
            Message mediaServerBlk = setting.findChild("red5-media-server");
            applicationName = mediaServerBlk.getParam("application").getContent();
            minMemory = Integer.parseInt(mediaServerBlk.getParam("minmemory").getContent());
            maxMemory = Integer.parseInt(mediaServerBlk.getParam("maxmemory").getContent());
            Message rtmpServerBlk = mediaServerBlk.findChild("rtmp-server");
            rtmpHost = rtmpServerBlk.getParam("ip").getContent();
            rtmpPort = Integer.parseInt(rtmpServerBlk.getParam("port").getContent());
            rtmpEnabled = rtmpServerBlk.getParam("enable").getContent().equalsIgnoreCase("on");
            rtmpListenWorkers = Integer.parseInt(mediaServerBlk.findChild("rtmp-listen-workers").getContent());
            rtmpMessageHandleWorkers = Integer.parseInt(mediaServerBlk.findChild("rtmp-message-handle-workers").getContent());
            Message dbBlk = setting.findChild("database-server");
            databaseEnabled = dbBlk.getParam("enable").getContent().equalsIgnoreCase("on");
            databaseHost = dbBlk.getParam("ip").getContent();
            databasePort = Integer.parseInt(dbBlk.getParam("port").getContent());
            Message smtpBlk = setting.findChild("mail-smtp-server");
            // The SMTP block is optional; when it exists, every one of its children must be
            // present, and the constructed object is not kept by this method.
            if (smtpBlk != null) {
                boolean smtpEnabled = smtpBlk.getParam("enable").getContent().equalsIgnoreCase("on");
                String smtpServer = smtpBlk.findChild("host").getContent();
                int smtpPort = Integer.parseInt(smtpBlk.findChild("port").getContent());
                String smtpUser = smtpBlk.findChild("auth-user").getContent();
                String smtpPass = smtpBlk.findChild("auth-password").getContent();
                boolean smtpSsl = smtpBlk.findChild("ssl").getContent().equalsIgnoreCase("on");
                new SslProviderInstaller(smtpServer, smtpPort, smtpUser, smtpPass, smtpSsl, smtpEnabled);
            }
            // Host settings load after everything else, and ConfigStore.apply then receives the
            // tree with the documentRoot and any time-zone edits made above.
            loadHostConfig(setting);
            ConfigStore.apply(setting);
        } catch (Exception error) {
            System.out.println("Init global server configuration " + serverConfigPath + " error: " + error);
            System.out.println("Server Started failed");
            System.exit(1);
        }
    }

    /**
     * Parses the Global block into the worker, connection, timeout and path fields, sets the JVM
     * default time zone and appends the per-IP exemption list. Every element it reads is required
     * except max-connections-per-ip and time-zone, and a missing one throws a NullPointerException
     * to the caller. It is public, but outside loadServerConfig nothing here catches those
     * failures.
     */
    public static void loadGlobalConfig(Message setting) {
        Message globalBlk = setting.findChild("Global");
        messageHandleWorkers = Integer.parseInt(globalBlk.findChild("message-handle-workers").getContent());
        listenWorkers = Integer.parseInt(globalBlk.findChild("listen-workers").getContent());
        httpListenWorkers = Integer.parseInt(globalBlk.findChild("http-listen-workers").getContent());
        httpMessageHandleWorkers = Integer.parseInt(globalBlk.findChild("http-message-handle-workers").getContent());
        maxConnection = Integer.parseInt(globalBlk.findChild("max-connection").getContent());
        userTimeoutSeconds = Integer.parseInt(globalBlk.findChild("user-timeout").getContent());
        userConnectionTimeout = Integer.parseInt(globalBlk.findChild("user-connection-timeout").getContent());
        userIdleTimeout = Integer.parseInt(globalBlk.findChild("user-idle-timeout").getContent());
        dataPath = globalBlk.findChild("data-path").getContent();
        adminLogsPath = globalBlk.findChild("admin-logs-path").getContent();
        if (globalBlk.findChild("max-connections-per-ip") != null) {
            maxConnectionsPerIp = Integer.parseInt(globalBlk.findChild("max-connections-per-ip").getContent());
        }
        // Without a time-zone element, tz stays GMT and tzo keeps its default, and the JVM zone is
        // still set to GMT below.
        String tz = "GMT";
        TimeZoneOffset tzo = new TimeZoneOffset();
        if (globalBlk.findChild("time-zone") != null) {
            // While the firstrun file exists, the JVM's current raw offset is used instead of the
            // configured value; integer division truncates to whole hours, so +5:30 (19,800,000
            // ms) becomes 5 and -3:30 becomes -3.
            File flagFile = new File("firstrun");
            if (flagFile.exists()) {
                TimeZone defaultTz = TimeZone.getDefault();
                tzo = new TimeZoneOffset(String.valueOf(defaultTz.getRawOffset() / 1000 / 60 / 60));
            } else {
                tzo = new TimeZoneOffset(globalBlk.findChild("time-zone").getContent());
            }
            // In the negative case getOffset() is appended with no sign added here; otherwise a
            // plus sign is inserted, so an offset of 8 gives GMT+8.
            if (tzo.isNegative()) {
                tz += tzo.getOffset();
            } else {
                tz = tz + "+" + tzo.getOffset();
            }
            // On first run the detected offset is written back into the tree, so ConfigStore.apply
            // later receives it in place of the old value.
            if (flagFile.exists()) {
                globalBlk.findChild("time-zone").setContent(tzo.getOffset());
            }
        }
        // TimeZone.setDefault changes the zone for the whole JVM, and TimeZone.getTimeZone returns
        // GMT for an ID it cannot understand.
        TimeZone.setDefault(TimeZone.getTimeZone(tz));
        System.out.println("Set System Timezone " + tz);
        timeZoneId = tz;
        timeZoneConfig = tzo;
        databaseMode = globalBlk.findChild("database-mode").getContent();
        // This element is required; each child is trimmed, and blank ones are skipped before being
        // appended.
        Message whitelistRoot = globalBlk.findChild("no-max-connections-per-ip-restriction-list");
        for (Message entry : (List<Message>) whitelistRoot.getChildren()) {
            String ip = entry.getContent().trim();
            if (ip.length() > 0) {
                noMaxConnectionsIpList.add(ip);
            }
        }
    }

    /**
     * Reads the optional host block. Each super-admin child needs name, passwd and md5 params,
     * with md5 treated as on in any letter case; duplicates by lower-cased name keep the first
     * entry, as addSuperAdmin decides. An allow-access-from element turns remote access control
     * on, sets its password param and appends each trimmed child to the allow list.
     */
    private static void loadHostConfig(Message setting) throws UnknownHostException {
        Message hostBlk = setting.findChild("host");
        if (hostBlk != null) {
            Message adminsBlk = hostBlk.findChild("super-admin");
            if (adminsBlk != null) {
                for (Message entryRef : (List<Message>) adminsBlk.getChildren()) {
                    String user = entryRef.getParam("name").getContent();
                    String pass = entryRef.getParam("passwd").getContent();
                    boolean md5 = entryRef.getParam("md5").getContent().equalsIgnoreCase("on");
                    addSuperAdmin(new Credential(user, pass, md5));
                }
            }
            Message controlBlk = hostBlk.findChild("allow-access-from");
            if (controlBlk != null) {
                remoteAccessControl.setEnabled(true);
                remoteAccessControl.setPassword(controlBlk.getParam("password").getContent());
                for (Message item : (List<Message>) controlBlk.getChildren()) {
                    remoteAccessControl.getAllowList().add(item.getContent().trim());
                }
            }
        }
    }

    /**
     * Makes sure the admin log directory exists and is writable, exiting with code 1 otherwise,
     * then builds and applies a log4j XML configuration from AppConstants.logLevel. Call it after
     * loadGlobalConfig if the configured admin-logs-path should take effect rather than the
     * default logs.
     */
    public static void initLogging() {
        File dirPath;
        // File.mkdir creates only the last directory, so a path whose parent is missing also fails
        // and exits.
        if ((dirPath = new File(adminLogsPath)).exists()) {
            if (!dirPath.canWrite()) {
                System.out.println("Fatal Error: Log path: " + adminLogsPath + " can't write");
                System.exit(1);
            }
        } else if (!dirPath.mkdir()) {
            System.out.println("Fatal Error: Data path: " + adminLogsPath + " can't create");
            System.exit(1);
        }
        String logFileA = adminLogsPath + AppConstants.FILE_SEPARATOR + accessLogFileName;
        String logFileE = adminLogsPath + AppConstants.FILE_SEPARATOR + errorLogFileName;
        String logFileV = adminLogsPath + AppConstants.FILE_SEPARATOR + verboseLogFileName;
        try {
            int logMode = AppConstants.logLevel;
            // Backslashes become forward slashes so Windows paths are written into the XML File
            // params as forward-slash paths.
            String verbosePath = logFileV.replace('\\', '/');
            String accessPath = logFileA.replace('\\', '/');
            String errorPath = logFileE.replace('\\', '/');
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buffer.append("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">");
            // Log level 0 adds a console appender that passes DEBUG only; level 1 adds an
            // unfiltered verbose file; any other value adds neither, so WARN messages then reach
            // no appender at all.
            if (logMode == 0) {
                buffer.append("<appender name=\"stdout\" class=\"org.apache.log4j.ConsoleAppender\">");
                buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
                // hh with a is a 12-hour clock plus an AM/PM marker, and z adds the zone name set
                // by loadGlobalConfig.
                buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
                buffer.append("</layout>");
                buffer.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
                buffer.append("<param name=\"LevelMin\" value=\"DEBUG\"/>");
                buffer.append("<param name=\"LevelMax\" value=\"DEBUG\"/>");
                buffer.append("</filter>");
                buffer.append("</appender>");
            }
            if (logMode == 1) {
                buffer.append("<appender name=\"Verbose\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
                buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
                buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
                buffer.append("</layout>");
                buffer.append("<param name=\"File\" value=\"" + verbosePath + "\"/>");
                // DailyRollingFileAppender rolls over each day; the d pattern letter leaves the
                // day of the month without a leading zero in the suffix.
                buffer.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
                buffer.append("</appender>");
            }
            // The access file takes INFO only and the error file below takes ERROR only, because
            // each LevelRangeFilter has the same minimum and maximum.
            buffer.append("<appender name=\"AInfo\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
            buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
            buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
            buffer.append("</layout>");
            buffer.append("<param name=\"File\" value=\"" + accessPath + "\"/>");
            buffer.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
            buffer.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
            buffer.append("<param name=\"LevelMin\" value=\"INFO\"/>");
            buffer.append("<param name=\"LevelMax\" value=\"INFO\"/>");
            buffer.append("</filter>");
            buffer.append("</appender>");
            buffer.append("<appender name=\"AError\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
            buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
            buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
            buffer.append("</layout>");
            buffer.append("<param name=\"File\" value=\"" + errorPath + "\"/>");
            buffer.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
            buffer.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
            buffer.append("<param name=\"LevelMin\" value=\"ERROR\"/>");
            buffer.append("<param name=\"LevelMax\" value=\"ERROR\"/>");
            buffer.append("</filter>");
            buffer.append("</appender>");
            // The root priority ALL lets every level reach the appenders, so the per-appender
            // filters alone decide what each file receives.
            buffer.append("<root>");
            buffer.append("<priority value=\"ALL\"/>");
            if (logMode == 0) {
                buffer.append("<appender-ref ref=\"stdout\"/>");
            }
            if (logMode == 1) {
                buffer.append("<appender-ref ref=\"Verbose\"/>");
            }
            buffer.append("<appender-ref ref=\"AInfo\"/>");
            buffer.append("<appender-ref ref=\"AError\"/>");
            buffer.append("</root>");
            buffer.append("</log4j:configuration>");
            // Any failure here leaves log4j unconfigured, with no message.
            Document doc = builder.parse(new ByteArrayInputStream(buffer.toString().getBytes("UTF-8")));
            DOMConfigurator.configure(doc.getDocumentElement());
        } catch (Exception ex) {
        }
    }

    /**
     * Prints the test URL once the HTTP server has started. The actual host is shown only on
     * Windows; other platforms print a placeholder. Port 80 is omitted from the URL.
     */
    public static void printServerUrl() {
        System.out.println("123 Web Messenger Server has been Started!");
        // Nothing past the first banner line is printed unless the HTTP server reports that it
        // started.
        if (connectionSettings.isHttpStarted()) {
            String adminUrl = "localhost";
            // A host of * means no fixed interface, so the local host address is looked up; if
            // that lookup fails the URL keeps localhost.
            if (connectionSettings.getHttpHost().equals("*")) {
                try {
                    adminUrl = InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException err) {
                }
            } else {
                adminUrl = connectionSettings.getHttpHost();
            }
            // On platforms other than Windows the resolved address is thrown away and replaced by
            // the placeholder text.
            adminUrl = isWindows ? "http://" + adminUrl : "http://<your_server_ip_address>";
            if (connectionSettings.getHttpPort() != 80) {
                adminUrl += ":" + connectionSettings.getHttpPort();
            }
            if (isWindows) {
                File firstRunFile = new File("firstrun");
                if (firstRunFile.exists() && firstRunFile.canWrite()) {
                    try {
                        // Both shortcut files use the internet-shortcut format in the parent
                        // directory and are overwritten rather than appended; the admin one adds
                        // the panel page path to the end of the same URL line.
                        String integrationFile = "[InternetShortcut]" + AppConstants.LINE_SEPARATOR;
                        integrationFile += "URL=" + adminUrl;
                        PrintWriter writer = new PrintWriter(new FileOutputStream(".." + AppConstants.FILE_SEPARATOR + "standard.url", false));
                        writer.println(integrationFile);
                        writer.flush();
                        writer.close();
                        writer = new PrintWriter(new FileOutputStream(".." + AppConstants.FILE_SEPARATOR + "admin_panel.url", false));
                        integrationFile = integrationFile + "/123webmessenger_adminpanel.html";
                        writer.println(integrationFile);
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                    }
                }
            }
            // The firstrun marker is deleted here on every platform once HTTP has started, so the
            // first-run time-zone detection in loadGlobalConfig stops applying after the first
            // such start.
            File firstRunFile = new File("firstrun");
            if (firstRunFile.exists() && firstRunFile.canWrite()) {
                firstRunFile.delete();
            }
            System.out.println("You can open this url to test: " + adminUrl);
            if (!isWindows) {
                System.out.println("Replace <your_server_ip_address> with the real one");
            }
        }
    }

    /**
     * Returns the raw database-mode text from loadGlobalConfig, or the field's initial value if
     * that never ran.
     */
    public static String getDatabaseMode() {
        return databaseMode;
    }

    /**
     * Null before initServerUuid has run.
     */
    public static ClientConfig getConnectionSettings() {
        return connectionSettings;
    }

    public static void setServerDatabase(DbAccess database) {
        serverDatabase = database;
    }

    public static DbAccess getServerDatabase() {
        return serverDatabase;
    }

    public static ServerRegistry getServerRegistry() {
        return serverRegistry;
    }

    public static ClientParamsBuilder getClientParamsBuilder() {
        return clientParamsBuilder;
    }

    /**
     * Picks the protocol handler from the startup profile's user level: 2 gives GroupInitializer,
     * 3 gives ServerStartup, 6 gives ChannelLocator and any other level a plain GroupManager, all
     * stored through the GroupManager type. Requires printStartupStatus first.
     */
    public static void initProtocolHandler() {
        ClientProfile status;
        ClientProfile clientProfile = status = startupStatus.getConfig();
        protocolHandler = clientProfile.getUserLevel() == 2 ? new GroupInitializer() : (clientProfile.getUserLevel() == 3 ? new ServerStartup() : (clientProfile.getUserLevel() == 6 ? new ChannelLocator() : new GroupManager()));
    }

    /**
     * Replaces any earlier builder, so callers holding the old one keep using it.
     */
    public static void initClientParamsBuilder() {
        clientParamsBuilder = new ClientParamsBuilder();
    }

    public static GroupManager getProtocolHandler() {
        return protocolHandler;
    }

    public static SessionRegistry getHostAccessList() {
        return hostAccessList;
    }

    /**
     * Compares the server-side local address of the client's connection with the primary host,
     * mapping * to 127.0.0.1. With a primary host of *, a client connected through the loopback
     * address counts as admin and one connected through any other interface does not. If reading
     * the address fails, the empty string is compared, which returns false unless the primary host
     * itself is empty.
     */
    public static boolean isFromAdminHost(ClientSession client) {
        String localIp = "";
        try {
            localIp = client.getLocalAddress().getHostAddress();
        } catch (Exception err) {
        }
        return localIp.equals(connectionSettings.getPrimaryHost().equals("*") ? "127.0.0.1" : connectionSettings.getPrimaryHost());
    }

    /**
     * Null until printStartupStatus has run.
     */
    public static ZipTemplates getServerStatus() {
        return startupStatus;
    }

    public static ConfigStore getConfigLoader() {
        return configLoader;
    }

    /**
     * Iterators handed out earlier keep walking the old list's snapshot after the swap.
     */
    public static void setConnectionList(CopyOnWriteArrayList newList) {
        connectionList = newList;
    }

    /**
     * The iterator reads a snapshot and, as with any copy-on-write list, throws
     * UnsupportedOperationException on remove.
     */
    public static Iterator iterateConnections() {
        return connectionList.iterator();
    }

    /**
     * Exact, case-sensitive match against entries trimmed during loading, so the caller should
     * pass a trimmed address.
     */
    public static boolean isNoMaxConnectionsIp(String ip) {
        return noMaxConnectionsIpList.contains(ip);
    }

    public static BlockListOperations getBlockListOperations() {
        return blockListOperations;
    }

    public static BlacklistOperations getBlacklistOperations() {
        return blacklistOperations;
    }

    /**
     * The key is the lower-cased name, so Admin and admin count as one user and a later credential
     * with the same name is ignored rather than replacing the first.
     */
    public static void addSuperAdmin(Credential credential) {
        String handle = credential.getName().toLowerCase();
        if (!superAdmins.containsKey(handle)) {
            superAdmins.put(handle, credential);
        }
    }

    /**
     * Returns a new array built from the map's current values; its order follows the map, not the
     * insertion order.
     */
    public static Credential[] getSuperAdmins() {
        return (Credential[]) superAdmins.values().toArray(new Credential[0]);
    }

    /**
     * Lower-cases the name first, so removal matches regardless of the caller's letter case, and a
     * name with no entry changes nothing.
     */
    public static void removeSuperAdmin(String userName) {
        superAdmins.remove(userName.toLowerCase());
    }

    public static boolean isSuperAdmin(String userName) {
        return superAdmins.containsKey(userName.toLowerCase());
    }

    /**
     * Returns null when no super-admin has that name in any letter case.
     */
    public static Credential getSuperAdmin(String userName) {
        return (Credential) superAdmins.get(userName.toLowerCase());
    }

    public static RemoteAccessControl getRemoteAccessControl() {
        return remoteAccessControl;
    }

    public static ConnectionRegistry getConnectionRegistry() {
        return connectionRegistry;
    }

    public static ChatWindowRegistry getChatWindowRegistry() {
        return chatWindowRegistry;
    }
}
