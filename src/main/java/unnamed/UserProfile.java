package unnamed;

/**
 * Plain holder of user data. Fields stay null, 0 or false until set, and values are stored exactly
 * as given.
 */
public final class UserProfile {
	private String nickname;
	private String password;
	private String email;
	private long birthday;
	private String location;
	private int gender;
	private String avatar;
	private String personalMessage;
	private String signature;
	private boolean enabled;
	private boolean online;
	private boolean admin;
	private String remark;
	private int status;
	private String ipAddress;
	private long groupId;

	/**
	 * Zero until set.
	 */
	public final long getGroupId() {return groupId;}

	public final void setGroupId(final long groupId) {this.groupId = groupId;}

	/**
	 ** Get the nickname property.
	 ** @return the value of nickname.
	 **/
	public final String getNickname() {return nickname;}

	/**
	 ** Store an object into the nickname property.
	 ** @param nickname the new value to store.
	 **/
	public final void setNickname(final String nickname) {this.nickname = nickname;}

	/**
	 ** Get the password property.
	 ** @return the value of password.
	 **/
	public final String getPassword() {return password;}

	/**
	 ** Store an object into the password property.
	 ** @param password the new value to store.
	 **/
	public final void setPassword(final String password) {this.password = password;}

	/**
	 ** Get the email property.
	 ** @return the value of email.
	 **/
	public final String getEmail() {return email;}

	/**
	 ** Store an object into the email property.
	 ** @param email the new value to store.
	 **/
	public final void setEmail(final String email) {this.email = email;}

	/**
	 ** Get the birthday property.
	 ** @return the value of birthday.
	 **/
	public final long getBirthday() {return birthday;}

	/**
	 ** Store an object into the birthday property.
	 ** @param birthday the new value to store.
	 **/
	public final void setBirthday(final long birthday) {this.birthday = birthday;}

	/**
	 ** Get the location property.
	 ** @return the value of location.
	 **/
	public final String getLocation() {return location;}

	/**
	 ** Store an object into the location property.
	 ** @param location the new value to store.
	 **/
	public final void setLocation(final String location) {this.location = location;}

	/**
	 ** Get the gender property.
	 ** @return the value of gender.
	 **/
	public final int getGender() {return gender;}

	/**
	 ** Store an object into the gender property.
	 ** @param gender the new value to store.
	 **/
	public final void setGender(final int gender) {this.gender = gender;}

	/**
	 ** Get the avatar property.
	 ** @return the value of avatar.
	 **/
	public final String getAvatar() {return avatar;}

	/**
	 ** Store an object into the avatar property.
	 ** @param avatar the new value to store.
	 **/
	public final void setAvatar(final String avatar) {this.avatar = avatar;}

	/**
	 ** Get the personalMessage property.
	 ** @return the value of personalMessage.
	 **/
	public final String getPersonalMessage() {return personalMessage;}

	/**
	 ** Store an object into the personalMessage property.
	 ** @param personalMessage the new value to store.
	 **/
	public final void setPersonalMessage(final String personalMessage) {this.personalMessage = personalMessage;}

	/**
	 ** Get the signature property.
	 ** @return the value of signature.
	 **/
	public final String getSignature() {return signature;}

	/**
	 ** Store an object into the signature property.
	 ** @param signature the new value to store.
	 **/
	public final void setSignature(final String signature) {this.signature = signature;}

	/**
	 ** Get the enabled property.
	 ** @return the value of enabled.
	 **/
	public final boolean isEnabled() {return enabled;}

	/**
	 ** Store an object into the enabled property.
	 ** @param enabled the new value to store.
	 **/
	public final void setEnabled(final boolean enabled) {this.enabled = enabled;}

	/**
	 ** Get the online property.
	 ** @return the value of online.
	 **/
	public final boolean isOnline() {return online;}

	/**
	 ** Store an object into the online property.
	 ** @param online the new value to store.
	 **/
	public final void setOnline(final boolean online) {this.online = online;}

	/**
	 ** Get the admin property.
	 ** @return the value of admin.
	 **/
	public final boolean isAdmin() {return admin;}

	/**
	 ** Store an object into the admin property.
	 ** @param admin the new value to store.
	 **/
	public final void setAdmin(final boolean admin) {this.admin = admin;}

	/**
	 ** Get the remark property.
	 ** @return the value of remark.
	 **/
	public final String getRemark() {return remark;}

	/**
	 ** Store an object into the remark property.
	 ** @param remark the new value to store.
	 **/
	public final void setRemark(final String remark) {this.remark = remark;}

	/**
	 ** Get the status property.
	 ** @return the value of status.
	 **/
	public final int getStatus() {return status;}

	/**
	 ** Store an object into the status property.
	 ** @param status the new value to store.
	 **/
	public final void setStatus(final int status) {this.status = status;}

	/**
	 ** Get the ipAddress property.
	 ** @return the value of ipAddress.
	 **/
	public final String getIpAddress() {return ipAddress;}

	/**
	 ** Store an object into the ipAddress property.
	 ** @param ipAddress the new value to store.
	 **/
	public final void setIpAddress(final String ipAddress) {this.ipAddress = ipAddress;}
}
