package unnamed;

public final class LoginResultCallback 
	extends AsyncAuthUrlParser {
	
	private Message params;
	
	private LoginRequestHandler nextService;
	
	public LoginResultCallback(LoginRequestHandler nextService, 
			ChatGroup c, UserSession user, AbstractSession session, String nm, 
			String password, boolean invisible, Message params) {
		super(c, user, session, password);
		this.nextService = nextService;
		this.params = params;
		
	}

	@Override
	public final void handleResponse(UserState req) {
		if (req != null && req.getLevel() == 0) {
			RosterPacket packet = (RosterPacket) req;
			RosterSync.syncRoster(getContext(), getUser().getContacts(), packet.getRoster());
		} else {
			RosterSync.syncRoster(getContext(), getUser().getContacts(), null);
		}
		
		// A failure in the next service is logged, not rethrown, so the roster sync above still
		// stands.
		try {
			this.nextService.forward(getContext().getConnection(), params);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), 
					"Login service invoke next service error: "+e, 2));
		} 
	}
}
