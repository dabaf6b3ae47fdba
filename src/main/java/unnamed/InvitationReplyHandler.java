/*
 * handle validates the sender, then reads the target user and level from the request before
 * touching the chat pair. Sessions that fail validation are dropped silently, and unfinished ones
 * go to SessionActions.processConnection instead. A target missing from the roster gets a stranger
 * entry first. Members are linked and ACPTIVT or DCL sent only when the group holds a pair for
 * this host and guest.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Handles a reply to an invitation: links both users' context entries and, on decline, deletes the
 * two users' type-2 offline messages to each other before echoing the request.
 */
public abstract class InvitationReplyHandler extends AbstractCommandHandler {
    protected InvitationReplyHandler( MessageValidator messageValidator ) {
        super( messageValidator );
    }
    
    @Override
    public final void handle( ClientSession channel, Object message ) {        
        Message request = (Message)message;
        
        AbstractSession session = this.validator.resolveUser( channel, request );
        
        if ( session == null ) {
            return;
        }
        
        if ( !session.isFinished() ) {
            SessionActions.processConnection( channel );            
            
            return;
        }
    
        ChatGroup group = session.getHandler().getGroup();
        
        if ( group == null ) {
            return;
        }
        
        // r and to are read with no fallback, so both must be present and r must be an integer;
        // only toulv is optional.
        int type = Integer.parseInt( request.getParam( "r" ).getContent() );
        String uid = request.getParam( "to" ).getContent();        
        
        // The target level defaults to the protocol handler's default and is replaced by toulv
        // only when it parses; for example, toulv=abc falls back to the default.
        int currentLevel = ServerBootstrap2.getProtocolHandler().getDefaultLevel();
        
        if ( request.getParam( "toulv" ) != null ) {
            try {
                currentLevel = Integer.parseInt( request.getParam( "toulv" ).getContent() );
            }
            catch ( Exception ex ) {
                currentLevel = ServerBootstrap2.getProtocolHandler().getDefaultLevel();
            }
        }
        
        Friend friend = RosterSync.findContact( session.getHandler().getRoster(), uid, currentLevel );
        
        // The stranger entry is delivered and handling then continues either way.
        if ( friend == null ) {
        	MessageBroadcaster.deliverMessage( session.getContext(), session.getHandler(), session, "stranger", uid, uid, currentLevel, true );
        }
                
        KeyValueEntry host = new KeyValueEntry( session.getHandler().getName(), session.getHandler().getStatus().getNickname(), session.getHandler().getLevel() );
        
        KeyValueEntry guest = new KeyValueEntry( uid, uid, currentLevel );
        
        // The guest entry uses uid as both name and nickname, and keyOf combines host and guest
        // into the key looked up in the group.
        String guestKey = ChatPair.keyOf( host, guest );
        
        ChatPair pair = group.getPair( guestKey );
        
        // With no pair for this key, nothing is linked or sent to the guest, and only the echo
        // below runs.
        if ( pair != null ) {
            // update the host and guest key
            session.getContext().addMember( uid, session.getHandler().getName() );
            session.getContext().addMember( session.getHandler().getName(), uid );
    
            // Type 0 sends ACPTIVT; any other value sends DCL and deletes those offline messages.
            if ( type == 0 ) {
                Message message2 = new Message( "ACPTIVT" );
                
                message2.addChild( session.getHandler().getStatusNode() );
    
                pair.sendToSide( message2, 0, uid, true );
            } else {
                Message message2 = new Message( "DCL" );
                
                message2.addChild( session.getHandler().getStatusNode() );
    
                pair.sendToSide( message2, 0, uid, true );
                
                // One event object is dispatched twice. The first pass has the host as source and
                // uid as target at the guest's level. It is then changed to uid as source and the
                // host as target at the host's level.
                OfflineMessageFilter event = new OfflineMessageFilter();
                
                // The event goes out with type 2 only.
                event.setType( 2 );
                
                event.setTargetName( uid );
                
                event.setLevel( currentLevel );                
                                                
                event.setSourceName( session.getHandler().getName() );
                
                session.getHandler().getLevel();
                
                ChatWindowDeleteOfflineMessageHandler.dispatchEvent( session.getContext(), event );
                
                event.setTargetName( session.getHandler().getName() );
                
                event.setLevel( session.getHandler().getLevel() );
                
                event.setSourceName( uid );
                
                ChatWindowDeleteOfflineMessageHandler.dispatchEvent( session.getContext(), event );
                                
                // Looked up again after the deletions; only a TemporaryFriend entry is marked.
                friend = RosterSync.findContact( session.getHandler().getRoster(), uid, currentLevel );
                
                if ( friend != null && friend instanceof TemporaryFriend ) {                    
                    RosterSync.markContact( session.getHandler().getRoster(), uid, true );
                }
            }
        }
        
        // Sent whenever handle gets this far, whether or not a pair was found.
        session.trySend( request.clone() );
    }
}
