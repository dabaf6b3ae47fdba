/*
 * Builds the reply that gives a session its chat state. fillStatsParams writes user, group, server
 * and timing params onto a Message the caller supplies, adds a file-transfer child and a
 * client-params child, and returns that same Message. It is static, so subclasses and other code
 * call it without an instance.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public abstract class BaseStatsReporter extends AbstractCommandHandler {
    public BaseStatsReporter(MessageValidator service) {
        super(service);
    }

    /**
     * Fills msg with the user's own state first (UserSession.fillXml), then with the group and
     * server fields below; the caller sends it.
     */
    public static Message fillStatsParams(AbstractSession session, Message msg) {
        // One clock reading feeds sct, the idle time and the lock value, so all three agree.
        long currentTime = System.currentTimeMillis();
        ChatGroup context = session.getContext();
        // Time since the group's last activity, made non-negative; for example, lastActivity 1000
        // and now 4000 give ut "3000".
        long idle = Math.abs(currentTime - context.lastActivity);
        session.getHandler().fillXml(msg);
        msg.putParam("u", session.getHandler().getName());
        msg.putParam("uit", String.valueOf(ServerBootstrap2.userIdleTimeout));
        msg.putParam("sct", String.valueOf(currentTime));
        msg.putParam("tz", String.valueOf(context.getDateFormatter().getConfig()));
        msg.putParam("ut", String.valueOf(idle));
        msg.putParam("lvt", String.valueOf(context.getSettings().getConfig().getLastActiveTime()));
        msg.putParam("ld", context.getSettings().getConfig().getSessionKey());
        // lck is sent only when the config reports idle expiry and the group has been idle longer
        // than oneDayMillis.
        if (context.getSettings().getConfig().isIdleExpired(true) && (idle > ServerBootstrap2.oneDayMillis || idle < 0)) {
            // Casts the settings object to LockState; any other settings type throws
            // ClassCastException here.
            msg.putParam("lck", ((LockState) context.getSettings()).computeLockValue(currentTime));
        }
        msg.putParam("ea", context.getAudioVideoFlags().isSecure() ? "1" : "0");
        msg.putParam("ev", context.getAudioVideoFlags().isActive() ? "1" : "0");
        msg.putParam("uri", context.getFooter());
        msg.putParam("uuid", ServerBootstrap2.getConnectionSettings().getServerId());
        // itgd turns the mode into a flag: mode 2 gives itgd "1" and itgdmd "2", while mode 0
        // gives "0" for both.
        msg.putParam("itgd", context.getMode() == 0 ? "0" : "1");
        msg.putParam("itgdmd", String.valueOf(context.getMode()));
        msg.putParam("sid", session.getSessionKey());
        msg.putParam("pspt", session.getHandler().getPassport());
        msg.putParam("mc", String.valueOf(context.getTimeout()));
        msg.putParam("esmh", context.getMessageLogConfig().isEnabled() ? "1" : "0");
        // Registered users get result "5" and all others get "0".
        msg.putParam("result", session.getHandler().isRegistered() ? String.valueOf(5) : String.valueOf(0));
        FileTransferSettings ftPolicy = context.getPolicy();
        Message ft = new Message("ft");
        ft.putParam("e", ftPolicy.isEnabled() ? "1" : "0");
        // gmfs is the server-wide body limit, while mfs below is the group policy's own file
        // limit.
        ft.putParam("gmfs", String.valueOf(ServerBootstrap2.getConnectionSettings().getMaxBodySize()));
        ft.putParam("uu", ftPolicy.getUploadUrl());
        ft.putParam("du", ftPolicy.getDownloadUrl());
        ft.putParam("mfs", String.valueOf(ftPolicy.getMaxFileSize()));
        ft.putParam("p", ftPolicy.getPermission());
        ft.putParam("ae", ftPolicy.getAcceptedExtensions());
        msg.addChild(ft);
        // The client params child is added after ft, so the children keep that order.
        msg.addChild(ServerBootstrap2.getClientParamsBuilder().toMessage(ServerBootstrap2.getConnectionSettings()));
        return msg;
    }
}
