/*
 * Immutable result record holding a name, a value, a message and an exception, all fixed at
 * construction; any of them may be null.
 */
package unnamed;

public final class TaskOutcome {

	private final String name, message;
	private final Object value;
	private final Exception error;

	public TaskOutcome(String name, Object value, String message, Exception e) {
		this.name = name;
		this.value = value;
		this.message = message;
		this.error = e;
	}

	public final String getName() {
		return name;
	}

	public final Object getValue() {
		return value;
	}

	public final String getMessage() {
		return message;
	}

	public final Exception getError() {
		return error;
	}

}
