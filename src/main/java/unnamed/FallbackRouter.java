package unnamed;

public final class FallbackRouter extends LanguageLookupHandler {

    /**
     * A single shared instance, created eagerly when the class loads.
     */
    private static final FallbackRouter instance = new FallbackRouter(new DefaultConfig());

    public static FallbackRouter getInstance() {
        return instance;
    }

    private FallbackRouter(MessageValidator validator) {
        super(validator);
    }
}
