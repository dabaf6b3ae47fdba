/*
 * Processes a client message that edits basic server settings: time zone, max-connection and the
 * message-log switch. Each value starts from the context's current setting and is overridden only
 * by parameters present in the request. Under the context lock, the site config is cloned, edited
 * and saved. Depending on the user level, the time zone is written either to the global config and
 * the ServerBootstrap2 fields or to the site config. Context values change only after the site
 * save succeeds, and the EDTSVBSCST reply carries the result code.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class EditServerSettingsHandler extends AbstractCommandHandler {
    private static final EditServerSettingsHandler INSTANCE = new EditServerSettingsHandler(new MainWindowValidator());

    private static String MESSAGES[]={"EDIT_SERVER_BASIC_SETTING_SUCCESS", "EDIT_SERVER_BASIC_SETTING_ERROR",};

    public static EditServerSettingsHandler getInstance() {
        return INSTANCE;
    }
    
    private EditServerSettingsHandler(MessageValidator config) {
        super(config);
    }

    @Override
    public final void handle(ClientSession connection, Object object) {
        AbstractSession session;
        Message result;
        // Starts as the error code 1 and becomes 0 only after the site config is saved; it indexes
        // the two-entry MESSAGES array.
        int replyCode = 1;

        Message request = (Message) object;
        if ((session = validator.resolveUser(connection, request)) == null) {
            return;
        }
        if (!session.isFinished()) {
            SessionActions.processConnection(connection);
            return;
        }
        if (!session.getHandler().isRegistered()) {
            return;
        }

        String timeZoneId = session.getContext().getDateFormatter().getTimeZoneId();
        TimeZoneOffset tz = session.getContext().getDateFormatter().getConfig();
        int maxConnection = session.getContext().getTimeout();
        boolean isLogActive = session.getContext().getMessageLogConfig().isEnabled();
        if (request.getParam("tz")!=null) {
            String zone = "GMT";
            // The zone id is GMT followed by the offset text: for a negative offset the text is
            // appended as it stands, otherwise a plus sign is inserted, so an offset text of 3
            // gives GMT+3.
            tz = new TimeZoneOffset(request.getParam("tz").getContent());
            if(tz.isNegative()){
                timeZoneId = zone + tz.getOffset();
            }else{
                timeZoneId = zone + "+" + tz.getOffset();
            }
        }
        if (request.getParam("mc")!=null) {
            maxConnection = Integer.parseInt(request.getParam("mc").getContent());
            // Negative limits are clamped to 0. A non-numeric mc throws out of the handler,
            // because nothing here catches it.
            if(maxConnection<0){
                maxConnection =0;
            }
        }
        Message logs = request.findChild("lg");
        if(logs!=null){
            Message messageLog = logs.findChild("mlg");
            if(messageLog!=null){
                // Only the exact text 1 turns message logging on; any other esmh value turns it
                // off.
                isLogActive = messageLog.getParam("esmh").getContent().equals("1");
                
            }
        }

        synchronized(session.getContext().getLock()){
            Message config, globalConfig;

            // A clone is edited so the cached config stays as it was until the save succeeds and
            // setCachedConfig replaces it.
            config = session.getContext().getConfigStore().loadConfig(true).clone();
            config.findChild("max-connection").setContent(String.valueOf(maxConnection));
            Message logSettings = config.findChild("Logs");
            Message messageLogSettings = logSettings.findChild("message-logs");
            messageLogSettings.putParam("enable", isLogActive ? "On" : "Off");

            // For user levels other than 2 and 3, the time zone goes into the global config and
            // the ServerBootstrap2 fields; for levels 2 and 3 it is stored only in this site's
            // config.
            if(session.getContext().getSettings().getConfig().getUserLevel()!=2&&
                session.getContext().getSettings().getConfig().getUserLevel()!=3){

                globalConfig = ServerBootstrap2.getConfigLoader().load(true);
                Message global = globalConfig.findChild("Global");
                Message timezoneChild = global.findChild("time-zone");
                timezoneChild.setContent(String.valueOf(tz));

                ConfigStore.save(globalConfig);

                ServerBootstrap2.timeZoneConfig=tz;
                ServerBootstrap2.timeZoneId=timeZoneId;
            }else{
                config.findChild("time-zone").setContent(String.valueOf(tz));
            }

            // The timeout, date formatter and log flag are applied to the context only when this
            // save succeeds.
            if (session.getContext().getConfigStore().saveConfig(config)) {
                session.getContext().getConfigStore().setCachedConfig(config);
                session.getContext().setTimeout(maxConnection);

                DateFormatter formatter = new DateFormatter(tz, timeZoneId);
                session.getContext().setDateFormatter(formatter);
                session.getContext().getMessageLogConfig().setEnabled(isLogActive);
                replyCode = 0;
            }

        }

        result = new Message("EDTSVBSCST");
        result.putParam("r", String.valueOf(replyCode));

        if(replyCode==0){
            session.getContext().getChatRouter().send(result);
        }else{
            session.trySend(result);
        }

        session.getContext().logEvent(session.getHandler().getName()+" edit server basic setting -- "+MESSAGES[replyCode]);

    }

}
