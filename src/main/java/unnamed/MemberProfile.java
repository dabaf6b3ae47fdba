/*
 * Profile of a group member, built from a UserSession whose name becomes both the owner name and
 * the nickname.
 */
package unnamed;

/**
 * Profile of a group member (UserSession).
 * 
 */
public final class MemberProfile extends UserProfile2 {

	/**
	 * The wrapped session; only its name is read, and only in the constructor.
	 */
	private UserSession config;
	private boolean initialized = false;

	public MemberProfile(UserSession account) {
		config = account;
		setOwnerName(config.getName());
		setNickname(config.getName());
	}

	@Override
	public final void setGender(int i) {
		super.setGender(i);
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public final void setInitialized(boolean flag) {
		initialized = true;
	}
}
