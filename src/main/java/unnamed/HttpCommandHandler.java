package unnamed;

/**
 * Marks the callbacks that HttpCommandRouter runs for an HTTP request path.
 */
public interface HttpCommandHandler extends ResponseCallback {
}
