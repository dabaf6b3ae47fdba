package unnamed;

/**
 * Builds the connection data sent to clients: the same Connection node the desktop client's
 * client.xml carries (GroupManager.createDesktopPackage), with the primary, secondary and HTTP
 * server hosts and ports.
 */
public final class ClientParamsBuilder {

	public final Message toMessage(ClientConfig settings) {
		Message connection = new Message("Connection");
		// Ports are written as decimal text, e.g. 5222 becomes "5222". The children appear in the
		// order primary, secondary, http.
		connection.addChild(new Message("primaryServer").putParam("host", settings.getPrimaryHost())
				.putParam("port", String.valueOf(settings.getPrimaryPort())));
		connection.addChild(new Message("secondaryServer").putParam("host", settings.getSecondaryHost())
				.putParam("port", String.valueOf(settings.getSecondaryPort())));
		connection.addChild(new Message("httpServer").putParam("host", settings.getHttpHost())
				.putParam("port", String.valueOf(settings.getHttpPort())));
		return connection;
	}
}
