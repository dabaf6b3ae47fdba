/*
 * A Red5 application that admits a connection only when the allowed pattern is "*" or the client's
 * pageUrl contains one of the comma-separated allowed parts. An admitted connection gets bandwidth
 * limits if it can stream, then ApplicationAdapter has the final say. Refused connections are
 * closed. A whiteboard shared object, named from the name field, stores shapes numbered by
 * newShape.
 */
package unnamed;

import java.util.HashMap;

import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.Red5;
import org.red5.server.api.so.ISharedObject;
import org.red5.server.api.stream.IStreamCapableConnection;
import org.red5.server.api.stream.support.SimpleBandwidthConfigure;

public final class PageUrlFilterApplication extends ApplicationAdapter {
  private String name = "";
  private String allowedPattern = "*";

  public PageUrlFilterApplication(String allowedPattern) {
    this.allowedPattern = allowedPattern.trim();
  }

  @Override
  public final boolean appConnect(IConnection conn, Object[] params) {
    boolean shouldAllow = false;
    if(this.allowedPattern.equals("*")) {
      shouldAllow = true;
    } else if(conn.getConnectParams().get("pageUrl") != null) {
      String newPage = (String)conn.getConnectParams().get("pageUrl");
      // This is a plain substring match with no trimming of the parts. With the pattern
      // "chat,demo", a pageUrl containing "/demo/page" is admitted, and a connection with no
      // pageUrl is refused.
      String[] allowed = this.allowedPattern.split(","); // turn comma separated list of allowed stuff into array and compare
      for(int i=0; i<allowed.length; i++) {
        if(newPage.indexOf(allowed[i]) != -1) {
          shouldAllow = true;
          break;
        }
      }
    } else {
      shouldAllow = false;
    }
    if(shouldAllow) {
      measureBandwidth(conn);
      if(conn instanceof IStreamCapableConnection) { // Get stream capable connection
        IStreamCapableConnection streamConn = (IStreamCapableConnection)conn;
        // Setup Bandwidth
        SimpleBandwidthConfigure bwConfig = new SimpleBandwidthConfigure();
        // Burst and max burst are 8388608 (8×1024×1024) and overall bandwidth is 2097152
        // (2×1024×1024).
        bwConfig.setMaxBurst(8388608);
        bwConfig.setBurst(8388608);
        bwConfig.setOverallBandwidth(2097152); 
        streamConn.setBandwidthConfigure(bwConfig);
      }
      // Even a connection that passed the pattern can still be refused here; this result decides
      // the return value and whether the connection is closed.
      shouldAllow = super.appConnect(conn, params);
    }
    if(!shouldAllow) {
      conn.close();
    }
    return shouldAllow;
  }

  public final void connect(Object conn) {}

  public final void close(Object conn) {}

  // Whiteboard
  public final void newShape(HashMap Shape) {
    // Uses the calling client's scope, so this must run on a Red5 request thread. If the shared
    // object is missing, nothing happens.
    IConnection conn = Red5.getConnectionLocal();
    ISharedObject so = getSharedObject(conn.getScope(), getSharedObjectName());
    if(so != null) {
      // beginUpdate and endUpdate group the counter and the shape into one update. For example,
      // lastId 4 gives id 5, clip "s5_mc", depth "5" and attribute "s5". The caller's map is
      // changed in place.
      so.beginUpdate();
      int id = 0; // setup default value in case not found
      if(so.getAttribute("lastId") != null) {
        id = (Integer)so.getAttribute("lastId");
      }
      id++;
      Shape.put("clip", "s" + id + "_mc");
      Shape.put("depth", String.valueOf(id));
      so.setAttribute("lastId", id);
      so.setAttribute("s" + id, Shape);
      so.endUpdate();
    }
  }

  public final String getSharedObjectName() {
    // name stays empty until setName is called, which gives "FCWhiteBoard..whiteboard".
    return "FCWhiteBoard." + this.name + ".whiteboard";
  }

  public final void setName(String val) {
    this.name = val;
  }
}
