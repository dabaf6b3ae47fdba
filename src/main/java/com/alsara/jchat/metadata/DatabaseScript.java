/*
 * Loads "<key>_script.xml" from beside this class, decodes it into a Message and caches it by file
 * name, so later calls for the same key reuse the decoded object. Any exception is logged and null
 * is returned. Null results are not cached, so the next call tries again.
 */
package com.alsara.jchat.metadata;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import unnamed.AppContext;
import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;
import unnamed.Message;
import unnamed.XmlUtil;

public class DatabaseScript {

	private static Logger log = Logger.getLogger(DatabaseScript.class);

	private static final ConcurrentHashMap scriptCache = new ConcurrentHashMap();

	public static Message getDatabaseScript(String databaseKey) {
		Message result = null;
		StringBuffer fileSb = new StringBuffer();
		try {
			fileSb.append(databaseKey).append("_script.xml");
			result = (Message) scriptCache.get(fileSb.toString());
			if (result == null) {
				// getResource resolves the name relative to this class's package; a key of "main"
				// looks for main_script.xml there.
				URL url = DatabaseScript.class.getResource(fileSb.toString());
				result = AppContext.getInstance().getXmlDecoder().decode(
						XmlUtil.readUrl(url), true);
				if (result != null) {
					scriptCache.put(fileSb.toString(), result);
				}
			}
		} catch (Exception ex) {
			result = null;
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), 
							"get " + fileSb.toString() +" error: " + ex,
							2));
		}
		return result;
	}
}
