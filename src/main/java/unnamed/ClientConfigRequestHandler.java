package unnamed;

/**
 * Answers a client-configuration request (MICC, CICC) with the group's client configuration, in
 * codes, added to a copy of the request.
 */
public class ClientConfigRequestHandler extends AbstractCommandHandler {

	public ClientConfigRequestHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(ClientSession clientSession, Object object) {
		final Message message = (Message) object;
		AbstractSession session = validator.resolveUser(clientSession, message);
		// A request whose user cannot be resolved gets no reply.
		if (session == null) {
			return;
		}

		Message response = message.clone();
		Message config = session.getContext().getClientConfigLoader().getConfig(true);
		// Without a configuration, the reply is still sent, just without the config child.
		if (config != null) {
			// A copy, so the reply does not share the cached configuration.
			response.addChild(config.clone());
		}

		session.trySend(response);
	}
}
