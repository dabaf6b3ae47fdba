/*
 * Holds one entry's identity and session data through plain getters and setters: user, contact,
 * network, session, role, token, channel key, times and a status code. compareTo orders entries by
 * creation time. toString shows only the username, IP and session id that are non-empty.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uses the raw Comparable type, so compareTo casts its argument and throws ClassCastException for
 * non-BanListEntry objects.
 */
public class BanListEntry implements Comparable {
  /**
   * String fields start as empty strings, not null, so toString's length() checks work on an entry
   * whose setters were never called.
   */
  private String username = "";
  private String email = "";
  private String userIp = "";
  private String sessionId = "";
  /**
   * createTime is the only field compareTo reads, so it alone decides the sort order.
   */
  private long createTime; // Creation time for session
  private long lastActiveTime; // Last Active time for session
  private String nickname = "";
  private String role = "";
  private String token = "";
  private BanListKey channel;
  /**
   * An AtomicInteger, so a status set on one thread is seen by readers on others; only plain get
   * and set are offered.
   */
  private AtomicInteger status = new AtomicInteger(0);

  public final String getUsername() {
    return this.username;
  }

  public final void setUsername(String val) {
    this.username = val;
  }

  public final String getUserIp() {
    return this.userIp;
  }

  public final void setUserIp(String val) {
    this.userIp = val;
  }

  public final String getSessionId() {
    return this.sessionId;
  }

  public final void setSessionId(String val) {
    this.sessionId = val;
  }

  public final long getCreateTime() {
    return this.createTime;
  }

  public final void setCreateTime(long val) {
    this.createTime = val;
  }

  public final long getLastActiveTime() {
    return this.lastActiveTime;
  }

  public final void setLastActiveTime(long val) {
    this.lastActiveTime = val;
  }

  public final String getNickname() {
    return this.nickname;
  }

  public final void setNickname(String val) {
    this.nickname = val;
  }

  public final String getRole() {
    return this.role;
  }

  public final void setRole(String val) {
    this.role = val;
  }

  public final String getEmail() {
    return this.email;
  }

  public final void setEmail(String val) {
    this.email = val;
  }

  public final String getToken() {
    return this.token;
  }

  public final void setToken(String val) {
    this.token = val;
  }

  public final BanListKey getChannel() {
    return this.channel;
  }

  public final void setChannel(BanListKey val) {
    this.channel = val;
  }

  @Override
  public String toString() {
    // An empty field is left out entirely. For example, username "ann" with an empty IP and
    // session id gives "{[username: ann]}", and an entry with all three empty gives "{}".
    StringBuffer ret = new StringBuffer();
    ret.append("{");
    if(this.username.length() > 0) {
      ret.append("[username: ").append(this.username).append("]");
    }
    if(this.userIp.length() > 0) {
      ret.append("[userip: ").append(this.userIp).append("]");
    }
    if(this.sessionId.length() > 0) {
      ret.append("[sessionid: ").append(this.sessionId).append("]");
    }
    ret.append("}");
    return ret.toString();
  }

  public final int getStatus() {
    return this.status.get();
  }

  public final void setStatus(int val) {
    this.status.set(val);
  }

  @Override
  public int compareTo(Object o) {
    // Ascending by createTime: an entry created at 100 sorts before one created at 200, and equal
    // times compare as 0.
    BanListEntry s2 = (BanListEntry)o;
    Long s1Time = new Long(this.createTime);
    Long s2Time = new Long(s2.createTime);
    return s1Time.compareTo(s2Time);
  }
}
