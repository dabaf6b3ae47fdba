package unnamed;

/**
 * Shared by the stores of user entries kept under a VersionRange (block lists, the ban list).
 */
public class ClientInfoUtil {

	/**
	 * The entry's key: its user name, IP and session id (computer id); empty values are left out.
	 */
	public static VersionRange toVersionRange(final BanListEntry entry) {
		return new VersionRange(emptyToNull(entry.getUsername()), emptyToNull(entry.getUserIp()),
				emptyToNull(entry.getSessionId()));
	}

	public static VersionRange keyOf(final BanListEntry entry) {
		return toVersionRange(entry);
	}

	private static String emptyToNull(final String value) {
		return (value == null || value.length() == 0) ? null : value;
	}
}
