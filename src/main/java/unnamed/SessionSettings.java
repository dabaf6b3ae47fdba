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
	
}
