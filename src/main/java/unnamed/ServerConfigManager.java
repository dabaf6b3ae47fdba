/*
 * Reads and writes one chat group's XML configuration files, sets up log4j file appenders for the
 * group's access log and for per-user message logs, prunes old log files, and edits the admin user
 * list kept in the server's config store. Each config getter or updater builds a path under
 * rootDir, groupsFilePath and the group name, then passes it to the static loadXmlConfig or
 * saveXmlConfig. On an exception, it queues an error text through LoggerExecutor and returns null
 * or false. Loggers are cached on the server object: addGroupLog and addMessageLog call the init
 * methods only when no logger exists yet. User edits hold the server's send lock from loading the
 * config through saving it.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Gets getServer() and the logger used for error reports from PermissionChecker. The instance
 * methods read the group name, log settings, config store and user lists through getServer()
 * rather than holding their own state.
 */
public class ServerConfigManager extends PermissionChecker
{
	  
    // name of root directory that store configuration files
    private String rootDir = "";

    /**
     * rootDir is joined straight onto ServerBootstrap2.groupsFilePath in the config paths built
     * here, with no separator between them, so any value placed here must carry its own trailing
     * separator.
     */
    public final String getRootDir()
    {
        return this.rootDir;
    }

    // default constructor
    public ServerConfigManager()
    {

    }

    /**
     * Attaches a daily rolling file appender for one user's named log. Returns true only when
     * Log4jAppenderConfigurator.configure finishes without throwing. Any exception, from directory
     * checks or configuration, is queued as an error and gives false.
     */
    private boolean initMessageLog(String vUserName, String vLogName)
    {
		boolean tpResult = false;

		try
		{
			// The log root comes from the server's message log config, so every user's log
			// directory sits below this one path.
			String tpLogRootDir = this.getServer().getMessageLogConfig().getLogPath();
			FileUtil.checkDirectoryAccess(tpLogRootDir);

			// An empty index.html is created in the root log directory if none exists. A failed
			// creation is ignored so appender setup still goes ahead.
			String tpRootIndex = tpLogRootDir + AppConstants.FILE_SEPARATOR + "index.html";
			File tpRootIndexFile = new File(tpRootIndex);
			if (!tpRootIndexFile.exists())
			{
				try
				{
					tpRootIndexFile.createNewFile();
				}
				catch (IOException e1)
				{

				}
				
			}

			// The user name is passed through toSafeName before being used as a directory. The
			// same transformed name is reused in the logger and appender names below, so the path
			// and the names stay consistent.
			String tpUserLogDir = tpLogRootDir + AppConstants.FILE_SEPARATOR + this.getServer().toSafeName(vUserName);
			FileUtil.checkDirectoryAccess(tpUserLogDir);

			String tpUserIndex = tpUserLogDir + AppConstants.FILE_SEPARATOR + "index.html";
			File tpUserIndexFile = new File(tpUserIndex);
			if (!tpUserIndexFile.exists())
			{
				try
				{
					tpUserIndexFile.createNewFile();
				}
				catch (IOException e1)
				{
					
				}
			}

			String serverName = this.getServer().getGroupName();
			// addMessageLog looks the logger up by this exact name. For example, group "g1", user
			// "bob" and log "chat", if toSafeName leaves them unchanged, give logger "g1bobchat"
			// and appender "g1bobAppendschat".
			String loggerName = serverName + this.getServer().toSafeName(vUserName) + this.getServer().toSafeName(vLogName);
			String appenderName = serverName + this.getServer().toSafeName(vUserName) + "Appends" + this.getServer().toSafeName(vLogName);
			String appenderClz = "org.apache.log4j.DailyRollingFileAppender";
			String layoutClz = "com.alsara.jchat.metadata.AlsaraPatternLayout";
			String patternName = "ConversionPattern";
			// This pattern writes the date, a 12-hour clock time with an AM/PM marker and the time
			// zone, then the message and a line break.
			String patternValue = "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n";
			String fileName = tpUserLogDir + AppConstants.FILE_SEPARATOR + this.getServer().toSafeName(vLogName) + ".log";
			String datePatternName = "DatePattern";
			// With this DatePattern, the DailyRollingFileAppender starts a new file each day and
			// renames the previous file with a dot-and-day suffix. Those renamed files still
			// contain ".log" or ".html", so deleteOldLogFile picks them up.
			String datePatternValue = "'.'yyyy-MM-dd";
			String levelValue = "DEBUG";

			// format 2 writes the log as html
			if (this.getServer().getMessageLogConfig().getLogFormat() == 2)
			{
				// The HTML layout takes no ConversionPattern, so the pattern name and value are
				// cleared. The file extension switches from .log to .html.
				patternName = "";
				patternValue = "";
				layoutClz = "com.alsara.jchat.metadata.AlsaraHtmlLayout";
				fileName = tpUserLogDir + AppConstants.FILE_SEPARATOR + this.getServer().toSafeName(vLogName) + ".html";
			}

			// The ten strings are positional, so their order must match what the configurator
			// expects: logger, appender, appender class, layout class, pattern name and value,
			// file, date pattern name and value, then level.
			Log4jAppenderConfigurator.configure(loggerName, appenderName, appenderClz, layoutClz, patternName, patternValue, fileName, datePatternName, datePatternValue, levelValue);
			tpResult = true;
		}
		catch (Exception ex)
		{
			String alertMessage = "init user message log error: " + ex;

			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), alertMessage, 2));

		}

		return tpResult;
    }

    /**
     * Attaches one daily rolling appender per group, writing to dataPath/<group>/logs/access.log.
     * The logger is named groupName + "Group", which is the name addGroupLog fetches. This
     * timestamp pattern adds milliseconds (SSS), which the message-log pattern lacks.
     */
    private boolean initGroupLog()
    {
		boolean tpResult = false;

		try
		{
			String serverName = this.getServer().getGroupName();

			String loggerName = serverName + "Group";
			String appenderName = serverName + "GroupAppender";
			String appenderClz = "org.apache.log4j.DailyRollingFileAppender";
			String layoutClz = "com.alsara.jchat.metadata.AlsaraPatternLayout";
			String patternName = "ConversionPattern";
			String patternValue = "%d{yyyy-MM-dd hh:mm:ss,SSS a z} - %m%n";
			String fileName = ServerBootstrap2.dataPath + AppConstants.FILE_SEPARATOR + this.getServer().getGroupName()
					+ AppConstants.FILE_SEPARATOR + "logs" + AppConstants.FILE_SEPARATOR + "access.log";
			String datePatternName = "DatePattern";
			String datePatternValue = "'.'yyyy-MM-dd";
			String levelValue = "DEBUG";

			Log4jAppenderConfigurator.configure(loggerName, appenderName, appenderClz, layoutClz, patternName, patternValue, fileName, datePatternName, datePatternValue, levelValue);
			tpResult = true;
		}
		catch (Exception ex)
		{
			String alertMessage = "init group log error: " + ex;
			
			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), alertMessage, 2));

		}

		return tpResult;
    }

    // throws if the given path does not resolve to a location below the given directory
    private static void checkInsideDir(String vBaseDir, String vPath) throws IOException
    {
        // Both sides are compared in canonical form, so "." and ".." segments and symbolic links
        // are resolved before the prefix test.
        String tpBase = new File(vBaseDir).getCanonicalPath();
        // A separator is appended so that a sibling directory sharing the base name fails the
        // test. With base "/d/lang", prefix "/d/lang/" accepts "/d/lang/language_en.xml" but
        // rejects "/d/langx/a.xml" and "/d/lang/../x.xml", which resolves to "/d/x.xml".
        String tpPrefix = tpBase.endsWith(File.separator) ? tpBase : tpBase + File.separator;
        if (!new File(vPath).getCanonicalPath().startsWith(tpPrefix))
        {
            throw new IOException("path outside configuration directory: " + vPath);
        }
    }

    // load xml config file to a Message instance.
    public static Message loadXmlConfig(String filePath)
    {
        // Has no exception handling of its own; the instance callers catch anything thrown by
        // reading or decoding and turn it into a null result.
        Message result = null;

        File configFile = new File(filePath);

      
        // The file is parsed into a JDOM Document by XmlUtil, and the application's XmlDecoder
        // then turns it into a Message tree.
        Document doc = XmlUtil.readFile(configFile);

        result = AppContext.getInstance().getXmlDecoder().decode(doc, false);

        return result;
    }

    // save Message instance to a xml config file.
    public static boolean saveXmlConfig(Message config, String filePath)
    {
        boolean result = false;

        // The whole Message tree becomes the root element of a new JDOM Document. The boolean
        // returned is whatever XmlUtil.writeDocument reports.
        Document doc = new Document(AppContext.getInstance().getXmlWriter().toJdomElement(config));
        result = XmlUtil.writeDocument(doc, filePath);
        return result;
    }

    // get server configuration.
    public Message getServerConfig()
    {
        Message result = null;

        try
        {
            // For example, with an empty rootDir, groupsFilePath "groups", separator "/" and group
            // "g1", this becomes "groups/g1/server.xml". updateServerConfig and addServerConfig
            // write to the same file.
            String serverConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName() + AppConstants.FILE_SEPARATOR + "server.xml";

            // A missing or unreadable file throws inside loadXmlConfig and lands in the catch
            // below, so callers see null.
            result = ServerConfigManager.loadXmlConfig(serverConfigPath);
        }
        catch(Exception ex)
        {
            LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get server configuration error: " + ex, 2));
        }

        return result;
    }

    // get CommonDB configuration.
    public final Message getCommonDbConfig()
    {
        Message result = null;
        try
        {
            // The database settings live in a "database" subdirectory of the group directory; this
            // getter reads CommonDB.xml there.
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "CommonDB.xml";

            result = ServerConfigManager.loadXmlConfig(dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get common db configuration error: " + e, 2));
        }

        return result;
    }

    // get Mysql DB configuration.
    public final Message getMysqlDbConfig()
    {
        Message result = null;
        try
        {
            // Reads database/Mysql.xml in the group directory and returns null on any failure.
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Mysql.xml";

            result = ServerConfigManager.loadXmlConfig(dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get mysql db configuration error: " + e, 2));
        }

        return result;
    }

    // get odbc DB configuration.
    public final Message getOdbcDbConfig()
    {
        Message result = null;
        try
        {
            // Reads database/ODBC.xml in the group directory and returns null on any failure.
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "ODBC.xml";

            result = ServerConfigManager.loadXmlConfig(dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get odbc db configuration error: " + e, 2));
        }

        return result;
    }

    // get oracle DB configuration.
    public final Message getOracleDbConfig()
    {
        Message result = null;
        try
        {
            // Reads database/Oracle.xml in the group directory and returns null on any failure.
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Oracle.xml";

            result = ServerConfigManager.loadXmlConfig(dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get oracle db configuration error: " + e, 2));
        }

        return result;
    }

    // get hsqld DB configuration.
    public final Message getHsqldbDbConfig()
    {
        Message result = null;
        try
        {
            // Reads database/Default.xml, the same file that updateHsqldbDbConfig writes.
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Default.xml";

            result = ServerConfigManager.loadXmlConfig(dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get hsqldb db configuration error: " + e, 2));
        }

        return result;
    }

    // get derby DB configuration.
    public final Message getDerbyDbConfig()
    {
        Message result = null;
        try
        {
            // Reads database/Derby.xml in the group directory and returns null on any failure.
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Derby.xml";

            result = ServerConfigManager.loadXmlConfig(dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get derby db configuration error: " + e, 2));
        }

        return result;
    }

    // update server configuration
    public boolean updateServerConfig(Message config)
    {
        boolean result = false;
        try
        {
            String serverConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName() + AppConstants.FILE_SEPARATOR + "server.xml";

            // Returns false either when the writer reports failure or when building the path or
            // document throws.
            result = ServerConfigManager.saveXmlConfig(config, serverConfigPath);
        }
        catch (Exception e)
        {            
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update server configuration error: " + e, 2));
        }
        return result;
    }

    // update common DB configuration
    public final boolean updateCommonDbConfig(Message config)
    {
        boolean result = false;
        try
        {
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "CommonDB.xml";

            // Writes database/CommonDB.xml, overwriting whatever getCommonDbConfig would read.
            result = ServerConfigManager.saveXmlConfig(config, dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update common db configuration error: " + e, 2));
        }
        return result;
    }

    // update mysql DB configuration
    public final boolean updateMysqlDbConfig(Message config)
    {
        boolean result = false;
        try
        {
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Mysql.xml";

            // Writes database/Mysql.xml; no directory check is made first, unlike the add methods.
            result = ServerConfigManager.saveXmlConfig(config, dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update mysql db configuration error: " + e, 2));
        }
        return result;
    }

    // update odbc DB configuration
    public final boolean updateOdbcDbConfig(Message config)
    {
        boolean result = false;
        try
        {
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "ODBC.xml";

            // Writes database/ODBC.xml in the group's database directory.
            result = ServerConfigManager.saveXmlConfig(config, dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update odbc db configuration error: " + e, 2));
        }
        return result;
    }

    // update oracle DB configuration
    public final boolean updateOracleDbConfig(Message config)
    {
        boolean result = false;
        try
        {
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Oracle.xml";

            // Writes database/Oracle.xml in the group's database directory.
            result = ServerConfigManager.saveXmlConfig(config, dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update oracle db configuration error: " + e, 2));
        }
        return result;
    }

    // update hsqld DB configuration
    public final boolean updateHsqldbDbConfig(Message config)
    {
        boolean result = false;
        try
        {
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Default.xml";

            // Writes database/Default.xml, the file getHsqldbDbConfig reads.
            result = ServerConfigManager.saveXmlConfig(config, dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update hsqldb db configuration error: " + e, 2));
        }
        return result;
    }

    // update derby DB configuration
    public final boolean updateDerbyDbConfig(Message config)
    {
        boolean result = false;
        try
        {
            String dbConfigPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "database"
                    + AppConstants.FILE_SEPARATOR + "Derby.xml";
            
            // Writes database/Derby.xml in the group's database directory.
            result = ServerConfigManager.saveXmlConfig(config, dbConfigPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update derby db configuration error: " + e, 2));
        }
        return result;
    }

    // add transaction log for group
    public final boolean addGroupLog(GroupLog vParam)
    {
		// Returns true once the entry is handed to LoggerExecutor, not once it is written, so a
		// later write failure is not reported here.
		boolean tpResult = false;

		try
		{
			// The group logger is created once and cached on the server. After that, calls skip
			// appender setup.
			if (this.getServer().getLogger() == null)
			{
				this.initGroupLog();
				// This name must equal the loggerName built in initGroupLog, so that the fetched
				// log4j logger is the one the appender was attached to.
				Logger tpGroupLog = Logger.getLogger(this.getServer().getGroupName() + "Group");
				this.getServer().setLogger(tpGroupLog);
			}

			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(this.getServer().getLogger()), vParam, 3));
			tpResult = true;
		}
		catch (Exception ex)
		{
			tpResult = false;
			String alertMessage = "add group log error: " + ex;
			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), alertMessage, 2));
		}

		return tpResult;
    }

    // add transaction log for user message
    public final boolean addMessageLog(String vUserName, String vLogName, MessageLog vParam)
    {
		// Loggers are cached in two levels. The first is a LoggerRegistry per user, keyed by the
		// raw vUserName. The second is one logger per log inside that registry, keyed by
		// toSafeName(vLogName).
		boolean tpResult = false;

		try
		{
			LoggerRegistry tpLoggerRegistry = this.getServer().getMessageLoggers(vUserName);
			if (tpLoggerRegistry == null)
			{
				tpLoggerRegistry = new LoggerRegistry();
				// A new registry is stored on the server before any logger is added, so later
				// calls for the same user find it even if setup below throws.
				this.getServer().addMessageLoggers(vUserName, tpLoggerRegistry);
			}

			Logger tpLogger = tpLoggerRegistry.getLogger(this.getServer().toSafeName(vLogName));
			if (tpLogger == null)
			{
				this.initMessageLog(vUserName, vLogName);
				// The name is rebuilt exactly as in initMessageLog, as group + safe user + safe
				// log, so the logger with the attached appender is fetched and cached.
				tpLogger = Logger.getLogger(this.getServer().getGroupName() + this.getServer().toSafeName(vUserName) + this.getServer().toSafeName(vLogName));
				tpLoggerRegistry.putLogger(this.getServer().toSafeName(vLogName), tpLogger);
			}

			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(tpLogger), vParam, 3));
			tpResult = true;
		}
		catch (Exception ex)
		{
			tpResult = false;

			String alertMessage = "add message log error: " + ex;

			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), alertMessage, 2));
		}

		return tpResult;
    }

    // delete transaction log for group
    public final boolean deleteGroupLog(TimedValue vParam)
    {
        boolean tpResult = false;
        try
        {
            // Files and empty directories last modified before this time are removed; anything
            // newer is kept.
            long tpLastActivity = vParam.getLastActivity();
            // Only the group's own logs directory is pruned, the one initGroupLog writes
            // access.log into.
            String tpDir = ServerBootstrap2.dataPath + AppConstants.FILE_SEPARATOR + this.getServer().getGroupName() + AppConstants.FILE_SEPARATOR + "logs";
            this.deleteOldLogs(new File(tpDir), tpLastActivity);
            tpResult = true;
        }
        catch (Exception ex)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "delete group log error: " + ex, 2));
        }

        return tpResult;
    }

    // delete transaction log for user message
    public final boolean deleteMessageLog(TimestampHolder vParam)
    {
		boolean tpResult = false;

		try
		{
			long tpLastActivity = vParam.getTime();
			// Prunes the whole message log root, so old logs of every user below it are removed in
			// one call.
			String tpDir = this.getServer().getMessageLogConfig().getLogPath();
			this.deleteOldLogs(new File(tpDir), tpLastActivity);
			tpResult = true;
		}
		catch (Exception ex)
		{
			tpResult = false;

			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "delete message log error: " + ex, 2));
		}

		return tpResult;
    }

    /**
     * Walks the tree depth-first. Log files older than the cutoff are deleted. A directory is
     * removed only if it is already empty when visited and older than the cutoff. A directory
     * emptied during this pass is kept until a later call finds it empty.
     */
    private void deleteOldLogs(File logFile, long vLastActivity)
    {
		if (logFile.exists())
		{
			if (logFile.isDirectory())
			{
				File[] tpList = logFile.listFiles();
				int tpLen = tpList.length;
				// The root passed in can itself be removed here when it is empty and older than
				// the cutoff.
				if (tpLen == 0)
				{
					final long fTpLastActivity = vLastActivity;
					final File fLogFile = logFile;

					if (logFile.exists() && fLogFile.isDirectory())
					{
						try
						{
							// Comparison is strict, so a directory modified exactly at the cutoff
							// is kept.
							if (fLogFile.lastModified() < fTpLastActivity)
							{
								fLogFile.delete();
							}
						}
						catch (Exception ex)
						{
							LoggerExecutor.getInstance().execute(
					                new DelayLoggerTask(new LogWrapper(logger), "delete log directory error: " + ex, 2));

						}
					}

				}
				else
				{
					for (int k = 0; k < tpLen; k++)
					{
						File tpFile = tpList[k];
						if (tpFile.isDirectory())
						{
							// Subdirectories recurse with the same cutoff before the loop moves on
							// to the next entry.
							this.deleteOldLogs(tpFile, vLastActivity);
						}
						else
						{
							deleteOldLogFile(tpFile, vLastActivity);
						}
					}
				}
			}
			else
			{
				// A plain file passed as the root is handled like any file found in the tree.
				deleteOldLogFile(logFile, vLastActivity);
			}
		}
    }

    private static void deleteOldLogFile(File logFile, long vLastActivity)
    {
		final File fLogFile = logFile;

		final long fTpLastActivity = vLastActivity;
		if (fLogFile.exists() && fLogFile.isFile())
		{
			try
			{
				String tpName = fLogFile.getName();
				// The test is a substring match, not an extension check. Rolled files such as
				// "chat.log" with a day suffix match, and so do the index.html files created in
				// initMessageLog. Files matching neither string are left alone.
				if (tpName.indexOf(".log") != -1 || tpName.indexOf(".html") != -1)
				{
					// Kept when modified at or after the cutoff. With a cutoff of 1000 ms, a file
					// stamped 1000 stays and one stamped 999 is deleted.
					if (fLogFile.lastModified() >= fTpLastActivity)
					{
						return;
					}
					else
					{
						fLogFile.delete();
					}
				}
				else
				{
					return;
				}
			}
			catch (Exception ex)
			{
				LoggerExecutor.getInstance().execute(
		                new DelayLoggerTask(new LogWrapper(logger), "delete log file error: " + ex, 2));
			}

		}
	}

    // add new user
    public final boolean addUser(UserAccount vParam)
    {
        // Returns false for an empty secret, for a name already registered as an admin user, on a
        // failed save, or when anything throws, such as a null secret reaching length().
        boolean tpResult = false;

        try
        {
        	String tpSecret = vParam.getSecret();
            if (tpSecret.length() == 0)
            {
                tpResult = false;
            }
            else if (this.getServer().isAdminUser(vParam.getName()))
            {
                tpResult = false;
            }
            else
            {
            	// The send lock is held across load, edit and save so that no other user edit
            	// interleaves with this one.
            	synchronized (this.getServer().getSendLock())
	            {
	                Message tpRoot = this.getServer().getConfigStore().load(true);
	                Message tpUsers = tpRoot.findChild("Users");
	                // New user nodes go under Users/admin, with the md5 flag set to "On".
	                Message tpAdmin = tpUsers.findChild("admin");
	                Message tpNewUser = new Message("user");
	                tpNewUser.putParam("name", vParam.getName());
	                tpNewUser.putParam("passwd", vParam.getSecret());
	                tpNewUser.putParam("md5", "On");
	                tpAdmin.addChild(tpNewUser);
	
	                Message tpAuthDoc = this.getServer().getConfigStore().load(true);
	
	                // The in-memory admin list and the banned names are updated only after the
	                // config store saves successfully.
	                if (this.getServer().getConfigStore().save(tpAuthDoc))
	                {
	                	Credential tpCredential = new Credential(vParam.getName(), vParam.getSecret(), true);
	                    this.getServer().addAdminUser(tpCredential);
	                    this.getServer().addBannedName(vParam.getName());
	                    tpResult = true;
	                }
	                else
	                {
	                    // On a failed save, the node added above is taken out of the loaded tree
	                    // again.
	                    tpAdmin.removeChild(tpNewUser);
	                    tpResult = false;
	                }
	            }
            }
        }
        catch (Exception ex)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "add user error: " + ex, 2));
        }

        return tpResult;
    }

    // delete user
    public final boolean deleteUser(String vUserName)
    {
        // Returns false for names not registered as admin users, when no node matches, when
        // removal or saving fails, or on any exception.
        boolean tpResult = false;
        try
        {
        	if (!this.getServer().isAdminUser(vUserName))
            {
                tpResult = false;
            }
            else
            {
            	synchronized (this.getServer().getSendLock())
	            {
	                Message tpRoot = this.getServer().getConfigStore().load(true);
	                Message tpUsers = tpRoot.findChild("Users");
	                Message tpAdmin = tpUsers.findChild("admin");
	                Iterator tpIt = tpAdmin.getChildren().iterator();
	                while (tpIt.hasNext())
	                {
	                	Message tpUser = (Message) tpIt.next();
	                    String tpUserName = tpUser.getParam("name").getContent();
	                    // Names match case-insensitively. Only the first matching node is handled,
	                    // then the loop breaks.
	                    if (tpUserName.equalsIgnoreCase(vUserName))
	                    {
	                        if (tpAdmin.removeChild(tpUser))
	                        {
	                            Message tpAuthDoc = this.getServer().getConfigStore().load(true);
	                            if (this.getServer().getConfigStore().save(tpAuthDoc))
	                            {
	                                // The in-memory banned-name and admin-user lists are cleared
	                                // only after the save succeeds, so a failed save leaves them
	                                // unchanged.
	                                this.getServer().removeBannedName(vUserName);
	                                this.getServer().removeAdminUser(vUserName);
	                                tpResult = true;
	                            }
	                            else
	                            {
	                                tpResult = false;
	                            }
	                        }
	                        else
	                        {
	                            tpResult = false;
	                        }
	                        break;
	                    }
	                }
	            }
            }
        }
        catch (Exception ex)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "del user error: " + ex, 2));
        }

        return tpResult;
    }

    // update user info
    public final boolean updateUser(UserAccount vParam)
    {
        // Returns true with nothing changed when the new secret is empty. Returns false when the
        // user is unknown, when no config node matches the name, or when the save fails.
        boolean tpResult = false;
        try
        {
        	Credential tpCredential = this.getServer().getAdminUser(vParam.getName());
            if (tpCredential == null)
            {
                tpResult = false;
            }
            else
            {
                if (vParam.getSecret().length() != 0)
                {
                	// The old password and md5 flag are captured first so that the config node can
                	// be restored if saving fails.
                	String tpOldPasswd = tpCredential.getSecret();
                    boolean tpOldMd5 = tpCredential.isIgnoreCase();
                    
                    synchronized (this.getServer().getSendLock())
		            {
	                    Message tpRoot = this.getServer().getConfigStore().load(true);
	                    Message tpUsers = tpRoot.findChild("Users");
	                    Message tpAdmin = tpUsers.findChild("admin");
	                    Iterator tpIt = tpAdmin.getChildren().iterator();
	                    while (tpIt.hasNext())
	                    {
	                        Message tpUser = (Message) tpIt.next();
	                        String tpUserName = tpUser.getParam("name").getContent();
	                        // Matching is case-insensitive, like deleteUser, and stops at the
	                        // first match.
	                        if (tpUserName.equalsIgnoreCase(vParam.getName()))
	                        {
	                            tpUser.putParam("passwd", vParam.getSecret());
	                            tpUser.putParam("md5", "On");
	                            Message tpAuthDoc = this.getServer().getConfigStore().load(true);
	
	                            if (this.getServer().getConfigStore().save(tpAuthDoc))
	                            {
	
	                                // The in-memory credential is changed only after the save
	                                // succeeds, so memory and file do not diverge on failure.
	                                tpCredential.setSecret(vParam.getSecret());
	                                tpCredential.enableIgnoreCase(true);
	                                tpResult = true;
	                            }
	                            else
	                            {
	                                tpUser.putParam("passwd", tpOldPasswd);
	                                // Restores the md5 flag from the old credential's isIgnoreCase
	                                // value, mapping true to "On" and false to "Off".
	                                tpUser.putParam("md5", tpOldMd5 ? "On" : "Off");
	                                tpResult = false;
	                            }
	                            break;
	                        }
	                    }
		            }
                }
                else
                {
                	tpResult = true;
                }
            }
        }
        catch (Exception ex)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update user error: " + ex, 2));
        }
        return tpResult;
    }

    // get client configuration
    public Message getClientConfig()
    {
        Message result = null;
        try
        {            
            // client.xml sits directly in the group directory, next to server.xml.
            String configPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "client.xml";

            result = ServerConfigManager.loadXmlConfig(configPath);
        }
        catch (Exception e)
        {
			LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get client configuration error: " + e, 2));
        }

        return result;
    }

    // get color configuration
    public Message getColorConfig(String pName)
    {
        Message result = null;
        try
        {
            String skinDir = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName() + AppConstants.FILE_SEPARATOR + "skin";
            // For skin name "blue", this is skin/blue/color.xml. pName is inserted as given, so
            // the containment check on the next line decides whether it may be read.
            String configPath = skinDir + AppConstants.FILE_SEPARATOR + pName + AppConstants.FILE_SEPARATOR + "color.xml";
            // A name that resolves outside the skin directory, such as one containing "..", makes
            // checkInsideDir throw. The catch below then returns null without reading anything.
            checkInsideDir(skinDir, configPath);

            result = ServerConfigManager.loadXmlConfig(configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get color configuration error: " + e, 2));
        }

        return result;
    }

    // get language configuration
    public Message getLanguageConfig(String reqLanguage)
    {
        Message result = null;
        try
        {
            String langDir = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName() + AppConstants.FILE_SEPARATOR + "lang";
            // For reqLanguage "en", the file is lang/language_en.xml. The check that follows
            // rejects values that resolve outside lang.
            String configPath = langDir + AppConstants.FILE_SEPARATOR + "language_" + reqLanguage + ".xml";
            checkInsideDir(langDir, configPath);

            result = ServerConfigManager.loadXmlConfig(configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "get language configuration error: " + e, 2));
        }

        return result;
    }

    // update client configuration
    public boolean updateClientConfig(Message config)
    {
        boolean result = false;
        try
        {

            String configPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName() + AppConstants.FILE_SEPARATOR + "client.xml";
            // Overwrites client.xml without first checking the directory, unlike addClientConfig.
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update client configuration error: " + e, 2));
        }
        return result;
    }

    // update color configuration
    public boolean updateColorConfig(String pSkinName, Message config)
    {
        boolean result = false;
        try
        {
            String skinDir = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName() +  AppConstants.FILE_SEPARATOR + "skin";
            String configPath = skinDir + AppConstants.FILE_SEPARATOR + pSkinName + AppConstants.FILE_SEPARATOR + "color.xml";
            // The containment check runs before the write, so a skin name resolving outside the
            // skin directory writes nothing and returns false.
            checkInsideDir(skinDir, configPath);
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update color configuration error: " + e, 2));
        }
        return result;
    }

    // update language configuration
    public boolean updateLanguageConfig(String reqLanguage, Message config)
    {
        boolean result = false;
        try
        {
            String langDir = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "lang";
            String configPath = langDir + AppConstants.FILE_SEPARATOR + "language_" + reqLanguage + ".xml";
            // The same containment rule as getLanguageConfig applies, so reads and writes accept
            // the same set of language names.
            checkInsideDir(langDir, configPath);
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "update language configuration error: " + e, 2));
        }
        return result;
    }

    // add new language configuration.
    public boolean addLanguageConfig(String reqLanguage, Message config)
    {
        boolean result = false;
        try
        {
            String configPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "lang";

            // The lang directory is passed to FileUtil.checkDirectoryAccess before the target path
            // is built, and before the containment check.
            FileUtil.checkDirectoryAccess(configPath);

            String langDir = configPath;
            configPath = langDir + AppConstants.FILE_SEPARATOR + "language_" + reqLanguage + ".xml";
            checkInsideDir(langDir, configPath);
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "add language configuration error: " + e, 2));
        }
        return result;
    }

    // add new client configuration.
    public boolean addClientConfig(Message config)
    {
        boolean result = false;
        try
        {

            String configPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName();
            // The group directory is passed to FileUtil.checkDirectoryAccess before client.xml is
            // written into it.
            FileUtil.checkDirectoryAccess(configPath);
            configPath = configPath + AppConstants.FILE_SEPARATOR + "client.xml";
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "add client configuration error: " + e, 2));
        }
        return result;
    }

    // add new color configuration.
    public boolean addColorConfig(String skinName, Message config)
    {
        boolean result = false;
        try
        {
            String skinDir = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName()+ AppConstants.FILE_SEPARATOR + "skin";
            String configPath = skinDir + AppConstants.FILE_SEPARATOR + skinName;
            // The containment check runs before checkDirectoryAccess, so a skin name resolving
            // outside the skin directory fails before FileUtil acts on its directory.
            checkInsideDir(skinDir, configPath + AppConstants.FILE_SEPARATOR + "color.xml");
            FileUtil.checkDirectoryAccess(configPath);
            configPath = configPath + AppConstants.FILE_SEPARATOR + "color.xml";
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "add color configuration error: " + e, 2));
        }
        return result;
    }

    // add new server configuration
    public boolean addServerConfig(Message config)
    {
        boolean result = false;
        try
        {
            String configPath = this.rootDir + ServerBootstrap2.groupsFilePath + AppConstants.FILE_SEPARATOR
                    + this.getServer().getGroupName();
            // The group directory is checked before server.xml is written, which is the same file
            // getServerConfig and updateServerConfig use.
            FileUtil.checkDirectoryAccess(configPath);
            configPath = configPath + AppConstants.FILE_SEPARATOR + "server.xml";
            result = ServerConfigManager.saveXmlConfig(config, configPath);
        }
        catch (Exception e)
        {
        	LoggerExecutor.getInstance().execute(
	                new DelayLoggerTask(new LogWrapper(logger), "add server configuration error: " + e, 2));
        }
        return result;
    }

}
