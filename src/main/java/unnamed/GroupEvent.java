package unnamed;

import java.util.ArrayList;

/**
 * Filter of offline records (friend requests, chat kept for a user, chat shown in a window): an
 * empty or zero field matches every record.
 */
public final class GroupEvent {

	private long offlineMessageId = 0L;

	private long endTime = 0L;

	private String fromUserName = "";

	private int chatType = 0;

	private String toUserName = "";

	private final ArrayList<Integer> messageTypes = new ArrayList<Integer>();

	private boolean offlineDelivery = true;

	public final long getOfflineMessageId() {
		return offlineMessageId;
	}

	public final void setOfflineMessageId(final long id) {
		this.offlineMessageId = id;
	}

	/**
	 * Records dated before this time.
	 */
	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(final long time) {
		this.endTime = time;
	}

	/** the sender */
	public final String getFromUserName() {
		return fromUserName;
	}

	public final void setFromUserName(final String name) {
		this.fromUserName = name;
	}

	/** the sender's level */
	public final int getChatType() {
		return chatType;
	}

	public final void setChatType(final int level) {
		this.chatType = level;
	}

	/** the recipient */
	public final String getToUserName() {
		return toUserName;
	}

	public final void setToUserName(final String name) {
		this.toUserName = name;
	}

	public final ArrayList<Integer> getMessageTypes() {
		return messageTypes;
	}

	public final void addMessageType(final int type) {
		messageTypes.add(Integer.valueOf(type));
	}

	/**
	 * Whether the records still held in memory for online users are included.
	 */
	public final boolean isOfflineDelivery() {
		return offlineDelivery;
	}

	public final void setOfflineDelivery(final boolean flag) {
		this.offlineDelivery = flag;
	}
}
