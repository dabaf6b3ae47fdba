/*
 * Restarts the sender's group on request. After validation, unfinished sessions go to
 * processConnection and unregistered users are ignored; everyone else triggers restartGroup, and
 * no reply is sent.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * restart group.
 * 
 */

public final class RestartGroupHandler extends AbstractCommandHandler {

	private static final Logger logger = Logger.getLogger(RestartGroupHandler.class);

	private static final RestartGroupHandler instance = new RestartGroupHandler(
			new MainWindowValidator());

	public static RestartGroupHandler getInstance() {
		return instance;
	}

	private RestartGroupHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}

	@Override
	public final void handle(ClientSession paramClientSession, Object message) {
		Message message2 = (Message) message;
		AbstractSession session;
		if ((session = validator.resolveUser(paramClientSession, message2)) == null) {
			return;
		}
		if (!session.isFinished()) {
			SessionActions.processConnection(paramClientSession);
			return;
		}
		if (!session.getHandler().isRegistered()) {
			return;
		}
		ChatGroup group;
		// The boolean result is dropped, so the requester learns nothing either way.
		restartGroup(group = session.getContext());
	}

	/**
	 * Removes the group from the protocol handler and then starts it again. Returns true only when
	 * both calls finish; if startGroup throws, the group stays removed, false is returned and the
	 * error is logged at level 3.
	 */
	public static boolean restartGroup(ChatGroup group) {

		boolean flag = false;
		try {
			
			ServerBootstrap2.getProtocolHandler().removeGroup(group);
			ServerBootstrap2.getProtocolHandler().startGroup(group);
			flag = true;
		} catch (Exception exception) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(logger),
							(new StringBuilder("Restart group -- "))
									.append(group.getGroupName()).append(
											" error: ").append(exception)
									.toString(), 3));
		}
		return flag;
	}
}
