/*
 * A named folder of friends keyed by lower-cased username, plus a static registry of folders keyed
 * by id that is shared by the whole process. A folder is visible to findById and iterateAll only
 * after register is called, and clearAll empties the registry. Every lookup, add and remove
 * lower-cases the name, so "Alice" and "alice" share one entry and a later add replaces the
 * earlier one.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class FriendFolder {
	private static final ConcurrentHashMap registry = new ConcurrentHashMap();

	public static void register(FriendFolder entry) {
		// A folder whose id is already registered replaces the previous one.
		FriendFolder.registry.put(entry.getId(), entry);
	}

	public static FriendFolder findById(String id) {
		return (FriendFolder) FriendFolder.registry.get(id);
	}

	public static Iterator iterateAll() {
		return FriendFolder.registry.values().iterator();
	}

	public static void clearAll() {
		FriendFolder.registry.clear();
	}

	private String id;
	private String name;

	private ConcurrentHashMap friends = new ConcurrentHashMap();

	public FriendFolder(String id, String name) {
		super();

		this.id = id;
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final void addFriend(Friend friend) {
		String key = friend.getUsername().toLowerCase();

		this.friends.put(key, friend);
	}

	public final boolean isFriendOnline(String username) {
		boolean onlineStatus = false;

		Friend friend = this.getFriend(username);

		// A friend counts as online unless it is missing, has status 3, or is a TemporaryFriend.
		if (friend != null && friend.getStatus() != 0x3 && !(friend instanceof TemporaryFriend)) {
			onlineStatus = true;
		}
		return onlineStatus;
	}

	/**
	 * The key comes from the given friend's username, so any Friend object with that name removes
	 * the stored one. Returns the removed entry, or null.
	 */
	public final Friend removeFriend(Friend friend) {
		String key = friend.getUsername().toLowerCase();

		return (Friend) this.friends.remove(key);
	}

	public final Friend removeFriendByName(String name) {
		String key = name.toLowerCase();

		return (Friend) this.friends.remove(key);
	}

	public final Friend getFriend(String username) {
		String key = username.toLowerCase();

		return (Friend) this.friends.get(key);
	}

	public final Friend[] getFriends() {
		// Returns a snapshot array. The map may change between size() and toArray, and toArray
		// then returns an array of the actual length.
		return (Friend[]) this.friends.values().toArray(new Friend[this.friends.size()]);
	}

	public final String getId() {
		return this.id;
	}
}
