/*
 * One entry in a user's friend list. It holds a folder name, the username, a group index, a custom
 * display name, a status and a profile. The status sits in an AtomicInteger, so threads reading
 * and setting it see the latest value. The profile is created per friend and tagged with the
 * username.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class Friend {
	private String folderName;
	private String username;
	private int groupIndex;
	private String customName;
	/**
	 * Starts at 0 and is overwritten by the constructor's status argument.
	 */
	private AtomicInteger status = new AtomicInteger(0);
	private UserProfile2 profile = new UserProfile2();

	public Friend(String folderName, String username, int groupIndex, String customName, int status) {
		this.folderName = folderName;
		this.username = username;
		this.groupIndex = groupIndex;
		this.customName = customName;

		this.status.set(status);

		// The profile is tagged with this friend's username at construction.
		this.profile.setOwnerName(this.username);
	}

	public final String getCustomName() {
		return this.customName;
	}

	public final String getUsername() {
		return this.username;
	}

	public final String getFolderName() {
		return this.folderName;
	}

	public final void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public final int getStatus() {
		return this.status.get();
	}

	public final void setStatus(int status) {
		this.status.set(status);
	}

	public final UserProfile2 getProfile() {
		return this.profile;
	}

	/**
	 * Replacing the profile does not re-tag it with this friend's username, unlike the profile
	 * built in the constructor.
	 */
	public final void setProfile(UserProfile2 profile) {
		this.profile = profile;
	}

	public final int getGroupIndex() {
		return this.groupIndex;
	}

	public final void setGroupIndex(int groupIndex) {
		// The setter normalizes the value through ChatGroup.normalizeMode, while the constructor
		// stores its groupIndex argument unchanged.
		this.groupIndex = ChatGroup.normalizeMode(groupIndex);
	}
}
