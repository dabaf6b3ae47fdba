/*
 * Handles a request to rename or change one entry in a group's theme colors. Once the validator
 * resolves the session, unfinished sessions go to processConnection and unregistered users are
 * logged and ignored with no reply; every other user gets the request echoed back. The new entry
 * is built from the request, merged with the current entry under the group's send lock and written
 * back, and the outcome is recorded in the group's event log.
 */
package unnamed;

import org.apache.log4j.Logger;

/**
 * update color configuration
 * 
 * 
 */
public class EditColorHandler extends AbstractCommandHandler {
    private static final Logger LOG = Logger.getLogger(EditColorHandler.class);
    
    /**
     * Indexed by the result code, so code must stay 0 or 1.
     */
    private static String[] MESSAGES = new String[] {
        "EDIT_COLOR_CONFIGURATION_SUCCESS", "EDIT_COLOR_CONFIGURATION_ERROR"
    };
    /**
     * Set in the static block at the end of the class, with a MainWindowValidator.
     */
    private static final EditColorHandler instance;

    public static EditColorHandler getInstance() {
        return instance;
    }

    private EditColorHandler(MessageValidator paramValidator) {
        super(paramValidator);
    }

    /**
     * Updates the color entry named by parameter 'n' and replies with result
     * code 'r' (0 success, 1 error).
     */
    @Override
    public final void handle(ClientSession paramClientSession, Object message) {
        Message message2 = (Message) message;
        AbstractSession session;
        if ((session = validator.resolveUser(
                paramClientSession,
                message2)) == null) {
            return;
        }
        if (!session.isFinished()) {
            SessionActions.processConnection(paramClientSession);
            return;
        }
        ChatGroup chatGroup = session.getContext();
        String userDisplayName = session.getHandler().getName();
        if (!session.getHandler().isRegistered()) {
        	
            LoggerExecutor.getInstance().execute(
                new DelayLoggerTask(
                    new LogWrapper(LOG),
                    (new StringBuilder(
                            "edit color configuration, no permission - ")).append(
                        userDisplayName).toString(), 0));
            
            return;
        }
        int code = 1;
        try {
            // ndn holds the new entry name and n the current one; any exception from here on gives
            // code 1.
            String newColorName = message2.getParam("ndn").getContent();
            String oldColorName = message2.getParam("n").getContent();
            Message newColorConfig = message2.clone();
            newColorConfig.addChild(chatGroup.getThemeColors().buildEntry(newColorName));
            // Both name params are dropped from the copy before prepareEntry receives it.
            newColorConfig.removeParam("ndn");
            newColorConfig.removeParam("n");
            newColorConfig = chatGroup.getThemeColors().prepareEntry(newColorConfig);

            Message colorUpdatePacket = new Message("COLOR");
            colorUpdatePacket.addChild(newColorConfig);
            // The lookup, the merge and the update all run under the group's send lock, so another
            // holder of that lock cannot come between the read and the write.
            synchronized (chatGroup.getSendLock()) {
                Message oldColorConfig = chatGroup.getThemeColors().getEntry(
                        oldColorName);
                // Needs the theme colors to be a NameTranslator; any other type throws here and
                // gives code 1.
                colorUpdatePacket = ((NameTranslator) chatGroup.getThemeColors())
                        .applyValues(colorUpdatePacket, oldColorConfig);
                if (chatGroup.getThemeColors().updateEntry(oldColorName,
                        colorUpdatePacket)) {
                	
                    // Runs only after a successful update; when updateEntry returns false, code
                    // stays 1.
                    chatGroup.getThemeColors().forgetLoaded(newColorName, oldColorName, false);
                    code = 0;
                } else {
                    code = 1;
                }
            }
        } catch (Exception e) {
            code = 1;
        }
        // The reply is a clone of the request, so it carries all of its params, with r added.
        Message response = message2.clone();
        response.putParam("r", String.valueOf(code));
        session.trySend(response);
        // Logged for both success and failure, using the code as an index into MESSAGES.
        chatGroup.logEvent(
            (new StringBuilder(String.valueOf(session.getHandler().getName()))).append(
                "[ip: ").append(session.getDescription()).append(
                "] edit color configuration  -- ").append(
                EditColorHandler.MESSAGES[code]).toString());
    }

    static {
    
        instance = new EditColorHandler(new MainWindowValidator());
    }
}
