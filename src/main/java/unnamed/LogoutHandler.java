package unnamed;

import java.util.Iterator;

/**
 * Routes an incoming message to the resolved user session: unfinished sessions are only
 * reprocessed, finished ones get a cloned copy of the message and, for type 3, their sibling
 * connections are processed too.
 */
public class LogoutHandler extends AbstractCommandHandler {
  //BEGIN Constructors Block

  protected LogoutHandler(MessageValidator val) {
    super(val);
  }
  //END

  @Override
  public final void handle(ClientSession s, Object msg) {
    // The cast assumes every message routed here is a Message.
    Message m = (Message)msg;
    AbstractSession user = this.validator.resolveUser(s, m);
    if(user == null) {
      return;
    }
    // A session that is not yet finished gets its connection processed and the message is dropped.
    if(!user.isFinished()) {
      SessionActions.processConnection(s);
      return;
    }
    // A finished user whose handler has no server gets nothing sent and nothing processed.
    ChatGroup chat = user.getHandler().getServer();
    if(chat == null) {
      return;
    }
    // Work on a copy of the message
    m = m.clone();
    // The cast below assumes every other session is a PendingRequestContext; any other subtype
    // fails with ClassCastException.
    if(user instanceof MainConnection) {
      MainConnection con = (MainConnection)user;
      // For type 3, every other type-3 connection of the same handler that is no longer open is
      // processed before this one sends.
      if(con.getType() == 3) {
        for(MainConnection curItem : con.getHandler().getConnections()) {
          try {
            // Sibling connections that are still open are left alone; only closed ones are
            // processed.
            if(curItem != null && curItem != con && curItem.getType() == 3 && !curItem.getConnection().isOpen()) {
              SessionActions.processConnection(curItem.getConnection(), true);
            }
          } catch(Exception e) {
            // don't need to stop loop if one fails
          }
        }
      }
      // The copied message is sent before this connection is processed, so the send always comes
      // first.
      con.trySend(m);
      con.process();
    } else {
      PendingRequestContext pcon = (PendingRequestContext)user;
      pcon.trySend(m);
      // Siblings and this connection are processed only when the send left the connection
      // disconnected.
      if(!pcon.getConnection().isConnected()) {
        if(pcon.getType() == 3) {
          // Sibling contexts are those the room registers under this user's handler name.
          NamedRegistry reg = pcon.getRoom().getEntry(pcon.getHandler().getName());
          Iterator<Object> it = reg.valuesIterator();
          while(it.hasNext()) {
            try {
              PendingRequestContext curItem = (PendingRequestContext)it.next();
              // The current context is skipped here because it is processed on its own after the
              // loop.
              if(curItem != null && !curItem.getConnection().isOpen() && !curItem.equals(pcon)) {
                SessionActions.processConnection(curItem.getConnection(), true);
              }
            } catch(Exception e) {
              // don't need to stop loop if one fails
            }
          }
        }
        SessionActions.processConnection(pcon.getConnection(), true);
      }
    }
  }
}
