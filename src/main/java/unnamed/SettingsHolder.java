/*
 * Owns one StringDecryptor created with the holder and returned by every getSettings call.
 */
package unnamed;

public final class SettingsHolder {
	private final StringDecryptor settings;

	public SettingsHolder() {
		settings = new StringDecryptor();

	}

	public final StringDecryptor getSettings() {
		return settings;
	}

}
