package unnamed;

public final class ConfigurableResponder extends SessionHandler {
	
	public ConfigurableResponder(EventListener2 messageHandler) {
		super(messageHandler);
	}
}
