/*
 * Validates a client's init command before a connection is admitted to a chat group. authenticate
 * runs a chain of checks (group, version, site key, domain, connect type and ban list), and each
 * check runs only while no refusal message has been chosen, so the first failing check decides the
 * reply. Subclasses supply isHostAllowed, which is consulted during the group check. They also
 * supply onConnectionAccepted, which is called once every check passes and the connection id has
 * been set.
 */
package unnamed;

import java.net.InetAddress;
import java.util.UUID;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public abstract class ConnectionInitializer {
	
	protected abstract void onConnectionAccepted(final ClientSession conn, final String domain, final String remoteAddress, final String connId,
		final int connectType, final ChatGroup group);
	
	protected abstract boolean isHostAllowed(final ChatGroup group, final String remoteAddress);
	
    /**
     * Returns true only after every check passes and onConnectionAccepted has run; on refusal the
     * chosen message is passed to the connection and false is returned. The command parameters
     * read are ctp, g, v, k, domain, pspt, u and p, plus an optional child d.
     */
    public final boolean authenticate(
        final ClientSession conn, 
        final Message cmd, 
        final Logger log) {
    	
        ChatGroup group = null;

        // The connection is always removed from ConnectionLimiter.activeGroups first; only when it
        // wasn't there and is already disconnected is it closed and rejected.
        if ((ConnectionLimiter.activeGroups.remove(conn)) == null &&
            !conn.isConnected()) {

            LoggerExecutor.getInstance().execute(
                new DelayLoggerTask(
                    new LogWrapper(log),
                    "Error connection ChatClientInit command -- " + conn, 
                    0));
            
            conn.close();
            return false;
        }

        Message message = null;
        // The address comes from the connection's local address; if reading it fails, the empty
        // string means the IP ban check below is skipped.
        InetAddress remoteTcpAddress = conn.getLocalAddress();

        String remoteAddress;
        try {
            remoteAddress = remoteTcpAddress.getHostAddress();
        } catch (final Exception errConn) {
            remoteAddress = "";
        }
        
        int connectType = 0;
        if (cmd.getParam("ctp") != null) {
            // A non-numeric ctp value throws NumberFormatException out of this method.
            connectType = Integer.parseInt((cmd.getParam("ctp").getContent()));
        }

        if (cmd.getParam("g") == null) {
            message = SessionActions.noGroupCode;
            LoggerExecutor.getInstance().execute(
                new DelayLoggerTask(
                    new LogWrapper(log),
                    "Reject the connection -- no init group parameter",
                    3));
            
        } else {
            final int mode = ServerBootstrap2.getServerStatus().getConfig()
                          .getUserLevel();

            // Only server modes 2, 3 and 6 take the group name from the request
            final String groupName = (mode != 2 &&
                             mode != 3 &&
                             mode != 6)
                            ? "default"
                            : cmd.getParam("g").getContent().trim();

            group = ServerBootstrap2.getProtocolHandler().getGroup(groupName);
            if (group == null) {
                message = SessionActions.noGroupCode;
                
               LoggerExecutor.getInstance().execute(
                    new DelayLoggerTask(
                        new LogWrapper(log), 
						new StringBuilder()
							.append("Reject the connection -- group name isn't exist -- ")
							.append(groupName)
							.toString(), 
                        3));

            } else {
                // For connect types other than 4, a true result from the subclass's isHostAllowed
                // refuses the connection with the limit code.
                if (connectType != 4 && isHostAllowed(group, remoteAddress)) {
                    message = SessionActions.connectionLimitCode;
                }
            }
        }

        // A d child in the command becomes the reply itself, which skips all later checks.
        if (message == null) {
            if (cmd.findChild("d") != null) {
                message = cmd.findChild("d");
            }
        }

        if (message == null) {
            if (cmd.getParam("v") == null) {
                message = SessionActions.clientRefusedCode;

            } else {
                final String clientVersion = cmd.getParam("v").getContent();

                // When message is still null here, the group was found, so group is non-null. A
                // version is accepted if it is reserved, or if the group auto-joins and
                // versionList holds it; for example, an unreserved version in a group without
                // auto-join is refused.
                boolean b = ServerBootstrap2.reservedList.contains(clientVersion);

                boolean acceptedByGroupSettings = false;
                if (!b && group.isAutoJoin()) {
                    acceptedByGroupSettings = ServerBootstrap2.versionList.contains(clientVersion);
                }

                if (!b && !acceptedByGroupSettings) {
                    message = SessionActions.clientRefusedCode;
                    LoggerExecutor.getInstance().execute(
                        new DelayLoggerTask(new LogWrapper(log), "error client version -- " + clientVersion, 3));
                }
            }
        }

        if (message == null && group != null) {
            if (cmd.getParam("k") == null) {
                message = SessionActions.wrongSiteKeyCode;
                
                LoggerExecutor.getInstance().execute(
                    new DelayLoggerTask(
                        new LogWrapper(log), "no sitekey attribute!", 3));

            } else {
                String sitekey = cmd.getParam("k").getContent();

                // The supplied k value must equal the group's welcome message exactly, case
                // included.
                if (!sitekey.equals(group.getWelcomeMessage())) {
                    message = SessionActions.wrongSiteKeyCode;
                    
                    LoggerExecutor.getInstance().execute(
                        new DelayLoggerTask(
                            new LogWrapper(log), "error sitekey -- " + sitekey, 3));
                }
            }
        }

        // Domain checks run only for groups that aren't moderated; an allowed domain also becomes
        // the connection's name.
        if (message == null && !group.isModerated()) {
            if (cmd.getParam("domain") == null) {
                message = SessionActions.clientRefusedCode;

                if (AppConstants.logLevel != 3) {
                    LoggerExecutor.getInstance().execute(
                        new DelayLoggerTask(
                            new LogWrapper(log), 
							"no domain attribute, error client version!", 
                            0));
                }

            } else {
                final String domain = cmd.getParam("domain").getContent();

                if (!group.getSessionRegistry().isAllowed(domain)) {
                    message = SessionActions.domainRefusedCode;

                } else {
                    conn.setName(domain);
                }
            }
        }

        if (message == null) {
            // Connect type 2 is refused unless the group's config is verified.
            if (connectType == 2 && !group.getSettings().getConfig().isVerified()) {
                message = SessionActions.connectTypeDisabledCode;
            }
        }

        if (message == null) {
            boolean isBlack = false;

            String pspt = "";
            if (cmd.getParam("pspt") != null) {
                pspt = cmd.getParam("pspt").getContent().trim();
            }

            String user = "";
            if (cmd.getParam("u") != null) {
                user = cmd.getParam("u").getContent().trim();
            }

            String pwd = "";
            if (cmd.getParam("p") != null) {
                pwd = cmd.getParam("p").getContent();
            }

            // Ban checks are skipped for connect type 4. They run in the order IP, then pspt
            // value, then user name, and stop at the first hit; empty values are not checked.
            if (connectType != 4) {
                String fromIP = remoteAddress;

                if (fromIP.length() > 0) {
                    if (BlacklistOperations.isBlacklisted(
                        group.getBanList(), 
                        new BanListKey(null, fromIP, null))) {

                        isBlack = true;
                    }
                }

                if (!isBlack) {
                    String computer = pspt;

                    if (computer.length() > 0) {
                        if (BlacklistOperations.isBlacklisted(
                            group.getBanList(), 
                            new BanListKey(null, null, computer))) {

                            isBlack = true;
                        }
                    }
                }

                if (!isBlack) {
                    String excliptionUser = user;
                    String excliptionPwd = pwd;

                    // The user name is checked only when a password was also sent.
                    if (excliptionUser.length() > 0 && excliptionPwd.length() > 0) {
                        if (BlacklistOperations.isBlacklisted(
                            group.getBanList(), 
                            new BanListKey(excliptionUser, null, null))) {

                            isBlack = true;
                        }
                    }
                }

                // A ban is logged to the group with the address and pspt value before the
                // connection is refused.
                if (isBlack) {
                    message = SessionActions.bannedCode;

                    group.logEvent(
						new StringBuilder()
							.append("Reject the connection -- this ip or computer is baned -- ")
							.append(remoteAddress).append(" -- ")
							.append(pspt)
							.toString() );
                }
            }
        }

        if (message != null) {
            conn.getAttribute(message, true);
            return false;
        }

       // HTTP connections get a random UUID; other connections use their numeric id as a string.
       String connId = UUID.randomUUID().toString();
        if (!(conn instanceof HttpConnection)) {
            connId = String.valueOf(conn.getId());
        }

        String domain = null;
        try {
            // A failed region lookup falls back to Unknown; this region is what
            // onConnectionAccepted receives as domain.
            domain = ServerBootstrap2.ipRegionLocator.lookupRegion(remoteAddress);
        } catch (final Exception geoLookupErr) {
            domain = "Unknown";
        }
        
        conn.setId(connId);
        
        onConnectionAccepted(conn, domain, remoteAddress, connId,
            connectType, group);
        
        return true;
    } 
}
