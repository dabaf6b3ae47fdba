package unnamed;

import org.apache.log4j.Logger;

public final class LogWrapper {

	private Logger logger;
	
	public LogWrapper(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Debug and info check their level first. Error and warn always pass the message to log4j.
	 */
	public final void debug(Object msg) {
		if (logger.isDebugEnabled()) {
			logger.debug(msg);
		}
	}
	
	public final void error(Object msg) {
		logger.error(msg);
	}
	
	public final void info(Object msg) {
		if (logger.isInfoEnabled()) {
			logger.info(msg);
		}
	}
	
	public final void warn(Object msg) {
		logger.warn(msg);
	}
}
