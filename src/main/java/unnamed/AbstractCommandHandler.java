package unnamed;

import org.apache.log4j.Logger;

/**
 * Base of the chat protocol command handlers: a link of a handler chain holding the validator that
 * resolves the sending connection to its session (MainWindowValidator for the main window,
 * InitSessionRouter for a chat window).
 */
public abstract class AbstractCommandHandler extends ChainHandler {

	/**
	 * The logger is named after the runtime subclass, because getClass() is used.
	 */
	protected final Logger log = Logger.getLogger(getClass());

	protected final MessageValidator validator;

	protected AbstractCommandHandler(final MessageValidator validator) {
		this.validator = validator;
	}

	/**
	 * Returns the validator given at construction.
	 */
	public final MessageValidator getRouter() {
		return validator;
	}

	/**
	 * Refuses a request that cannot be served on this connection: logs it and tears the connection
	 * down.
	 */
	protected final void rejectMessage(final ClientSession session, final Message msg) {
		LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(log),
				"Reject the message -- " + msg.getMessageName() + " -- " + session, 0));
		SessionActions.processConnection(session);
	}
}
