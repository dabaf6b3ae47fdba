/*
 * Holds per-client profile values such as version, level, token, activity times and a blocked-user
 * list, each settable through setters. Two values are derived: getMaskedToken shortens the token
 * for display, and getVersionText turns the six-digit version code into dotted text and caches it.
 * isIdleExpired combines the idle timeout, the last-activity time and the active and hidden flags.
 */
package unnamed;

import java.util.ArrayList;

public final class ClientProfile {

	private String versionCode = "";
    private String displayName = "";
    private int userLevel = 0;
    private String email = "";
    private String avatarUrl = "";
    private String contactInfo = "";
    /**
     * Stays -1 until setRoomId is called.
     */
    private int roomId = -1;
    private String token = "";
    private long lastActiveTime = 0L;
    private String sessionKey = "";
    private boolean online = false;
    private boolean active = true;
    private String versionText = "";
    /**
     * Raw list of user ids; duplicates are kept and counted by getBlockedCount, and lookups use
     * String.equals, so they are case-sensitive.
     */
    private ArrayList blockedUsers = new ArrayList();
    private long idleTimeout = 0L;
    private boolean hidden = false;
    /**
     * Defaults to 1.
     */
    private int priority = 1;
    private boolean muted = false;
    private boolean banned = false;
    private boolean verified = false;

	public final String getContactInfo() {
		return contactInfo;
	}

    /**
     * Tokens shorter than five characters give an empty string; longer ones keep their first five
     * characters, so "abcdefgh" becomes "abcde***".
     */
    public final String getMaskedToken() {
        if (token.length() < 5) {
            return "";
        }
        return token.substring(0, 5) + "***";
    }

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public final void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public final int getRoomId() {
		return roomId;
	}

	public final long getLastActiveTime() {
		return lastActiveTime;
	}

	public final void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public final String getSessionKey() {
		return sessionKey;
	}

	public final void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public final boolean isOnline() {
		return online;
	}

	public final void setOnline(boolean online) {
		this.online = online;
	}

	public final String getVersionCode() {
    	return versionCode;
    }

	public final void setVersionCode(String clientVersion) {
		this.versionCode = clientVersion;
	}

	public final int getUserLevel() {
    	return userLevel;
    }

	public final void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String profileId) {
		this.displayName = profileId;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Characters are read in pairs: "010203" gives "1.2.3", and "010500" gives "1.5" because a
	 * zero revision is left out. Once the result is non-empty it stays cached in versionText, so a
	 * later setVersionCode does not change it. A code shorter than six characters, or one with
	 * non-digits, leaves the text empty, and the parse is tried again on the next call.
	 */
	public final String getVersionText() {
        if (versionText.length() == 0) {
            try {
                String ver = versionCode;
                StringBuffer buffer = new StringBuffer();
                int major = Integer.parseInt(ver.substring(0, 2));
                int minor = Integer.parseInt(ver.substring(2, 4));
                int revision = Integer.parseInt(ver.substring(4, 6));
                buffer.append(major).append(".").append(minor);
                if (revision > 0) {
                    buffer.append(".");
                    buffer.append(revision);
                }
                versionText = buffer.toString();
            }
            catch (Exception ex) {
                versionText = "";
            }
        }
	    return versionText;
    }

	public final long getIdleTimeout() {
		return idleTimeout;
	}

	public final void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public final void addBlockedUser(String userId) {
		this.blockedUsers.add(userId);
	}

	public final boolean isBlockedUser(String userId) {
		return this.blockedUsers.contains(userId);
	}

	public final int getBlockedCount() {
		return blockedUsers.size();
	}

	/**
	 * With a positive idleTimeout, the profile counts as expired when the clock reads earlier than
	 * lastActiveTime or when more than idleTimeout has passed in System.currentTimeMillis units.
	 * For example, a timeout of 60000 with the last activity 90000 ago gives true, and a timeout
	 * of 0 never expires. An inactive profile returns its hidden flag instead, whatever the
	 * timeout says.
	 */
	public final boolean isIdleExpired(boolean checkIdleTimeout) {
		boolean expired = false;
		if (this.idleTimeout > 0L) {
			long now = System.currentTimeMillis();
			long diff = now - this.lastActiveTime;
			if (diff < 0L || diff > this.idleTimeout) {
				expired = true;
			}
		}
		if (this.active) {
			return expired;
		}
		return this.hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the muted
	 */
	public final boolean isMuted() {
		return muted;
	}

	/**
	 * @param muted the muted to set
	 */
	public final void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * @return the banned
	 */
	public final boolean isBanned() {
		return banned;
	}

	/**
	 * @param banned the banned to set
	 */
	public final void setBanned(boolean banned) {
		this.banned = banned;
	}

	/**
	 * @return the verified
	 */
	public final boolean isVerified() {
		return verified;
	}

	/**
	 * @param verified the verified to set
	 */
	public final void setVerified(boolean verified) {
		this.verified = verified;
	}

}
