/*
 * Holds one ClientProfile and copies profile fields into message params. process always writes vt,
 * mjv and mnv, and writes the remaining account fields only when the level is not -1. isReady
 * reports whether the stored profile has level 3 or 6.
 */
package unnamed;

public abstract class VersionAwareHandler implements ZipTemplates {

    @Override
    public final ClientProfile getConfig() {
        return this.info;
    }

    public final void setInfo(ClientProfile info) {
        this.info = info;
    }

    /**
     * Uses the info argument, not the stored profile. Flags become "1" or "0", and "ct" is the
     * current time in milliseconds when the call runs.
     */
    @Override
    public final Message process(Message message, ClientProfile info) {
        message.putParam("vt", String.valueOf(info.getUserLevel()));
        message.putParam("mjv", String.valueOf(info.getVersionText()));
        message.putParam("mnv", String.valueOf(info.getDisplayName()));
        if (info.getUserLevel() != -1) {
            message.putParam("l", String.valueOf(info.getRoomId()));
            message.putParam("id", info.getEmail());
            message.putParam("e", info.getAvatarUrl());
            message.putParam("d", info.getContactInfo());
            message.putParam("aav", info.isOnline() ? "1" : "0");
            message.putParam("aft", info.isBanned() ? "1" : "0");
            message.putParam("awda", info.isVerified() ? "1" : "0");
            message.putParam("s", info.getMaskedToken());
            message.putParam("rd", String.valueOf(info.getLastActiveTime()));
            message.putParam("m", info.getSessionKey());
            message.putParam("dr", String.valueOf(info.getIdleTimeout()));
            message.putParam("ct", String.valueOf(System.currentTimeMillis()));
            message.putParam("sl", String.valueOf(info.getPriority()));
            message.putParam("sbscb", info.isMuted() ? "1" : "0");
        }

        return message;
    }

    @Override
    public final boolean isReady() {
        // setInfo must be called first, since a null profile throws in isSupportedInfo.
        return isSupportedInfo(this.info);
    }

    public static boolean isSupportedInfo(ClientProfile clientProfile) {
        if (clientProfile.getUserLevel() == 3 || clientProfile.getUserLevel() == 6) {
            return true;
        }
        return false;
    }

    /**
     * Null until setInfo is called; getConfig returns it as it is.
     */
    private ClientProfile info = null;
}
