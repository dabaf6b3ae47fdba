package unnamed;

/**
 * A user search: the key is the words as typed (an exact name match is listed first), the value
 * the LIKE pattern built from them that user names are matched against ("" = every user).
 */
public final class UserSearch {
	/**
	 * Both fields stay "" when the request has no key.
	 */
	private String key = "";
	private String value = "";

	public final String getKey() {
		return key;
	}

	public final void setKey(final String key) {
		this.key = key;
	}

	public final void setValue(final String value) {
		this.value = value;
	}

	public final String getNamePattern() {
		return value;
	}
}
