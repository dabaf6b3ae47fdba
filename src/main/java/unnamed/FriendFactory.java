package unnamed;

/**
 * Makes a roster entry: a temporary stranger (never saved) or a friend.
 */
public final class FriendFactory {

	private FriendFactory() {
	}

	public static Friend create(final String folder, final String userName, final int level, final String alias,
			final int status, final boolean temporary) {
		// A temporary entry is a TemporaryFriend, which FriendFolder never counts as online.
		if (temporary) {
			return new TemporaryFriend(folder, userName, level, alias, status);
		}
		return new Friend(folder, userName, level, alias, status);
	}
}
