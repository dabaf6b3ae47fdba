package unnamed;

public final class DefaultSessionFactory extends ListRequestHandler {
	
	/**
	 * Single instance, created with a DefaultConfig.
	 */
	private static final DefaultSessionFactory INSTANCE = new DefaultSessionFactory(new DefaultConfig());
	
	private DefaultSessionFactory(final MessageValidator poolConfig) {
		super(poolConfig);
	}
	
	public static DefaultSessionFactory getInstance() {
		return INSTANCE;
	}
}
