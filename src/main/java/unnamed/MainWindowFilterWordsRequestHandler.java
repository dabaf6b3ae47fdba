package unnamed;

/**
 * Singleton reply handler bound to the tag returned by getTagName.
 */
public final class MainWindowFilterWordsRequestHandler extends AbstractFilterWordsHandler
{
    private static final MainWindowFilterWordsRequestHandler INSTANCE;
    
    public static MainWindowFilterWordsRequestHandler getInstance() {
        return MainWindowFilterWordsRequestHandler.INSTANCE;
    }
    
    private MainWindowFilterWordsRequestHandler(final MessageValidator inner) {
        super(inner);
    }
    
    @Override
    protected final String getTagName() {
        return "MRQFLTWD";
    }
    
    static {
        // Runs once when the class loads, so getInstance always returns this one instance.
        INSTANCE = new MainWindowFilterWordsRequestHandler(new MainWindowValidator());
    }
}
