package unnamed;

/**
 * The cipher behind StringDecryptor. Its key blocks are not part of this build, so it decodes
 * nothing: convert always fails, and StringDecryptor.decrypt then yields "".
 */
public final class StringCipher {

	/**
	 * Only stored; the static convert reads neither key.
	 */
	private String primaryKey;

	private String secondaryKey;

	public final void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public final void setSecondaryKey(String secondaryKey) {
		this.secondaryKey = secondaryKey;
	}

	public static String convert(String data, String key) throws Exception {
		// Throws on every call, whatever data and key are.
		throw new IllegalStateException("no key");
	}
}
