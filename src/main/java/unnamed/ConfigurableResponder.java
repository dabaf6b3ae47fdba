package unnamed;

/**
 * Adds nothing to SessionHandler beyond passing the listener through.
 */
public final class ConfigurableResponder extends SessionHandler {
	
	public ConfigurableResponder(SessionEventListener messageHandler) {
		super(messageHandler);
	}
}
