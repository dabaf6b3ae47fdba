/*
 * Callback interface that tests whether a TaskOutcome matches.
 */
package unnamed;

public interface Matcher {
	
	boolean matches(final TaskOutcome outcome);
}
