/*
 * Checked exception with no message; its protected constructor limits creation to this package.
 */
package unnamed;

public final class InvalidRequestException extends Exception {

	protected InvalidRequestException() {
	}
}
