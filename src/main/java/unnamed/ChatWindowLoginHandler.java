package unnamed;

/**
 * Login handler that registers the session once the login completes.
 */
public final class ChatWindowLoginHandler extends LoginHandler {

	/**
	 * @param broadcast
	 * @param room
	 * @param handler
	 * @param session
	 * @param uid
	 * @param password
	 * @param flag
	 * @param msg
	 */
	public ChatWindowLoginHandler(LoginRequestHandler broadcast,ChatGroup room,
			UserSession handler, AbstractSession session, 
			String uid, String password, boolean flag,Message msg) {
		super(broadcast,room, handler, session, uid, password,flag, msg);
	}
	
	@Override
	protected final boolean isLoginAllowed() {
		// Login is allowed only when isOpen reports a connected channel and the session key is
		// listed in the chat-window registry.
		if(getContext().getConnection().isOpen() && com.alsara.jchat.ServerBootstrap2.getChatWindowRegistry().contains(getContext().getSessionKey())){
			return true;
		}
		return false;		
	}

	@Override
	protected final boolean retryWithSuffix(UserState state) {
		// The base class decides first; the level changes only when it has already chosen to
		// retry.
		boolean isRetry = super.retryWithSuffix(state);
		// For levels 0 and 5, a blank "i" parameter changes the level to 9.
		if ( isRetry && (state.getLevel() == 0 || state.getLevel() == 5)){
			// no computer name given
			String computerName = request.getParam("i").getContent().trim();
			if(computerName.length()==0)
				state.setLevel(9);
		}
		return isRetry;
	}
	

	@Override
	protected final void completeLogin(UserState status) {
		// The context is taken to be a PendingRequestContext; any other type throws
		// ClassCastException.
		PendingRequestContext session = (PendingRequestContext) getContext();
		
		// The login time is stored as the priority.
		session.setPriority(System.currentTimeMillis()); // current moment
		// Marked finished before registration; handlers such as BanListHandler act only on
		// finished clients.
		session.setFinished(true);
		// The session is replaced with a copy before the key is registered, so the registry holds
		// the copy.
		session.setSession(session.getSession().getSessionCopy());
		session.getSession().addSession(session.getSessionKey(), session);

		// The request moves on to the next handler only after the session is registered.
		forwardToNext(getContext(), request);
	}
}
