/*
 * Validates a login command and picks a login handler before the store router is called. The nick
 * name comes from the "u" parameter for a MainConnection and from the owning session's handler
 * name otherwise. The password is read only for type-4 sessions or when the group's user level is
 * not 6. An "md5" value of "on", in any case, marks it as hashed. A MainWindowValidator selects
 * LoginHandler; any other validator selects ChatWindowLoginHandler.
 */
package unnamed;

/**
 * Gathers nick name, password and md5 flag from the message and hands them to the group's store
 * router (GroupStoreRouter) with a login handler.
 */
public final class LoginRequestHandler extends AbstractCommandHandler {
	public LoginRequestHandler(final MessageValidator validator) {
		super(validator);		
	}
	
	@Override
	public final void handle(final ClientSession session, final Object message) {
		final Message msg = (Message) message;
	
		final AbstractSession user;
		if ((user = validator.resolveUser(session, msg)) == null) {
			return;
		}
		
		final ChatGroup context;
		if ((context = user.getContext()) == null) {
			return;
		}
		
		// A session already marked finished gets its message rejected instead of a new login.
		if (user.isFinished()) {
			rejectMessage(user.getConnection(), msg);
			return;
		}	
		
		
		String nickName = "";
		if (user instanceof MainConnection) {

			// A login without the "u" parameter is rejected.
			if (msg.getParam("u") == null) {
				rejectMessage(user.getConnection(), msg);
				return;
			}
			nickName = msg.getParam("u").getValue().trim();
		} else {
			// Users that are not a MainConnection are cast to PendingRequestContext; any other
			// subtype throws ClassCastException.
			nickName = ((PendingRequestContext) user).getSession().getHandler().getName();

		}	
		
		String password = "";
		boolean isMd5Password = false;
		
		// For example, user level 6 with session type 2 leaves the password empty, which in
		// dispatch also skips the member lookup.
		if((user.getType() == 4) ||
				(context.getSettings().getConfig().getUserLevel() != 6)){
			if(msg.getParam("p")  != null){
				password = msg.getParam("p").getValue();
			}				
		}		
		
		if(msg.getParam("md5") != null){
			String val = msg.getParam("md5").getValue();
			if(val.equalsIgnoreCase("on")){
				isMd5Password = true;
			}
		}
		
		final String _nickName = nickName;
		final String _password = password;
		final boolean _isMd5Password = isMd5Password;
		final AbstractSession _user = user;
		final Message _msg = msg;
		
		LoginHandler handler = null;
		if(validator instanceof MainWindowValidator){
			handler = new LoginHandler(LoginRequestHandler.this, _user.getContext(), _user.getHandler(), _user, _nickName, _password, _isMd5Password, _msg);
		}else{
			handler = new ChatWindowLoginHandler(LoginRequestHandler.this, _user.getContext(), _user.getHandler(), _user, _nickName, _password, _isMd5Password, _msg);
		}
		
		UserState state = null;
		boolean autouser = true;		
		dispatch(context, state, _nickName, _password, _isMd5Password, _user, autouser, handler);
	}
		
	public static void dispatch(final ChatGroup context, final UserState state,
			final String nickName, final String password, final boolean isMd5Password,
			final AbstractSession user, final boolean autouser, ResponseParser parser) {
		
		UserSession member = null;
		
		
		// With an empty password member stays null. Otherwise the member is looked up by nick name
		// and passed to the router with the other arguments.
		if(password.length() > 0){
			
			member = context.getMember(nickName);			
						
		}		
		context.getStoreRouter().dispatchMessage(null, nickName, password,
				isMd5Password, member, user, true, parser);
	}
}
