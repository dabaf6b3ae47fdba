/*
 * Checked exception without a message. The class is final and its constructor protected, so only
 * code in this package can create it.
 */
package unnamed;

public final class ProcessingException extends Exception {
	protected ProcessingException() {}
}
