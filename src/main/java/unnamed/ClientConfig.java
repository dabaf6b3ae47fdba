package unnamed;

/**
 * The server's connection settings from the Connection block of etc/wmserver.xml: the primary
 * socket server, the secondary socket server, the HTTP server and its client files, plus the
 * server id. Hosts are kept as written ("*" included). Also one row of wm_server_info.
 */
public final class ClientConfig {

	private final String serverId;

	/**
	 * Hosts default to "*" and are kept exactly as written.
	 */
	private String primaryHost = "*";

	/**
	 * Ports stay 0 until set; no setter checks the range.
	 */
	private int primaryPort;

	private String secondaryHost = "*";

	private int secondaryPort;

	private boolean secondaryEnabled;

	private String httpHost = "*";

	private int httpPort;

	private boolean httpEnabled;

	/**
	 * Defaults to "", not null.
	 */
	private String clientDirectory = "";

	/**
	 * In kilobytes, so 2048 means 2 MB; 0 until set.
	 */
	private int maxBodySize;

	/**
	 * Starts false and changes only through setHttpStarted, independently of httpEnabled.
	 */
	private boolean httpStarted = false;

	/**
	 * Stays 0 until set; nothing here bounds it.
	 */
	private int activeCount;

	/**
	 * Final: one list for the object's lifetime, filled through getRefererHosts.
	 */
	private final AddressFilterList refererHosts = new AddressFilterList();

	/**
	 * Only serverId is fixed here; every other setting comes through its setter.
	 */
	public ClientConfig(String serverId) {
		this.serverId = serverId;
	}

	public final String getServerId() {
		return serverId;
	}

	public final String getPrimaryHost() {
		return primaryHost;
	}

	public final void setPrimaryHost(String primaryHost) {
		this.primaryHost = primaryHost;
	}

	public final int getPrimaryPort() {
		return primaryPort;
	}

	public final void setPrimaryPort(int primaryPort) {
		this.primaryPort = primaryPort;
	}

	/** Host of the secondary socket server. */
	public final String getSecondaryHost() {
		return secondaryHost;
	}

	public final void setSecondaryHost(String secondaryHost) {
		this.secondaryHost = secondaryHost;
	}

	/** Port of the secondary socket server. */
	public final int getSecondaryPort() {
		return secondaryPort;
	}

	public final void setSecondaryPort(int secondaryPort) {
		this.secondaryPort = secondaryPort;
	}

	/** Whether the secondary socket server is on. */
	public final boolean isSecondaryEnabled() {
		return secondaryEnabled;
	}

	public final void setSecondaryEnabled(boolean secondaryEnabled) {
		this.secondaryEnabled = secondaryEnabled;
	}

	/** Host of the HTTP server. */
	public final String getHttpHost() {
		return httpHost;
	}

	public final void setHttpHost(String httpHost) {
		this.httpHost = httpHost;
	}

	/** Port of the HTTP server. */
	public final int getHttpPort() {
		return httpPort;
	}

	public final void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	/** Whether the HTTP server is on. */
	public final boolean isHttpEnabled() {
		return httpEnabled;
	}

	public final void setHttpEnabled(boolean httpEnabled) {
		this.httpEnabled = httpEnabled;
	}

	/** Folder of the client files (documentRoot). */
	public final String getClientDirectory() {
		return clientDirectory;
	}

	public final void setClientDirectory(String clientDirectory) {
		this.clientDirectory = clientDirectory;
	}

	/** maxUPLoadSize, in kilobytes. */
	public final int getMaxBodySize() {
		return maxBodySize;
	}

	public final void setMaxBodySize(int maxBodySize) {
		this.maxBodySize = maxBodySize;
	}

	public final boolean isHttpStarted() {
		return httpStarted;
	}

	public final void setHttpStarted(boolean httpStarted) {
		this.httpStarted = httpStarted;
	}

	public final int getActiveCount() {
		return activeCount;
	}

	public final void setActiveCount(int activeCount) {
		this.activeCount = activeCount;
	}

	/** Hosts from file-allow-access whose pages may fetch the client files. */
	public final AddressFilterList getRefererHosts() {
		return refererHosts;
	}
}
