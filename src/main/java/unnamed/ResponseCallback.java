/*
 * Callback that takes a client session and an untyped payload object.
 */
package unnamed;

public interface ResponseCallback {
    void handle(ClientSession conn, Object obj);
}
