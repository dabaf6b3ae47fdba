package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Answers a Flash socket-policy request with a policy that allows every domain on the chat ports,
 * then closes the connection.
 */
public final class PolicyFileRequestHandler implements ResponseCallback {

	private static final PolicyFileRequestHandler instance = new PolicyFileRequestHandler();

	public static PolicyFileRequestHandler getInstance() {
		return instance;
	}

	private PolicyFileRequestHandler() {
	}

	@Override
	public final void handle(ClientSession session, Object message) {
		ClientConfig settings = ServerBootstrap2.getConnectionSettings();
		// For example, primary 5222 with secondary 5223 enabled gives "5222,5223".
		String ports = String.valueOf(settings.getPrimaryPort());
		if (settings.isSecondaryEnabled()) {
			ports += "," + settings.getSecondaryPort();
		}
		Message allow = new Message("allow-access-from");
		allow.putParam("domain", "*");
		allow.putParam("to-ports", ports);
		// The policy has one allow-access-from child; the port list is a comma-joined string.
		Message policy = new Message("cross-domain-policy");
		policy.addChild(allow);
		session.getAttribute(policy, true);
	}
}
