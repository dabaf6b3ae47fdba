/*
 * Maps keys to log4j Loggers in a concurrent map. clearAppenders removes the appenders of every
 * stored logger, which CacheCleaner calls when a member has left.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public final class LoggerRegistry {

	private ConcurrentHashMap loggers;
	
	public LoggerRegistry() {
		super();
		
		loggers = new ConcurrentHashMap();
	}
	
	public final Logger getLogger(String item) {
		
		return (Logger) loggers.get(item);
	}
	
	public final void putLogger(String key, Logger logger) {
		
		// ConcurrentHashMap throws NullPointerException for a null key or logger.
		loggers.put(key, logger);
	}
	
	public final void clearAppenders() {

		for (Iterator loggerIterator = loggers.values().iterator(); loggerIterator
				.hasNext();) {
			
			try{
				((Logger) loggerIterator.next()).removeAllAppenders();
			}catch(Exception e){}
		}
	}	

}
