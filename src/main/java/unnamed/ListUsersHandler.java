/*
 * Answers a client request for one page of members of the sender's room. A non-empty un parameter
 * looks up that single member by name; otherwise all members are taken sorted, with asd choosing
 * case-insensitive order. Pagination then works out page size, index, count and bounds. A copy of
 * the request is returned carrying those values and one child element per member on the page.
 */
package unnamed;

import java.util.ArrayList;

public final class ListUsersHandler extends AbstractCommandHandler {
    private static final ListUsersHandler INSTANCE = new ListUsersHandler(new MainWindowValidator());

    public static ListUsersHandler getInstance() {
        return INSTANCE;
    }

    private ListUsersHandler(MessageValidator config) {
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

        ChatGroup room;
        // A session whose handler has no room gets no reply.
        if ((room = session.getHandler().getServer()) == null) {
            return;
        }

        boolean ignoreCase = false;
        // Defaults are 50 rows per page, page 0 and no name filter.
        int rpp = 50;
        int pn = 0;
        String keyword = "";
        if (request.getParam("asd") != null) {
            ignoreCase = request.getParam("asd").getContent().equals("1");
        }
        if (request.getParam("rpp") != null) {
            rpp = Integer.parseInt(request.getParam("rpp").getContent());
        }
        if (request.getParam("pn") != null) {
            pn = Integer.parseInt(request.getParam("pn").getContent());
        }
        if(request.getParam("un")!=null){
            keyword = request.getParam("un").getContent().trim();
        }

        ArrayList<UserSession> members = null;
        // A name that matches no member leaves the list empty, so the reply has no children.
        if(keyword.length()>0){
            members = new ArrayList<UserSession>();
            UserSession user;
            if ((user = room.getMember(keyword)) != null) {
                members.add(user);
            }
        }else{
            members = room.getSortedMembers(ignoreCase);
        }

        // The reply takes its paging values from Pagination rather than from the request's rpp and
        // pn.
        Pagination pagination = new Pagination(members.size(), rpp, pn);
        request = request.clone();
        request.putParam("rpp", String.valueOf(pagination.getPageSize()));
        request.putParam("pn", String.valueOf(pagination.getPageIndex()));
        request.putParam("tpn", String.valueOf(pagination.getPageCount()));
        request.putParam("trn", String.valueOf(pagination.getTotal()));

        // Only members from getOffset up to, but not including, getEnd are serialized.
        for (int i = pagination.getOffset(); i < pagination.getEnd(); i++) {
            request.addChild(members.get(i).toXmlElement());
        
        }

        session.trySend(request);

    }

}
