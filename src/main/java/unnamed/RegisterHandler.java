package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class RegisterHandler extends AbstractCommandHandler {
	
	private static final Logger log = Logger.getLogger(RegisterHandler.class);
	
	/**
	 * Indexed by registerStatus, so the codes 0 to 5 must stay in step with this order.
	 */
	private static String[] RESULT_MESSAGES = new String[] { 
		"REGISTER_SUCCESS", "REGISTER_ERROR_USERID", 
		"REGISTER_ERROR_PASSWD", "REGISTER_ERROR_EXIST", 
		"REGISTER_ERROR", "REGISTER_NOT_PERMISSION"
	 };
	
	private static final RegisterHandler INSTANCE = 
			new RegisterHandler(new MainWindowValidator());
	
	
	public static RegisterHandler getInstance() {
		return INSTANCE;
	} 
	
	private RegisterHandler(MessageValidator validator) {
		super(validator);
	}
	
	@Override
	public final void handle(ClientSession client, Object message) {
		Message msg = (Message) message;
		AbstractSession session = validator.resolveUser(client, msg);
		if (session == null) {
			return;
		}
		ChatGroup context = session.getContext();
		int registerStatus = 0;
		Message res = null;
		// A missing un or pwd parameter throws here, before any reply is sent.
		String userId = msg.getParam("un").getContent().trim();
		String password = msg.getParam("pwd").getContent();
		int regExt = 0;
		// acttp is read only for a registered handler. A non-numeric value throws
		// NumberFormatException.
		if (msg.getParam("acttp") != null && session.getHandler() != null 
				&& session.getHandler().isRegistered()) { 
			regExt = Integer.parseInt(msg.getParam("acttp").getContent());
		}
		// Status 5 applies only when the context is disabled and the handler is present but not
		// registered.
		if ((!context.isEnabled()) && (session.getHandler() != null 
				&& !session.getHandler().isRegistered())) {
			registerStatus = 5;
		} else if (!context.isValidName(userId, context.getMaxNameLength())) {
			registerStatus = 1;
		} else if (!context.isValidName(password, context.getMaxMessageLength())) {
			registerStatus = 2;
		} else if (regExt == 0 && (context.isBannedName(userId.toUpperCase()))) {
			registerStatus = 3;
		} else {
			if (regExt == 0 && context.getMember(userId) != null) {
				registerStatus = 3;
			} else {
				UserProfile2 userProfile = new UserProfile2();
				userProfile.setOwnerName(userId);
				userProfile.setNickname(userId);
				EditUserHandler.applyUserFields(msg, context, userProfile, session);
				
				// Only the encrypted password is stored.
				String encrypted = ServerBootstrap2.passwordHasher.encrypt(password);
				UserAccount sessionRecord = new UserAccount();
	            sessionRecord.setAccountType(regExt);
	            sessionRecord.setUserName(userId);
	            sessionRecord.setPassword(encrypted);
	            
	            boolean result = context.getStoreRouter().addUser(sessionRecord, userProfile);
	            
	            if (result) {
	            	registerStatus = 0;
	            	
	            	String notify = userId;
	            	ChatGroup c = context;
	            	Message m = msg;
	        		// After a successful registration, notices are sent in both directions between
	        		// the new user and every entry in the predefined friends list. The user's own name is
	        		// skipped.
	        		if (c.getPredefinedFriends().isEnabled()) {
	        			Iterator it = c.getPredefinedFriends().values();
	        			LowerCaseString n = null;
	        			while(it.hasNext()) {
	        				n = (LowerCaseString) it.next();
	        				if (notify.equalsIgnoreCase(n.getValue())) {
	        					continue;
	        				}
	        				// notice from the new user to each listed user
	        				MessageBroadcaster.getInstance().broadcast(m, c, null, 
	        						notify, "general", n.getValue(), 0, false);
	        				// and from each listed user to the new user
	        				MessageBroadcaster.getInstance().broadcast(m, c, null, 
	        						n.getValue(), "stranger", notify, 0, true);
	        			}
	        		}
	            } else {
	            	// A failed store is reported as an existing user, code 3.
	            	registerStatus = 3;
	            }
			}
		}
		
		// The reply is a copy of the request with the result code added as r.
		res = msg.clone();
		
		res.putParam("r", String.valueOf(registerStatus));
		
		session.trySend(res);
		
		StringBuffer buffer = new StringBuffer();
		// Type 4 sessions have a handler name prepended in the event log.
		if (session.getType() == 4) {
			buffer.append(session.getHandler().getName()).append(" register user :");
		} else {
			buffer.append("register user :");
		}
		buffer.append(userId).append(" - [ip: ").append(session.getDescription()).append("] - ");
		buffer.append(RESULT_MESSAGES[registerStatus]);
		context.logEvent(buffer.toString());
	}
}
