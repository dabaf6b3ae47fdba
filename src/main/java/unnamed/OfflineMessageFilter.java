package unnamed;

import java.util.ArrayList;

/**
 * Filter of offline records (friend requests, chat kept for a user, chat shown in a window): an
 * empty or zero field matches every record. Its callers name the fields in several ways: the
 * recipient (key) is also set as user name, sender, source name, group name or target; the sender
 * (username) as peer, target name, group id or owner; the sender's level (chat type) as from level,
 * level or mode; a record type is added by setType, setEventType or setStatus.
 */
public final class OfflineMessageFilter {

	private long offlineMessageId = 0L;

	private long endTime = 0L;

	private String fromUserName = "";

	private int chatType = 0;

	private String toUserName = "";

	/**
	 * An empty list matches every type. setType appends, so repeated calls add types and keep
	 * duplicates.
	 */
	private final ArrayList<Integer> messageTypes = new ArrayList<Integer>();

	/**
	 * Defaults to true, so in-memory records are included unless setFlag(false) is called.
	 */
	private boolean offlineDelivery = true;

	public final long getOfflineMessageId() {
		return offlineMessageId;
	}

	public final void setId(final long id) {
		this.offlineMessageId = id;
	}

	/** records dated before this time */
	public final long getEndTime() {
		return endTime;
	}

	public final void setTime(final long time) {
		this.endTime = time;
	}

	/** the sender */
	public final String getFromUserName() {
		return fromUserName;
	}

	public final String getUsername() {
		return fromUserName;
	}

	/**
	 * All the sender setters write this one field, so of several calls only the last counts.
	 */
	public final void setUsername(final String name) {
		this.fromUserName = name;
	}

	public final void setPeer(final String name) {
		setUsername(name);
	}

	public final void setTargetName(final String name) {
		setUsername(name);
	}

	public final void setGroupId(final String name) {
		setUsername(name);
	}

	public final void setOwner(final String name) {
		setUsername(name);
	}

	/** the sender's level */
	public final int getChatType() {
		return chatType;
	}

	/**
	 * setLevel, setFromLevel and setMode share this field; the last call wins.
	 */
	public final void setLevel(final int level) {
		this.chatType = level;
	}

	public final void setFromLevel(final int level) {
		setLevel(level);
	}

	public final void setMode(final int level) {
		setLevel(level);
	}

	/** the recipient */
	public final String getToUserName() {
		return toUserName;
	}

	public final String getKey() {
		return toUserName;
	}

	/**
	 * setUserName (capital N) sets the recipient, while setUsername sets the sender.
	 */
	public final void setUserName(final String name) {
		this.toUserName = name;
	}

	public final void setSender(final String name) {
		setUserName(name);
	}

	public final void setSourceName(final String name) {
		setUserName(name);
	}

	public final void setGroupName(final String name) {
		setUserName(name);
	}

	public final void setTarget(final String name) {
		setUserName(name);
	}

	/** the record types (0 friend request, 1 unread chat, 2 chat shown in a window) */
	public final ArrayList<Integer> getMessageTypes() {
		return messageTypes;
	}

	/**
	 * Returns the same live list as getMessageTypes, so a change made through either one changes
	 * the filter.
	 */
	public final ArrayList<Integer> getTypes() {
		return messageTypes;
	}

	/**
	 * Adds a type rather than replacing the earlier ones.
	 */
	public final void setType(final int type) {
		messageTypes.add(Integer.valueOf(type));
	}

	public final void setEventType(final int type) {
		setType(type);
	}

	public final void setStatus(final int type) {
		setType(type);
	}

	/** whether the records still held in memory for online users are included */
	public final boolean isOfflineDelivery() {
		return offlineDelivery;
	}

	public final void setFlag(final boolean flag) {
		this.offlineDelivery = flag;
	}
}
