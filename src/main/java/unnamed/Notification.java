/*
 * Mutable holder for one notification: a subject, a sender, a body, a timestamp and a numeric
 * group id, set through plain setters and null or zero until set.
 */
package unnamed;

public final class Notification {

	private long ts;
	private String subject, sender, body;
	private long groupId;

	public Notification() {
	}

	public final long getGroupId() {
		return groupId;
	}

	public final void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public final long getTimestamp() {
		return ts;
	}

	public final void setTimestamp(long ts) {
		this.ts = ts;
	}

	public final String getSubject() {
		return subject;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final String getSender() {
		return sender;
	}

	public final void setSender(String sender) {
		this.sender = sender;
	}

	public final String getBody() {
		return body;
	}

	public final void setBody(String body) {
		this.body = body;
	}
}
