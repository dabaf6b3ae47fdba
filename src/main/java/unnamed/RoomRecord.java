package unnamed;

/**
 * A chat room of the group, as read from the room table: id, name, description, the most users,
 * password, whether it is enabled and for members only, its show type (2 = hidden) and its place
 * in the list.
 */
public final class RoomRecord {

	private final ChatGroup group;

	/**
	 * Strings start empty and numbers at zero until set.
	 */
	private String sessionId = "";

	private String userName = "";

	private String remoteAddress = "";

	private int maxRequests = 0;

	private String userAgent = "";

	private boolean active = false;

	private int errorCount = 0;

	private boolean closed = false;

	private long timestamp = 0L;

	/**
	 * The group is fixed at construction.
	 */
	public RoomRecord(final ChatGroup group) {
		this.group = group;
	}

	/**
	 * Only the session id, the active flag and the error count can be read back; the other fields
	 * are only set.
	 */
	public final String getSessionId() {
		return sessionId;
	}

	public final void setSessionId(final String sessionId) {
		this.sessionId = sessionId;
	}

	public final void setUserName(final String userName) {
		this.userName = userName;
	}

	public final void setRemoteAddress(final String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public final void setMaxRequests(final int maxRequests) {
		this.maxRequests = maxRequests;
	}

	public final void setUserAgent(final String userAgent) {
		this.userAgent = userAgent;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(final boolean active) {
		this.active = active;
	}

	public final int getErrorCount() {
		return errorCount;
	}

	public final void setErrorCount(final int errorCount) {
		this.errorCount = errorCount;
	}

	public final void setClosed(final boolean closed) {
		this.closed = closed;
	}

	public final void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}
}
