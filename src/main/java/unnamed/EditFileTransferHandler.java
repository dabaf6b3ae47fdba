/*
 * Processes a client message that edits the file-transfer module settings. Once the sender is
 * resolved, finished and registered, it parses six parameters and, under the context lock,
 * replaces the file-transfer child of the Modules config. It then saves the config, applies the
 * new policy, and echoes the request back with a result code r. A success reply goes out through
 * the chat router, any other reply only to the sender, and each outcome is logged with the
 * MESSAGES entry at that code.
 */
package unnamed;

public final class EditFileTransferHandler extends AbstractCommandHandler{
    private static final EditFileTransferHandler INSTANCE = new EditFileTransferHandler(new MainWindowValidator());
    
     /**
      * These codes also serve as indexes into MESSAGES, so their values and the array order must
      * stay in step.
      */
     private static int SUCCESS = 0;
     private static int ERROR = 1;
     private static int NOT_ACTIVE = 2;
     private static String MESSAGES[]={"EDIT_FILE_TRANSFER_SUCCESS", "EDIT_FILE_TRANSFER_ERROR", "EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE"};
        

    public static EditFileTransferHandler getInstance() {
        return INSTANCE;
    }

    private EditFileTransferHandler(MessageValidator config) {
        super(config);
    }

    @Override
    public final void handle(ClientSession connection, Object object){
         AbstractSession session;
         Message result;
         int replyCode=SUCCESS;
        
        Message request = (Message) object;
        
        // A null session means the validator could not resolve the sender, and the message is
        // dropped without a reply.
        if ((session = validator.resolveUser(connection, request)) == null) {
            return;
        }
        
        // A session that has not finished is handed back to connection processing instead of being
        // served.
        if (!session.isFinished()) {
            SessionActions.processConnection(connection);
            return;
        }

        if (!session.getHandler().isRegistered()) {
            return;
        }

        try{
            // Edits are applied only when this config flag is set; otherwise the reply code is
            // NOT_ACTIVE.
            if (session.getContext().getSettings().getConfig().isBanned()) {
                boolean isActive =
                        request.getParam("eab").getContent().equals("1");
                String uploadUrl = request.getParam("uu").getContent().trim();
                String downloadUrl = request.getParam("du").getContent().trim();
                // A non-numeric mfs throws NumberFormatException, and a missing parameter throws
                // on getContent; both reach the catch and give ERROR.
                int maxFileSize = Integer.parseInt(request.getParam("mfs").getContent());
                String permission = request.getParam("p").getContent();
                String acceptedExtensions = request.getParam("ae").getContent().trim();

                // Holding the context lock keeps the load, replace and save steps from
                // interleaving with another edit of the same config.
                synchronized(session.getContext().getLock()){
                    Message modulesElm = session.getContext().getConfigStore().loadConfig(true).findChild("Modules");
                    FileTransferSettings ftSettings= new FileTransferSettings(isActive, uploadUrl, downloadUrl, maxFileSize, permission, acceptedExtensions);

                    modulesElm.removeChildByName("file-transfer");
                    modulesElm.addChild(ftSettings.toPayload());

                    if(session.getContext().getConfigStore().saveConfig(session.getContext().getConfigStore().loadConfig(true))){

                        // The new policy reaches the context only after a successful save.
                        session.getContext().setPolicy(ftSettings);

                    }else{
                        // saving failed: put the previous module settings back
                        modulesElm.removeChildByName("file-transfer");
                        modulesElm.addChild(session.getContext().getPolicy().toPayload());
                        replyCode = ERROR;
                    }
                }
            }else{
                replyCode = NOT_ACTIVE;
            }
        }catch(Exception ex){
            replyCode = ERROR;
        }

        // The reply is a copy of the request with r added; for example, r=2 when the module flag
        // is off.
        result = request.clone();
        result.putParam("r", String.valueOf(replyCode));

        if(replyCode ==SUCCESS){
            session.getContext().getChatRouter().send(result);
        }else{
            session.trySend(result);
        }

        session.getContext().logEvent(session.getHandler().getName()+"[ip: "+session.getDescription()+"] edit file transfer module -- "+MESSAGES[replyCode]);

    }

}
