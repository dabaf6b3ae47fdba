package unnamed;

public class SessionSettings {
	
	// 会话过期时间
	private long timeoutMillis = 1209600000L;

	/**
	 * Defaults to 1.
	 */
	private int maxCount = 1;
	
	public final long getTimeoutMillis() {
		return timeoutMillis;
	}

	public final void setTimeoutMillis(final long timeout) {
		this.timeoutMillis = timeout;
	}



	public final int getMaxCount() {
		return maxCount;
	}



	public final void setMaxCount(final int maxCount) {
		this.maxCount = maxCount;
	}

	/** The group-log type (0 database, 1 files) is kept as the count. */
	public final void setType(final int type) {
		this.maxCount = type;
	}

	public final int getMode() {
		return maxCount;
	}

	/** How long group logs are kept, in ms, is kept as the timeout. */
	public final void setKeepTime(final long keepTime) {
		this.timeoutMillis = keepTime;
	}

	public final long getTime() {
		return timeoutMillis;
	}
}
