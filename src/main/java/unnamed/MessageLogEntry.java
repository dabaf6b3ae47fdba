package unnamed;

import com.alsara.jchat.metadata.MessageLog;

/**
 * An immutable log record of one private chat line, with sender and recipient details.
 */
public class MessageLogEntry extends GroupLogEntry implements MessageLog {

	private final String fromUserName;

	private final String fromUserNickName;

	private final String fromUserIp;

	/**
	 * The sender's level as an int, reported unchanged through getFromUserLevel.
	 */
	private final int fromUserLevel;

	private final String toUserName;

	private final String toUserNickName;

	private final String toUserIp;

	private final int toUserLevel;

	/**
	 * Values are stored as given, with no null checks; group id, name, time, message and formatter
	 * go to GroupLogEntry.
	 */
	public MessageLogEntry(String groupId, String groupName, long dateTime, String message,
			DateFormatter groupDateTime, String fromUserName, String fromUserNickName, String fromUserIp,
			int fromUserLevel, String toUserName, String toUserNickName, String toUserIp, int toUserLevel) {
		super(groupId, groupName, dateTime, message, groupDateTime);
		this.fromUserName = fromUserName;
		this.fromUserNickName = fromUserNickName;
		this.fromUserIp = fromUserIp;
		this.fromUserLevel = fromUserLevel;
		this.toUserName = toUserName;
		this.toUserNickName = toUserNickName;
		this.toUserIp = toUserIp;
		this.toUserLevel = toUserLevel;
	}

	@Override
	public String getFromUserName() {
		return fromUserName;
	}

	@Override
	public String getFromUserNickName() {
		return fromUserNickName;
	}

	@Override
	public String getFromUserIp() {
		return fromUserIp;
	}

	@Override
	public int getFromUserLevel() {
		return fromUserLevel;
	}

	@Override
	public String getToUserName() {
		return toUserName;
	}

	@Override
	public String getToUserNickName() {
		return toUserNickName;
	}

	@Override
	public String getToUserIp() {
		return toUserIp;
	}

	@Override
	public int getToUserLevel() {
		return toUserLevel;
	}
}
