package unnamed;

/**
 * A group's message-log settings (Logs/message-logs of its server.xml). mode is the log type: 0
 * and 3 keep the logs in the database, 1 writes text files and 2 HTML files under basePath,
 * served under the URL logPrefix. Logs older than keepTime milliseconds are deleted.
 */
public final class ServerSettings {

	private volatile int mode = 0;

	private volatile long keepTime = 0L;

	private volatile boolean enabled = false;

	private volatile String basePath = "";

	private volatile String logPrefix = "";

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final long getKeepTime() {
		return keepTime;
	}

	public final void setKeepTime(long keepTime) {
		this.keepTime = keepTime;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getBasePath() {
		return basePath;
	}

	public final void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public final String getLogPrefix() {
		return logPrefix;
	}

	public final void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
	}
}
