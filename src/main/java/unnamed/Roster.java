package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A user's roster: one folder per entry of the friend-folder catalogue (FriendFolder.iterateAll,
 * which holds "general" and "stranger").
 */
public final class Roster {

	private final ChatGroup room;

	private final String label;

	private final FriendFolder[] folders;

	public Roster(final ChatGroup room, final String label) {
		this.room = room;
		this.label = label;
		final ArrayList list = new ArrayList();
		for (Iterator it = FriendFolder.iterateAll(); it.hasNext();) {
			final FriendFolder folder = (FriendFolder) it.next();
			// New folders with the catalogue's ids and names, not the catalogue's own objects.
			list.add(new FriendFolder(folder.getId(), folder.getName()));
		}
		this.folders = (FriendFolder[]) list.toArray(new FriendFolder[0]);
	}

	public final FriendFolder[] getFolders() {
		// Returns the internal array itself.
		return folders;
	}

	public final FriendFolder getFolder(final String name) {
		for (int i = 0; i < folders.length; i++) {
			// Matched case-insensitively. If names repeat, the first in catalogue order wins; an
			// unknown name gives null.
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
