/*
 * Mutable user profile: every string starts as "" and every number at zero. writeProfile copies
 * the nickname, email, location, bytes transferred, gender, avatar and personal message into a
 * Message as parameters, and adds city/province only when it is non-empty. It does not write
 * remark, level, status, count, owner or the three visibility flags. Only count is held in an
 * atomic; the other fields are plain and unsynchronized.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class UserProfile2 {

	private String email;
	private long bytesTransferred;
	private String location;
	private int gender;
	private boolean hidden;
	private boolean online;
	private boolean visible;
	private String remark;
	private int level;
	private String status;
	/**
	 * count changes only through set, and AtomicInteger makes each read and write visible across
	 * threads.
	 */
	private AtomicInteger count;
	private String ownerName;
	private String nickname;
	private String avatar;
	private String personalMessage;
	private String cityProvince;
	
	public UserProfile2() {
		super();
		
		this.email = "";
		this.bytesTransferred = 0;
		this.location = "";
		this.gender = 0;
		this.hidden = false;
		this.online = false;
		this.visible = false;
		this.remark = "";
		this.level = 0;
		this.status = "";
		this.count = new AtomicInteger(0);
		this.ownerName = "";
		this.nickname = "";
		this.avatar = "";
		this.personalMessage = "";
		this.cityProvince = "";
	}
	
	public final String getEmail() {
		return email;
	}
	
	public final void setEmail(String email) {
		this.email = email;
	}
	
	public final int getGender() {
		return gender;
	}

	/**
	 * Unlike the other accessors this setter is not final, so a subclass may override it.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}
	
	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}
	
	public final boolean isVisible() {
		
		return visible;
	}
	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final boolean isOnline() {
				
		return online;
	}

	public final void setOnline(boolean online) {
		this.online = online;
	}
	
	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}
	
	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final long getBytesTransferred() {
		return bytesTransferred;
	}

	public final void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}
	
	public final Message writeProfile(Message profile, boolean withLevel) {
				
		profile.putParam("nk", nickname);
		profile.putParam("eml", email);
		profile.putParam("lct", location);
		// Numbers are written as decimal strings, for example 2048 bytes becomes "2048".
		profile.putParam("bt", String.valueOf(bytesTransferred));
		profile.putParam("gd", String.valueOf(gender));		
		profile.putParam("avt", avatar);
		profile.putParam("psnmsg", personalMessage);
		
		// An empty city/province leaves the "cp" parameter out of the Message. A null value set
		// through setCityProvince would throw here.
		if(cityProvince.length()>0)
			profile.putParam("cp", cityProvince);
		
		return profile;
	}

	public final int getCount() {
		return count.get();
	}

	/**
	 * Replaces the value in the existing AtomicInteger rather than creating a new one.
	 */
	public final void setCount(int count) {
		this.count.set(count);
	}

	public final String getOwnerName() {
		return ownerName;
	}

	public final void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		// A blank or whitespace-only nickname is ignored and the old one kept, while "Bob " is
		// stored untrimmed. A null argument throws.
		if(nickname.trim().length() > 0)
			this.nickname = nickname;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getPersonalMessage() {
		return personalMessage;
	}

	public final void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}
	
	public final String getCityProvince() {
		return cityProvince;
	}

	public final void setCityProvince(String cityProvince) {
		this.cityProvince = cityProvince;
	}
}
