package unnamed;

/**
 * EDTAV: the audio-video module's twin of EditFileTransferHandler. "eab" turns the module on
 * ("1") or off, "uri" is the flash media server address; both go to the group's server.xml
 * (Modules/audio-video@enable, Modules/flash-media-server@targetURI) and to the running group.
 */
public final class EditAvatarHandler extends AbstractCommandHandler{
    private static final EditAvatarHandler INSTANCE = new EditAvatarHandler(new MainWindowValidator());
    
     /**
      * Reply codes index MESSAGES, so the order must match: 0 success, 1 error, 2 not active.
      */
     private static int SUCCESS = 0;
     private static int ERROR = 1;
     private static int NOT_ACTIVE = 2;
     private static String MESSAGES[]={"EDIT_AUDIO_VIDEO_SUCCESS", "EDIT_AUDIO_VIDEO_ERROR", "EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE"};
        

    public static EditAvatarHandler getInstance() {
        return INSTANCE;
    }

    private EditAvatarHandler(MessageValidator config) {
        super(config);
    }

    @Override
    public final void handle(ClientSession connection, Object object){
         AbstractSession session;
         Message result;
         int replyCode=SUCCESS;
        
        Message request = (Message) object;
        
        if ((session = validator.resolveUser(connection, request)) == null) {
            return;
        }
        
        // An unfinished session is handed to processConnection and gets no reply.
        if (!session.isFinished()) {
            SessionActions.processConnection(connection);
            return;
        }

        if (!session.getHandler().isRegistered()) {
            return;
        }

        try{
            // A group that is not online answers NOT_ACTIVE without touching the config.
            if (session.getContext().getSettings().getConfig().isOnline()) {
                // Any value but "1" turns the module off. A missing parameter throws, which
                // answers ERROR.
                boolean isActive =
                        request.getParam("eab").getContent().equals("1");
                String targetUri = request.getParam("uri").getContent().trim();

                // The group lock keeps two edits from interleaving their change, save and
                // rollback.
                synchronized(session.getContext().getLock()){
                    Message modulesElm = session.getContext().getConfigStore().loadConfig(true).findChild("Modules");
                    Message audioVideo = modulesElm.findChild("audio-video");
                    Message mediaServer = modulesElm.findChild("flash-media-server");
                    String oldEnable = audioVideo.getParam("enable").getContent();
                    String oldUri = mediaServer.getParam("targetURI").getContent();

                    // The file stores On or Off, while the request carries "1" or anything else.
                    audioVideo.putParam("enable", isActive ? "On" : "Off");
                    mediaServer.putParam("targetURI", targetUri);

                    if(session.getContext().getConfigStore().saveConfig(session.getContext().getConfigStore().loadConfig(true))){
                        session.getContext().getAudioVideoFlags().setSecure(isActive);
                        session.getContext().getAudioVideoFlags().setActive(isActive);
                        session.getContext().getAudioVideoFlags().setLoggedIn(isActive);
                        // Turning the module on sets the footer to the URI. Turning it off clears
                        // it.
                        session.getContext().setFooter(isActive ? targetUri : "");
                    }else{
                        // saving failed: put the previous module settings back
                        audioVideo.putParam("enable", oldEnable);
                        mediaServer.putParam("targetURI", oldUri);
                        replyCode = ERROR;
                    }
                }
            }else{
                replyCode = NOT_ACTIVE;
            }
        }catch(Exception ex){
            replyCode = ERROR;
        }

        result = request.clone();
        result.putParam("r", String.valueOf(replyCode));

        if(replyCode ==SUCCESS){
            // Success goes to the whole group through the chat router. Errors go only to the
            // requester.
            session.getContext().getChatRouter().send(result);
        }else{
            session.trySend(result);
        }

        // replyCode picks the log text from MESSAGES.
        session.getContext().logEvent(session.getHandler().getName()+"[ip: "+session.getDescription()+"] edit audio video module -- "+MESSAGES[replyCode]);

    }

}
