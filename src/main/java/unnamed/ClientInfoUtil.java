package unnamed;

/**
 * Shared by the stores of user entries kept under a BanListKey (block lists, the ban list).
 */
public class ClientInfoUtil {

	/**
	 * The entry's key: its user name, IP and session id (computer id); empty values are left out.
	 */
	public static BanListKey toBanListKey(final BanListEntry entry) {
		return new BanListKey(emptyToNull(entry.getUsername()), emptyToNull(entry.getUserIp()),
				emptyToNull(entry.getSessionId()));
	}

	/**
	 * Gives the same key as toBanListKey.
	 */
	public static BanListKey keyOf(final BanListEntry entry) {
		return toBanListKey(entry);
	}

	private static String emptyToNull(final String value) {
		// An empty string becomes null, so "" and an absent value give the same key part.
		return (value == null || value.length() == 0) ? null : value;
	}
}
