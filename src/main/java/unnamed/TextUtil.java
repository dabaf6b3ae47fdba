package unnamed;

/**
 * Plain-text helpers.
 */
public final class TextUtil {
	private TextUtil() {
	}

	/**
	 * Replaces the first occurrence of the literal text, if any.
	 */
	public static String replaceFirst(String text, String replacement, String source) {
		int index = source.indexOf(text);
		if (index < 0) {
			return source;
		}
		return source.substring(0, index) + replacement + source.substring(index + text.length());
	}
}
