package unnamed;

/**
 * Base of a group's client-integration value: whether it is on, and its text, which is the
 * client URL written to the group's flashchat element.
 */
public abstract class TextBase {

	/**
	 * Off until setEnabled(true); volatile, so other threads see the change.
	 */
	private volatile boolean enabled = false;

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public abstract String getText();

	/**
	 * Same value as getText; the subclass decides the text.
	 */
	public final String getClientUrl() {
		return getText();
	}
}
