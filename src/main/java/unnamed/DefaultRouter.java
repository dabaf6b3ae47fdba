/*
 * A single shared ServerControlHandler, created at class load with an InitSessionRouter as its
 * validator and returned by getInstance.
 */
package unnamed;

public final class DefaultRouter extends ServerControlHandler {

    private static final DefaultRouter instance = new DefaultRouter(new InitSessionRouter());

    public static DefaultRouter getInstance() {
        return instance;
    }

    private DefaultRouter(MessageValidator validator) {
        super(validator);
    }
}
