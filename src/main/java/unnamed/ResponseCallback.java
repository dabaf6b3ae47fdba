package unnamed;

public interface ResponseCallback {
    void handle(ClientConnection conn, Object obj);
}
