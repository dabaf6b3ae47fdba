package unnamed;

/**
 * A log record handed to the LoggerExecutor, so the caller never waits on log4j.
 * Levels: 0 warn, 1 info, 2 error, 3 debug.
 */
public final class DelayLoggerTask implements Runnable {

	private final LogWrapper log;

	/**
	 * Passed to log4j unchanged, so any object is accepted.
	 */
	private final Object message;

	private final int level;

	public DelayLoggerTask(LogWrapper log, Object message, int level) {
		this.log = log;
		this.message = message;
		this.level = level;
	}

	@Override
	public final void run() {
		switch (level) {
		case 0:
			log.warn(message);
			break;
		case 1:
			log.info(message);
			break;
		case 2:
			log.error(message);
			break;
		// Any level but 0, 1 or 2, not only 3, logs at debug.
		default:
			log.debug(message);
		}
	}
}
