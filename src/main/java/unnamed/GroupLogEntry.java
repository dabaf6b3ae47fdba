package unnamed;

import com.alsara.jchat.metadata.GroupLog;

/**
 * An immutable log record. The text form is just the message.
 */
public class GroupLogEntry implements GroupLog {
	
	private final String groupId;
	
	private final String groupName;
	
	private final long dateTime;
	
	private final String message;
	
	private final DateFormatter groupDateTime;
	
	public GroupLogEntry(String groupId, String groupName, 
			long dateTime, String message, DateFormatter groupDateTime) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.dateTime = dateTime;
		this.message = message;
		this.groupDateTime = groupDateTime;
	}
	
	@Override
	public long getDateTime() {
		return dateTime;
	}

	@Override
	public String getMessage() {
		return message;
	}
	
	@Override
	public String getGroupId() {
		return groupId;
	}
	
	@Override
	public String getGroupName() {
		return groupName;
	}
	
	@Override
	public DateFormatter getGroupDateTime() {
		return groupDateTime;
	}
	

	@Override
	public String toString() {
		return getMessage();
	}
}
