/*
 * Handles the reply to an asynchronous auth request. It merges the received roster into the stored
 * roster ph, looks up or adds a contact from subject and sender, and saves the roster when that
 * contact exists.
 */
package unnamed;

public final class RosterUpdateTask extends AsyncAuthUrlParser {

	private Roster ph;
	private String subject, sender;

	public RosterUpdateTask(AbstractAddFriendReplyHandler mh, ChatGroup controller,
			UserSession sess, AbstractSession oSession, String apiKey, String url,
			boolean scanCmds, Message msg, Roster ph, String subject,
			String sender) {
		super(controller, sess, oSession, url);
		this.ph = ph;
		this.subject = subject;
		this.sender = sender;
	}

	@Override
	public final void handleResponse(UserState rst) {
		// Only levels 0 and 5 are processed; rst must not be null and must be a RosterPacket.
		if ((rst.getLevel() != 0)
				&& (rst.getLevel() != 5)) {
			return;
		}

		final RosterPacket rp = (RosterPacket) rst;
		RosterSync.syncRoster(null, ph, rp.getRoster());
		final Friend contact = RosterSync.findOrAddContact(ph, subject, sender,
				0, false);

		if (contact != null) {
			RosterSync.saveRoster(ph);
		}
	}
}
