/*
 * Serves two kinds of user listing to a registered, finished session. With acttp 1 it replies with
 * the names of the context's admin users. Otherwise it builds a UserSearch from the optional key
 * parameter, queries the store router, pages the results with Pagination and returns one u child
 * per profile on the page. Members currently online are described from their live status and
 * state, all others from their stored profile.
 */
package unnamed;

public final class UserSearchHandler extends AbstractCommandHandler {
    private static final UserSearchHandler INSTANCE = new UserSearchHandler(new MainWindowValidator());

    public static UserSearchHandler getInstance() {
        return INSTANCE;
    }

    private UserSearchHandler(MessageValidator config) {
        super(config);
    }

    @Override
    public final void handle(ClientSession connection, Object object) {
        AbstractSession session;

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
        
        // A missing acttp means 0, the search path; only the value 1 selects the admin list.
        int actType = 0;
        if(request.getParam("acttp")!=null){
            actType = Integer.parseInt(request.getParam("acttp").getContent());
        }

        if(actType ==1){
            Message result = request.clone();
            result.putParam("acttp", String.valueOf(actType));
            // The admin list is not paged: every admin name is returned in one reply.
            Credential users[] = session.getContext().getAdminUsers();
            Credential user;
            Message un;
            for(int i=0 ; i<users.length; i++){
                user = users[i];
                un = new Message("u");
                un.putParam("un",user.getName());
                result.addChild(un);
            }
            session.trySend(result);
            return;
        }

        int rpp = 50;
        int pn = 0;
        if(request.getParam("rpp")!=null){
            rpp = Integer.parseInt(request.getParam("rpp").getContent());
        }
        if(request.getParam("pn")!=null){
            pn = Integer.parseInt(request.getParam("pn").getContent());
        }
        
        String keyFilter = null;
        UserSearch search = new UserSearch();
        if(request.getParam("key")!=null){
            keyFilter= request.getParam("key").getContent().trim();
            
            // join the words into a LIKE pattern: "a b" -> "%a%b%"
            String kk = keyFilter.trim();
            String kks[] = kk.split(" ");
            String key = kk;
            // Blank pieces from repeated spaces are skipped. For example, "john  smith" splits
            // into john, an empty piece and smith; the first sets key=john, the empty piece is
            // ignored, smith gives john%smith, and the wrapping below makes %john%smith%.
            for(int i=0; i<kks.length; i++){
                String ks = kks[i].trim();
                if(!ks.trim().equals("")){
                    if(i==0){
                        key =ks;
                    }else{
                        if(!key.endsWith("%")){
                            key+=("%"+ks);
                        }else{
                            key +=ks;
                        }
                    }
                }
            }

            // A blank key stays empty and gets no wildcards.
            if (key.length() > 0) {
                if (!key.startsWith("%")) {
                    key = "%" + key;
                }
                if (!key.endsWith("%")) {
                    key = key + "%";
                }
            }
            // The search key keeps the trimmed text as typed, while the value holds the built LIKE
            // pattern.
            search.setKey(keyFilter);
            keyFilter = key;
            search.setValue(keyFilter);
        }

        // With no key parameter, the search carries neither a key nor a value.
        UserProfile2[] result = (UserProfile2[]) session.getContext().getStoreRouter().searchUsers(search).toArray(new UserProfile2[0]);
        Pagination pagination = new Pagination(result.length, rpp, pn);

        Message msg = request.clone();
        // Unlike the total page and row counts, rpp and pn are echoed exactly as requested.
        msg.putParam("acttp", String.valueOf(0));
        msg.putParam("rpp", String.valueOf(rpp));
        msg.putParam("pn", String.valueOf(pn));
        msg.putParam("tpn", String.valueOf(pagination.getPageCount()));
        msg.putParam("trn", String.valueOf(pagination.getTotal()));

        UserProfile2 profile;
        UserSession user;
        Message u;
        for(int i = pagination.getOffset(); i<pagination.getEnd(); i++){
            u = new Message("u");
            profile = result[i];
            // A member found online by owner name is described from its live status and state
            // instead of the stored profile.
            user = session.getContext().getMember(profile.getOwnerName());

            u.putParam("un", profile.getOwnerName());
            if(user!=null){
                user.getStatus().writeProfile(u, false);
                u.putParam("st", String.valueOf(user.getState()));
            }else{
                profile.writeProfile(u, false);
            }
            msg.addChild(u);
        }
        session.trySend(msg);
    }

}
