package unnamed;

public final class CurrentUserHandler extends ServerControlHandler {

    /**
     * Created eagerly when the class loads, with a DefaultConfig as its validator.
     */
    private static final CurrentUserHandler instance = new CurrentUserHandler(new DefaultConfig());

    public static CurrentUserHandler getInstance() {
        return instance;
    }

    private CurrentUserHandler(MessageValidator validator) {
        super(validator);
    }
}
