/*
 * Accepts the fmtinit command only while the session still has an entry in
 * ConnectionLimiter.activeGroups, which the removal consumes, and only from an admin host;
 * otherwise the session is closed. An accepted message is passed as a clone to
 * session.getAttribute.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;

public class FlashMediaInitHandler implements ResponseCallback {
	private final Logger log = Logger.getLogger( FlashMediaInitHandler.class );
	
    @Override
    public final void handle( ClientSession session, Object obj ) {                       	 
    	Message message = (Message)obj;
    	
    	if ( ConnectionLimiter.activeGroups.remove( session ) == null ) {
    		LoggerExecutor.getInstance().execute( new DelayLoggerTask( new LogWrapper( log ), "Invalid flash media transport message -- init, connection close", 0 ) );
    		
    		session.close();
    		
    		return;
    	}
        
        if ( !ServerBootstrap2.isFromAdminHost( session ) ) {
            session.close();
            
            return;
        }
        
        session.getAttribute( message.clone(), false );
    }
}
