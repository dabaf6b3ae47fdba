/*
 * Holds one contact's mutable profile and presence data, keyed by a passport id fixed at
 * construction. Every other field is set and read through plain accessors that only assign or
 * return, with no validation.
 */
package com.alsara.core.msn;

import java.util.UUID;

/**
 * Representation of a contact.
 */
public class MsnContact {
    /**
     * The only identity field; because it is final, a contact cannot be switched to another
     * passport id.
     */
    private final String passportId;
    private UUID uuid;
    private String displayName;
    private String personalMessage;
    /**
     * Group membership is a single UUID, so a contact belongs to at most one group here; it stays
     * null until setGroup is called.
     */
    private UUID group;
    private String msnObj;
    private String displayPicture;
    private long clientVersion;
    /**
     * New contacts start with status "FLN" until setStatus replaces it. The other reference fields
     * start null and clientVersion starts at 0.
     */
    private String status = "FLN";
    private boolean blogUpdated = false;
    /**
     * Only setHasMobile changes this, and only to true; nothing here clears it.
     */
    private boolean mobile = false;

    public MsnContact(String passportId) {
        this.passportId = passportId;
    }

    public String getPassportID() {
        return passportId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPersonalMessage() {
        return personalMessage;
    }

    public void setPersonalMessage(String personalMessage) {
        this.personalMessage = personalMessage;
    }

    public void setGroup(UUID id) {
        this.group = id;
    }

    public UUID getGroup() {
        return group;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setBlogUpdated(boolean blogUpdated) {
        this.blogUpdated = blogUpdated;
    }

    public boolean isBlogUpdated() {
        return blogUpdated;
    }

    public void setHasMobile() {
        this.mobile = true;
    }

    public boolean hasMobile() {
        return mobile;
    }

    public void setMsnObj(String msnObj) {
        this.msnObj = msnObj;
    }

    public String getMsnObj() {
        return msnObj;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setClientVersion(long clientVersion) {
        this.clientVersion = clientVersion;
    }

    public long getClientVersion() {
        return clientVersion;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

}
