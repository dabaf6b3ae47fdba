/*
 * Checked exception with no message; its protected constructor limits creation to this package.
 */
package unnamed;

public final class InternalException extends Exception {
	protected InternalException() {
	}
}
