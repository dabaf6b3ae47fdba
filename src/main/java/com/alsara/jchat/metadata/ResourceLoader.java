/*
 * Loads the default XML resources that sit beside this class (the wmserver, server, client, color
 * and English language files) and decodes each one into a Message with the application's shared
 * XML decoder. Every call reads and decodes the file again, with no caching. Any exception is
 * logged and null is returned, so callers must handle null.
 */
package com.alsara.jchat.metadata;

import java.net.URL;

import org.apache.log4j.Logger;

import unnamed.AppContext;
import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;
import unnamed.Message;
import unnamed.XmlUtil;

public class ResourceLoader {

	private static Logger log = Logger.getLogger(ResourceLoader.class);

	public ResourceLoader() {
	}

	public static Message loadWmServerConfig() {
		Message result = null;
		try {
			// getResource resolves the name relative to this class's package, so each file must
			// sit in com/alsara/jchat/metadata on the classpath.
			URL url = ResourceLoader.class.getResource("wmserver.xml");
			result = AppContext.getInstance().getXmlDecoder().decode(
					XmlUtil.readUrl(url), true);
		} catch (Exception ex) {
			result = null;
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), 
							"get default wmserver xml error: " + ex,
							2));
		}
		return result;
	}
	
	public static Message loadServerConfig() {
		Message result = null;
		try {
			// This loader has no explicit reset in its catch block, but result is still null on
			// failure because the assignment never completes.
			URL url = ResourceLoader.class.getResource("server.xml");
			result = AppContext.getInstance().getXmlDecoder().decode(
					XmlUtil.readUrl(url), true);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), 
							"get default server xml error: " + ex,
							2));
		}
		
        return result;
	}
	
	public static Message loadClientConfig() {
		Message result = null;
		try {
			URL url = ResourceLoader.class.getResource("client.xml");
			result = AppContext.getInstance().getXmlDecoder().decode(
					XmlUtil.readUrl(url), true);
		} catch (Exception ex) {
			result = null;
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), 
							"get default client xml error: " + ex,
							2));
		}
		return result;
	}

	public static Message loadColorConfig() {
		Message result = null;
		try {
			URL url = ResourceLoader.class.getResource("color.xml");
			result = AppContext.getInstance().getXmlDecoder().decode(
					XmlUtil.readUrl(url), true);
		} catch (Exception ex) {
			result = null;
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), 
							"get default color xml error: " + ex,
							2));
		}
		return result;
	}

	public static Message loadLanguageConfig() {
		Message result = null;
		try {
			// Only the English language file is loaded here; no locale is chosen.
			URL url = ResourceLoader.class.getResource("language_en.xml");
			result = AppContext.getInstance().getXmlDecoder().decode(
					XmlUtil.readUrl(url), true);
		} catch (Exception ex) {
			result = null;
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), 
							"get default language xml error: " + ex,
							2));
		}
		return result;
	}

}
