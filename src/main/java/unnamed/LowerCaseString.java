/*
 * Holds a string lower-cased once at construction with the default locale's rules.
 */
package unnamed;

public final class LowerCaseString {
	private final String value;

	public LowerCaseString(String lowerCaseValue) {
		value = lowerCaseValue.toLowerCase();
	}

	public final String getValue() {
		return value;
	}
}
