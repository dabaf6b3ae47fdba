package unnamed;

import java.util.HashMap;

/**
 * A friend-list reply: the level (0 ok) and the friends keyed by lower-cased user name.
 */
public final class RosterPacket extends UserState {

	private HashMap friends = new HashMap();

	public final HashMap getRoster() {
		return friends;
	}

	public final void setFriends(final HashMap friends) {
		this.friends = friends;
	}

	/**
	 * Reads the integrated user data site's friend-list reply: the level on the first line, then a
	 * friend a line as friendname|folder, the two names the server sends the site when a friend
	 * changes. A first line that is no number throws, and the request fails.
	 */
	public final RosterPacket readRoster(final String reply) {
		// Trimming first lets the level be read past leading blank lines. Both \n and \r\n endings
		// are accepted.
		String[] lines = reply.trim().split("\r?\n");
		setLevel(Integer.parseInt(lines[0].trim()));
		for (int i = 1; i < lines.length; i++) {
			int index = lines[i].indexOf('|');
			// Lines with no '|', or with one at the start, are skipped.
			if (index > 0) {
				// Both parts are trimmed; for example, "Bob | general" gives "Bob" and "general".
				Friend friend = FriendFactory.create(lines[i].substring(index + 1).trim(),
						lines[i].substring(0, index).trim(), 0, "", 0, false);
				// A later line for the same lower-cased name replaces the earlier one.
				friends.put(friend.getUsername().toLowerCase(), friend);
			}
		}
		return this;
	}
}
