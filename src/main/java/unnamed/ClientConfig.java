package unnamed;

/**
 * The server's connection settings from the Connection block of etc/wmserver.xml: the primary
 * socket server, the secondary socket server, the HTTP server and its client files, plus the
 * server id. Hosts are kept as written ("*" included). Also one row of wm_server_info. The
 * transports read the fields under their own names, so several getters return the same field.
 */
public final class ClientConfig {

	private final String serverId;

	private String hostName = "*";

	private int port;

	private String ipAddress = "*";

	private int proxyPort;

	private boolean secure;

	private String remoteHost = "*";

	private int adminPort;

	private boolean enabled;

	private String clientPath = "";

	private int bufferSize;

	private boolean httpStarted = false;

	private int activeCount;

	private final AddressFilterList refererHosts = new AddressFilterList();

	public ClientConfig(String serverId) {
		this.serverId = serverId;
	}

	public final String getServerId() {
		return serverId;
	}

	public final String getUuid() {
		return serverId;
	}

	public final String getHostName() {
		return hostName;
	}

	public final String getHost() {
		return hostName;
	}

	public final String getPrimaryHost() {
		return hostName;
	}

	public final String getHostNameRaw() {
		return hostName;
	}

	public final void setPrimaryHost(String hostName) {
		this.hostName = hostName;
	}

	public final int getPort() {
		return port;
	}

	public final int getPrimaryPort() {
		return port;
	}

	public final void setPrimaryPort(int port) {
		this.port = port;
	}

	/** Host of the secondary socket server. */
	public final String getIpAddress() {
		return ipAddress;
	}

	public final String getSecondaryHost() {
		return ipAddress;
	}

	public final void setSecondaryHost(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/** Port of the secondary socket server. */
	public final int getProxyPort() {
		return proxyPort;
	}

	public final int getSecondaryPort() {
		return proxyPort;
	}

	public final void setSecondaryPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/** Whether the secondary socket server is on. */
	public final boolean isSecure() {
		return secure;
	}

	public final boolean isSecondaryEnabled() {
		return secure;
	}

	public final void setSecondaryEnabled(boolean secure) {
		this.secure = secure;
	}

	/** Host of the HTTP server. */
	public final String getRemoteHost() {
		return remoteHost;
	}

	public final String getHttpHost() {
		return remoteHost;
	}

	public final String getRemoteHostRaw() {
		return remoteHost;
	}

	public final void setHttpHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	/** Port of the HTTP server. */
	public final int getAdminPort() {
		return adminPort;
	}

	public final int getHttpPort() {
		return adminPort;
	}

	public final void setHttpPort(int adminPort) {
		this.adminPort = adminPort;
	}

	/** Whether the HTTP server is on. */
	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isHttpEnabled() {
		return enabled;
	}

	public final void setHttpEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Folder of the client files (documentRoot). */
	public final String getClientDirectory() {
		return clientPath;
	}

	public final String getFileRoot() {
		return clientPath;
	}

	public final void setClientDirectory(String clientPath) {
		this.clientPath = clientPath;
	}

	/** maxUPLoadSize, in kilobytes. */
	public final int getMaxBodySize() {
		return bufferSize;
	}

	public final int getGlobalMaxFileSize() {
		return bufferSize;
	}

	public final void setMaxBodySize(int bufferSize) {
		this.bufferSize = bufferSize;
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

	public final AddressFilterList getLimits() {
		return refererHosts;
	}
}
