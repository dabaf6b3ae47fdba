/*
 * Holds a private text value that starts empty and is exposed read-only.
 */
package unnamed;

public final class TextValue extends TextBase {
	private String text = "";

	public final String getText() {
		return this.text;
	}
}
