/*
 * Handler base object bound to one chat group, which it exposes through getSession.
 */
package unnamed;

public final class GroupBanList extends SimpleHandlerBase {
	private ChatGroup session;

	public final ChatGroup getSession() {
		return session;
	}

	public GroupBanList(final ChatGroup session) {
		this.session = session;
	}
}
