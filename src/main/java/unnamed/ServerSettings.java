package unnamed;

/**
 * A group's message-log settings (Logs/message-logs of its server.xml). The type (mode) tells
 * where the logs go: 0 and 3 into the database, 1 text files and 2 HTML files under the export
 * path, served under the URL prefix. Logs older than the keep time (ms) are deleted. Callers read
 * some fields under two names.
 */
public final class ServerSettings {

	/**
	 * Returned by both getMode and getLogFormat. Volatile, so a value set on one thread is seen by
	 * the others without locking.
	 */
	private volatile int mode = 0;

	/**
	 * In milliseconds; 0 until setKeepTime is called.
	 */
	private volatile long keepTime = 0L;

	private volatile boolean enabled = false;

	/**
	 * Returned by both getBasePath and getLogPath.
	 */
	private volatile String exportPath = "";

	private volatile String url = "";

	public final void setType(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public final int getLogFormat() {
		return mode;
	}

	public final void setKeepTime(long keepTime) {
		this.keepTime = keepTime;
	}

	public final long getTime() {
		return keepTime;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public final String getBasePath() {
		return exportPath;
	}

	public final String getLogPath() {
		return exportPath;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getLogPrefix() {
		return url;
	}
}
