package unnamed;

import org.apache.log4j.Logger;

public class EditClientConfigHandler extends AbstractCommandHandler {

	private static final Logger logger = Logger.getLogger(EditClientConfigHandler.class);
	
	private static String[] messages = new String[]{"EDIT_CLIENT_CONFIGURATION_SUCCESS", "EDIT_CLIENT_CONFIGURATION_ERROR"};
	
	private static final EditClientConfigHandler INSTANCE = new EditClientConfigHandler(new MainWindowValidator());
	
	public static EditClientConfigHandler getInstance() {
		return INSTANCE;
	}
	
	private EditClientConfigHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(final ClientSession client, final Object message) {
		final Message standin = (Message)message;
		// Messages from an unresolved user are dropped without a reply.
		final AbstractSession state = this.validator.resolveUser(client, standin);
		if (state == null) {
			return;
		}
		
		// An unfinished session goes back through connection processing instead of editing.
		if (!state.isFinished()) {
			SessionActions.processConnection(client);
			return;
		}
		
		final ChatGroup group = state.getContext();
		final String user = state.getHandler().getName();
		// Unregistered users are only logged and get no reply.
		if (!state.getHandler().isRegistered()) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "edit client configuration, no permission - "+user, 0));
			return;
		}
		
		boolean failed = false;
		try {
			Message child_copy = standin.clone();
			// The template is attached to a clone, so the incoming message stays unchanged for the
			// reply.
			child_copy.addChild(group.getClientConfigLoader().getTemplate("CONFIG"));
			Message updated = group.getClientConfigLoader().toLocal(child_copy);
			
			// Load, merge and save happen under the group send lock, so concurrent edits from this
			// handler do not interleave. Clearing the cache makes the next getConfig reload.
			synchronized (group.getSendLock()) {
				Message oldConfig = group.getClientConfigLoader().loadConfig();
				updated = group.getClientConfigLoader().applyValues(updated, oldConfig);
				
				if (!group.getClientConfigLoader().saveConfig(updated)) {
					failed = true;
				} else {
					group.getClientConfigLoader().setCachedConfig(null);
				}
			}
		} catch (Exception ex) {
			failed = true;
		}
		
		final Message reply = standin.clone();
		// r is 0 on success and 1 on failure. Success is broadcast to the group, while failure
		// goes only to the sender.
		reply.putParam("r", String.valueOf(failed ? 1 : 0));
		
        if (!failed) {
        	group.getChatRouter().send(reply);
        } else {
        	state.trySend(reply);
        }
        
        group.logEvent(state.getHandler().getName()+"[ip: "+state.getDescription()+"] edit client configuration  -- "+messages[failed ? 1 : 0]);
	}
}
