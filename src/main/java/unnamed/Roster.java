package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A user's roster: one folder per entry of the friend-folder catalogue (UserSession3.iterateAll,
 * which holds "general" and "stranger").
 */
public final class Roster {

	private final ChatGroup room;

	private final String label;

	private final UserSession3[] protocols;

	public Roster(final ChatGroup room, final String label) {
		this.room = room;
		this.label = label;
		final ArrayList list = new ArrayList();
		for (Iterator it = UserSession3.iterateAll(); it.hasNext();) {
			final UserSession3 folder = (UserSession3) it.next();
			list.add(new UserSession3(folder.getId(), folder.getName()));
		}
		this.protocols = (UserSession3[]) list.toArray(new UserSession3[0]);
	}

	public final UserSession3[] getProtocols() {
		return protocols;
	}

	public final UserSession3 getProtocol(final String name) {
		for (int i = 0; i < protocols.length; i++) {
			if (protocols[i].getName().equalsIgnoreCase(name)) {
				return protocols[i];
			}
		}
		return null;
	}

	/** the owner's name */
	public final String getLabel() {
		return label;
	}

	public final ChatGroup getRoom() {
		return room;
	}
}
