/*
 * Admission checks for new client sessions against two server-wide caps from ServerBootstrap2: the
 * total number of members across all chat groups, and the number of registered connections per IP
 * address. Both methods are static and keep no state of their own, reading the current groups and
 * connection registry on each call. canAcceptConnection also halts the process when the server
 * status or its config is absent.
 */
package unnamed;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class ConnectionLimiter
{
    private static final Logger logger;
    public static ConcurrentHashMap activeGroups;
    
    static {
        logger = Logger.getLogger(ConnectionLimiter.class);
        ConnectionLimiter.activeGroups = new ConcurrentHashMap();
    }
    
    /**
     * Returns false for a closed session or on any exception outside the counting block; if the
     * counting block itself throws, that exception is dropped and the earlier true stands.
     */
    public static boolean canAcceptConnection(final ClientSession session) {
        boolean canAccept = false;
        try {
            if (session.isOpen()) {
                if (ServerBootstrap2.getServerStatus() == null || ServerBootstrap2.getServerStatus().getConfig() == null) {
                    System.out.println(Compressor.zipDecompress(ServerBootstrap2.encodedTextA));
                    System.exit(1);
                }
                canAccept = true;
                final InetAddress addr = session.getLocalAddress();
                try {
                    int maxConnection = 0;
                    
                    final ChatGroup[] groups = ServerBootstrap2.getProtocolHandler().getGroups();
                    // Sums member counts over every group, e.g. groups with 40 and 60 members
                    // against a cap of 100 give 100, which meets the cap and rejects.
                    for (int i = 0; i < groups.length; ++i) {
                        final ChatGroup group = groups[i];
                        maxConnection += group.getMemberCount();
                    }
                    // The reject is logged only when logLevel is not 3.
                    if (maxConnection >= ServerBootstrap2.maxConnection) {
                        if (AppConstants.logLevel != 3) {
                            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(ConnectionLimiter.logger), new StringBuilder("Reject the connection -- reach the max connections -- ").append(ServerBootstrap2.maxConnection).append(" -- ").append(addr.getHostAddress()).toString(), 3));
                        }
                        canAccept = false;
                    }
                }
                catch (Exception ex) {}
            }
        }
        catch (Exception e) {
            canAccept = false;
        }
        return canAccept;
    }
    
    public static boolean isGroupLimitReached(final String ipAddress) {
        // A cap of zero or less turns per-IP limiting off.
        if (ServerBootstrap2.maxConnectionsPerIp <= 0) 
        {
            return false;
        }
        if (ServerBootstrap2.isNoMaxConnectionsIp(ipAddress)) 
        {
            return false;
        }
        boolean reachedLimit = false;
        int count = 0;
        final MainConnection[] stateTasks = ServerBootstrap2.getConnectionRegistry().getAllConnections();
        for (int i = 0; i < stateTasks.length; ++i) {
            final MainConnection stateTask = stateTasks[i];
            // Matches each connection's description text against the address; with a cap of 3, two
            // matches return false and a third returns true, and the loop stops at the cap.
            if (ipAddress.equals(stateTask.getDescription())) 
            {
                ++count;
                if (count >= ServerBootstrap2.maxConnectionsPerIp) 
                {
                    reachedLimit = true;
                    break;
                }
            }
        }
        return reachedLimit;
    }
}
