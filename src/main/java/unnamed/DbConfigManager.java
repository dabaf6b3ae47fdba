/*
 * Reads and writes configuration files as Message objects: the global server config at
 * ServerBootstrap2.serverConfigPath and six database configs under etc. Each getter decodes its
 * file through loadConfig, and each updater encodes a Message through saveConfig, so a getter and
 * its matching updater share one path. Failures never leave the class: they are queued to the
 * logger at level 2, after which getters return null and updaters return false.
 */
package unnamed;

import java.io.File;

import org.apache.log4j.Logger;
import org.jdom.Document;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Save/load configuration
 * 
 * 
 */
public class DbConfigManager extends DbConfigSourceAdapter {
	private static final Logger LOG = Logger.getLogger(DbConfigManager.class);

	/**
	 * Paths are relative to the working directory, e.g. etc, FILE_SEPARATOR, DefaultDB.xml; this
	 * file backs the hsqldb getter and updater.
	 */
	private static final String DEFAULT_DB_PATH = (new StringBuilder("etc"))
			.append(AppConstants.FILE_SEPARATOR).append("DefaultDB.xml").toString();
	private static final String MYSQL_DB_PATH = (new StringBuilder("etc"))
			.append(AppConstants.FILE_SEPARATOR).append("Mysql.xml").toString();
	private static final String ORACLE_DB_PATH = (new StringBuilder("etc"))
			.append(AppConstants.FILE_SEPARATOR).append("Oracle.xml").toString();
	private static final String ODBC_DB_PATH = (new StringBuilder("etc"))
			.append(AppConstants.FILE_SEPARATOR).append("ODBC.xml").toString();
	/**
	 * CommonDB.xml, the file read and written by the common db methods.
	 */
	private static final String COMMON_DB_PATH = (new StringBuilder("etc"))
			.append(AppConstants.FILE_SEPARATOR).append("CommonDB.xml").toString();
	private static final String DERBY_DB_PATH = (new StringBuilder("etc"))
			.append(AppConstants.FILE_SEPARATOR).append("Derby.xml").toString();

	/**
	 * Reads the whole file and decodes it with the shared XML decoder, passing false; any read or
	 * parse exception goes up to the caller.
	 */
	private static Message loadConfig(String filePath) {
		return AppContext.getInstance().getXmlDecoder().decode(XmlUtil.readFile(new File(filePath)), false);
	}

	/**
	 * Turns the Message into a JDOM element, makes it the root of a new document and writes that
	 * to filePath. The result is whatever XmlUtil.writeDocument reports, and exceptions go up to
	 * the caller.
	 */
	private static boolean saveConfig(Message paramMessage, String filePath) {

		return XmlUtil.writeDocument(new Document(AppContext.getInstance().getXmlWriter().toJdomElement(paramMessage)), filePath);
	}

	/**
	 * Returns null when the file cannot be read or decoded, so callers must check the result
	 * before use.
	 */
	public final Message getGlobalConfig() {
		Message message = null;
		try {
			message = loadConfig(ServerBootstrap2.serverConfigPath);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(LOG),
							(new StringBuilder("get global configuration error: "))
									.append(exception).toString(), 2));
		}
		return message;
	}

	/**
	 * Returns false both when the write reports failure and when it throws; only a throw is
	 * logged.
	 */
	public final boolean updateGlobalConfig(Message paramMessage) {

		boolean flag = false;
		try {
			// The whole global file is replaced by the given Message.
			flag = saveConfig(paramMessage, ServerBootstrap2.serverConfigPath);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"update global configuration error: "))
									.append(exception).toString(), 2));
		}
		return flag;
	}

	/**
	 * Reads etc CommonDB.xml; returns null on any error.
	 */
	@Override
	public final Message getCommonDbConfig() {
		Message message = null;
		try {
			message = loadConfig(COMMON_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"get common db configuration error: "))
									.append(exception).toString(), 2));
		}
		return message;
	}

	/**
	 * Reads Mysql.xml; on error returns null and logs a mysql message.
	 */
	@Override
	public final Message getMysqlDbConfig() {
		Message message = null;
		try {
			message = loadConfig(MYSQL_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"get mysql db configuration error: "))
									.append(exception).toString(), 2));
		}
		return message;
	}

	/**
	 * Reads ODBC.xml; on error returns null and logs an odbc message.
	 */
	@Override
	public final Message getOdbcDbConfig() {
		Message message = null;
		try {
			message = loadConfig(ODBC_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"get odbc db configuration error: "))
									.append(exception).toString(), 2));
		}
		return message;
	}

	/**
	 * Reads Oracle.xml; on error returns null and logs an oracle message.
	 */
	@Override
	public final Message getOracleDbConfig() {
		Message message = null;
		try {
			message = loadConfig(ORACLE_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"get oracle db configuration error: "))
									.append(exception).toString(), 2));
		}
		return message;
	}

	/**
	 * Reads DefaultDB.xml, not a file named after hsqldb.
	 */
	@Override
	public final Message getHsqldbDbConfig() {
		Message message = null;
		try {
			message = loadConfig(DEFAULT_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"get hsqldb db configuration error: "))
									.append(exception).toString(), 2));
		}
		return message;
	}

	/**
	 * Reads Derby.xml; on error returns null and logs a derby message.
	 */
	@Override
	public final Message getDerbyDbConfig() {
		Message message = null;
		try {
			message = loadConfig(DERBY_DB_PATH);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(
							LOG), (new StringBuilder("get derby db configuration error: "))
							.append(e).toString(), 2));
		}
		return message;
	}

	/**
	 * Writes CommonDB.xml, the same file getCommonDbConfig reads.
	 */
	@Override
	public final boolean updateCommonDbConfig(Message paramMessage) {
		boolean flag = false;
		try {
			// When saveConfig returns false there is no log line; only exceptions are logged.
			flag = saveConfig(paramMessage, COMMON_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"update common db configuration error: "))
									.append(exception).toString(), 2));
		}
		return flag;
	}

	/**
	 * Writes DefaultDB.xml, the same file getHsqldbDbConfig reads.
	 */
	@Override
	public final boolean updateHsqldbDbConfig(Message paramMessage) {
		boolean flag = false;
		try {
			// Overwrites the file whole with the given Message.
			flag = saveConfig(paramMessage, DEFAULT_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"update hsqldb db configuration error: "))
									.append(exception).toString(), 2));
		}
		return flag;
	}

	/**
	 * Writes Mysql.xml, the same file getMysqlDbConfig reads.
	 */
	@Override
	public final boolean updateMysqlDbConfig(Message paramMessage) {
		boolean flag = false;
		try {
			// Overwrites the file whole with the given Message.
			flag = saveConfig(paramMessage, MYSQL_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"update mysql db configuration error: "))
									.append(exception).toString(), 2));
		}
		return flag;
	}

	/**
	 * Writes ODBC.xml, the same file getOdbcDbConfig reads.
	 */
	@Override
	public final boolean updateOdbcDbConfig(Message paramMessage) {
		boolean flag = false;
		try {
			// Overwrites the file whole with the given Message.
			flag = saveConfig(paramMessage, ODBC_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"update odbc db configuration error: "))
									.append(exception).toString(), 2));
		}
		return flag;
	}

	/**
	 * Writes Oracle.xml, the same file getOracleDbConfig reads.
	 */
	@Override
	public final boolean updateOracleDbConfig(Message paramMessage) {
		boolean flag = false;
		try {
			// Overwrites the file whole with the given Message.
			flag = saveConfig(paramMessage, ORACLE_DB_PATH);
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"update oracle db configuration error: "))
									.append(exception).toString(), 2));
		}
		return flag;
	}

	/**
	 * Writes Derby.xml, the same file getDerbyDbConfig reads.
	 */
	@Override
	public final boolean updateDerbyDbConfig(Message message) {
		boolean flag = false;
		try {
			// Overwrites the file whole with the given Message.
			flag = saveConfig(message, DERBY_DB_PATH);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(
							LOG), (new StringBuilder("update derby db configuration error: "))
							.append(e).toString(), 2));
		}
		return flag;
	}
}
