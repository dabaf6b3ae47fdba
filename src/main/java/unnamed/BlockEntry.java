package unnamed;

/**
 * One row of a user's block list.
 */
public final class BlockEntry {
	/**
	 * Plain holder with no checks; the long fields stay 0 until they are set.
	 */
	private String userName;

	private String blockedUserName;

	private long startTime;

	private long groupId;

	public final long getGroupId() {
		return groupId;
	}

	public final void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getBlockedUserName() {
		return blockedUserName;
	}

	public final void setBlockedUserName(String blockedUserName) {
		this.blockedUserName = blockedUserName;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
