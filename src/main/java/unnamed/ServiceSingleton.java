package unnamed;

public final class ServiceSingleton extends LanguageLookupHandler {
	
	private static final ServiceSingleton INSTANCE = new ServiceSingleton(new InitSessionRouter());
	
	public static ServiceSingleton getInstance() {
		return INSTANCE;
	}
	
	private ServiceSingleton(MessageValidator validator) {
		super(validator);
	}
}
