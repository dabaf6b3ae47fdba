package unnamed;

/**
 * Singleton reply handler bound to the tag returned by getTagName.
 */
public final class FilterWordsRequestHandler extends AbstractFilterWordsHandler
{
    private static final FilterWordsRequestHandler INSTANCE;
    
    public static FilterWordsRequestHandler getInstance() {
        return FilterWordsRequestHandler.INSTANCE;
    }
    
    private FilterWordsRequestHandler(final MessageValidator inner) {
        super(inner);
    }
    
    @Override
    protected final String getTagName() {
        return "MRQFLTWD";
    }
    
    static {
        INSTANCE = new FilterWordsRequestHandler(new MainWindowValidator());
    }
}
