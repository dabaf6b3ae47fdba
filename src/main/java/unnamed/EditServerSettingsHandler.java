package unnamed;

import com.alsara.jchat.ChatServer;

public final class EditServerSettingsHandler extends AbstractCommandHandler {
    private static final EditServerSettingsHandler INSTANCE = new EditServerSettingsHandler(new DefaultConfig());

    private static String MESSAGES[]={"EDIT_SERVER_BASIC_SETTING_SUCCESS", "EDIT_SERVER_BASIC_SETTING_ERROR",};

    public static EditServerSettingsHandler getInstance() {
        return INSTANCE;
    }
    
    private EditServerSettingsHandler(ServiceConfig config) {
        super(config);
    }

    @Override
    public final void handle(ClientConnection connection, Object object) {
        Connection2 session;
        Message result;
        int replyCode = 1;

        Message request = (Message) object;
        if ((session = (Connection2)validator.resolveUser(connection, request)) == null) {
            return;
        }
        if (!session.isFinished()) {
            SessionActions.processConnection(connection);
            return;
        }
        if (!session.getHandler().isRegistered()) {
            return;
        }

        String timeZoneId = session.getContext().getTimeZoneSettings().getTimeZoneId();
        TimeZoneOffset tz = session.getContext().getTimeZoneSettings().getTimeZoneOffset();
        int maxConnection = session.getContext().getMaxConnections();
        boolean isLogActive = session.getContext().getLogSettings().isEnabled();
        if (request.getParam("tz")!=null) {
            String zone = "GMT";
            tz = new TimeZoneOffset(request.getParam("tz").getContent());
            if(tz.isNegative()){
                timeZoneId = zone + tz.getOffset();
            }else{
                timeZoneId = zone + "+" + tz.getOffset();
            }
        }
        if (request.getParam("mc")!=null) {
            maxConnection = Integer.parseInt(request.getParam("mc").getContent());
            if(maxConnection<0){
                maxConnection =0;
            }
        }
        Message logs = (Message)request.findChild("lg");
        if(logs!=null){
            Message messageLog = (Message)logs.findChild("mlg");
            if(messageLog!=null){
                isLogActive = messageLog.getParam("esmh").getContent().equals("1");
                
            }
        }

        synchronized(session.getContext().getLock()){
            Message config, globalConfig;

            config = (Message)session.getContext().getConfigStore().getXml(true).clone();
            config.findChild("max-connection").setContent(String.valueOf(maxConnection));
            Message logSettings = config.findChild("Logs");
            Message messageLogSettings = logSettings.findChild("message-logs");
            messageLogSettings.putParam("enable", isLogActive ? "On" : "Off");

            if(session.getContext().getSettings().getServiceConfig().getDatabaseMode()!=2&&
                session.getContext().getSettings().getServiceConfig().getDatabaseMode()!=3){

                globalConfig = (Message)ChatServer.getConfigLoader().getRootXml(true);
                Message global = globalConfig.findChild("Global");
                Message timezoneChild = global.findChild("time-zone");
                timezoneChild.setContent(String.valueOf(tz));

                ConfigStore.save(globalConfig);

                ChatServer.timeZoneConfig=tz;
                ChatServer.timeZoneId=timeZoneId;
            }else{
                config.findChild("time-zone").setContent(String.valueOf(tz));
            }

            if (session.getContext().getConfigStore().save(config)) {
                session.getContext().getConfigStore().saveNode(config);
                session.getContext().setMaxConnections(maxConnection);

                DateFormatter formatter = new DateFormatter(tz, timeZoneId);
                session.getContext().setDateFormatter(formatter);
                session.getContext().getLogSettings().setEnabled(isLogActive);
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
