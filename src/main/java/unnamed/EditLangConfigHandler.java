/*
 * Handles a language-configuration edit from a finished, registered user. It strips the name
 * parameters from a copy of the message, renames the copy, and converts it with the group's
 * language manager. It then merges the result with the stored config for the new language name and
 * caches it, and tells the manager to forget the old name. The reply is the original message with
 * an "r" result code (0 success, 1 failure), plus a logged event. Unregistered users get only a
 * log line.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditLangConfigHandler extends AbstractCommandHandler {
	private static final Logger logger = Logger
			.getLogger(EditLangConfigHandler.class);

	/**
	 * Indexed by errorno, so index 0 is the success text and 1 the error text; errorno must stay 0
	 * or 1.
	 */
	private static String[] messages = { "EDIT_LANG_CONFIGURATION_SUCCESS",
			"EDIT_LANG_CONFIGURATION_ERROR" };

	private static final EditLangConfigHandler instance = new EditLangConfigHandler(
			new MainWindowValidator());

	public static EditLangConfigHandler getInstance() {
		return instance;
	}

	
	private EditLangConfigHandler(final MessageValidator validator) {
		super(validator);
	}

	
	@Override
	public final void handle(final ClientSession session, final Object message) {
		final Message msg = (Message) message;

		final AbstractSession user;
		if ((user = validator.resolveUser(session, msg)) == null) {
			return;
		}

		// A user that is not yet finished is handed to SessionActions.processConnection instead of
		// being served.
		if (!user.isFinished()) {
			SessionActions.processConnection(session);
			return;
		}

		
		final ChatGroup context = user.getContext();

		final String userName = user.getHandler().getName();

		if (!user.getHandler().isRegistered()) {
			LoggerExecutor
					.getInstance()
					.execute(
							new DelayLoggerTask(new LogWrapper(logger), "edit lang configuration, no permission - "
											+ userName, 0));
		} else {
			// Starts as failure. Only a cacheLanguage call that returns true switches it to 0, and
			// any exception forces it back to 1.
			int errorno = 1;

			try {
				// getParam returns null for a missing name, so a message without "ndn" or "n"
				// throws here and is answered with errorno 1.
				final String oldLangName = msg.getParam("ndn").getValue();
				final String newLangName = msg.getParam("n").getValue();

				final Message configMessage = msg.clone();
				final String oldChatId = context.getLanguageManager()
						.mapPrimaryName(oldLangName);

				configMessage.setMessageName(oldChatId);
				// Both name parameters are removed from the copy before conversion, so only the
				// remaining parameters reach toLocal.
				configMessage.removeParam("ndn");
				configMessage.removeParam("n");
				
				final Message localMessage = context.getLanguageManager().toLocal(configMessage);
				final Message newMessage = new Message("LANG");
				newMessage.addChild(localMessage);			
				
				
				// Holding the group's send lock makes the read of the existing config, the merge
				// and the cache update one step for other code that locks on it.
				synchronized (context.getSendLock()) {					
					
					final Message oldmessage = context.getLanguageManager().getLocaleConfig(newLangName);
					final Message sendMessage = ((NameTranslator) context.getLanguageManager()).applyValues(newMessage, oldmessage);
					if (context.getLanguageManager().cacheLanguage(newLangName, sendMessage)) {
						context.getLanguageManager().forgetLoaded(oldLangName, newLangName, false);
						errorno = 0;
					}
				}

			} catch (final Exception e) {
				errorno = 1;
			}

			final Message clone = msg.clone();
			clone.putParam("r", String.valueOf(errorno));
			user.trySend(clone);
			context.logEvent(user.getHandler().getName()
					+ "[ip: " + user.getDescription() + "] "
					+ "edit lang configuration " + " -- "
					+ messages[errorno]);
		}
	}
}
