package unnamed;

/**
 * Singleton reply handler bound to the tag returned by getTagName.
 */
public final class LicenseKeyHolder extends AbstractReplyHandler
{
    private static final LicenseKeyHolder INSTANCE;
    
    public static LicenseKeyHolder getInstance() {
        return LicenseKeyHolder.INSTANCE;
    }
    
    private LicenseKeyHolder(final MessageValidator inner) {
        super(inner);
    }
    
    @Override
    protected final String getTagName() {
        return "MRQFLTWD";
    }
    
    static {
        INSTANCE = new LicenseKeyHolder(new DefaultConfig());
    }
}
