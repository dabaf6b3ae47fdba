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
}
