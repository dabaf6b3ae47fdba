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

	private final UserSession3[] folders;

	public Roster(final ChatGroup room, final String label) {
		this.room = room;
		this.label = label;
		final ArrayList list = new ArrayList();
		for (Iterator it = UserSession3.iterateAll(); it.hasNext();) {
			final UserSession3 folder = (UserSession3) it.next();
			list.add(new UserSession3(folder.getId(), folder.getName()));
		}
		this.folders = (UserSession3[]) list.toArray(new UserSession3[0]);
	}

	public final UserSession3[] getFolders() {
		return folders;
	}

	public final UserSession3 getFolder(final String name) {
		for (int i = 0; i < folders.length; i++) {
			if (folders[i].getName().equalsIgnoreCase(name)) {
				return folders[i];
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
