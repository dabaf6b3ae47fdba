package unnamed;

public final class MainWindowLanguageConfigHandler extends LanguageLookupHandler {

    /**
     * A single shared instance, created eagerly when the class loads.
     */
    private static final MainWindowLanguageConfigHandler instance = new MainWindowLanguageConfigHandler(new MainWindowValidator());

    public static MainWindowLanguageConfigHandler getInstance() {
        return instance;
    }

    /**
     * Private, so the eager instance is the only one.
     */
    private MainWindowLanguageConfigHandler(MessageValidator validator) {
        super(validator);
    }
}
