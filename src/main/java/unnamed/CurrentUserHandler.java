package unnamed;

/**
 * Shared singleton. The private constructor leaves getInstance as the only way to get one.
 */
public final class CurrentUserHandler extends ServerControlHandler {

    /**
     * Created eagerly when the class loads, with a MainWindowValidator as its validator.
     */
    private static final CurrentUserHandler instance = new CurrentUserHandler(new MainWindowValidator());

    public static CurrentUserHandler getInstance() {
        return instance;
    }

    private CurrentUserHandler(MessageValidator validator) {
        super(validator);
    }
}
