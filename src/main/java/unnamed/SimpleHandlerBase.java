/*
 * A concrete ListenerHolder subclass that adds no members of its own.
 */
package unnamed;

public class SimpleHandlerBase extends ListenerHolder {
}
