package unnamed;

import org.apache.log4j.Logger;

/**
 * Base policy that denies every action and returns null for every list; subclasses override what
 * they permit.
 */
public class PermissionChecker implements PermissionPolicy {

	protected static final Logger logger = Logger.getLogger(PermissionChecker.class);
	private ChatGroup server;

	public PermissionChecker() {
	}

	public final ChatGroup getServer() {
		return server;
	}

	public final void setServer(ChatGroup server) {
		this.server = server;
	}

	/**
	 * Levels used here: 8 means invalid name, 2 means taken or banned, 15 means accepted.
	 */
	protected UserState checkPermission(String clientName, String clientWord,
			AbstractSession oSession) {
		PermissionChecker tmp = this;
		UserState result = new UserState();
		result.setLevel(3);

		// An empty password marks the request as unregistered, and only then is name availability
		// checked; clientWord must not be null.
		if (clientWord.length() == 0) {
			result.setEnabled(true);
		} else {
			result.setEnabled(false);
		}

		// The ban check runs for every valid name, whether or not a password was given.
		if (!server.isValidName(clientName, server.getMaxNameLength())) {
			result.setLevel(8);
		} else if (result.isEnabled() && !tmp.server.isNameAvailable(clientName, oSession)) {
			result.setLevel(2);
		} else if (tmp.server.isBannedName(clientName)) {
			result.setLevel(2);
		} else {
			result.setLevel(15);
		}

		return result;
	}

	@Override
	public Message getAdminList() {
		return null;
	}

	@Override
	public Message getBanList() {
		return null;
	}

	@Override
	public Message getMuteList() {
		return null;
	}

	@Override
	public Message getWarnList() {
		return null;
	}

	@Override
	public Message getKickList() {
		return null;
	}

	@Override
	public Message getBlockList() {
		return null;
	}

	@Override
	public boolean canAdmin(Message msg) {
		return false;
	}

	@Override
	public boolean canBan(Message msg) {
		return false;
	}

	@Override
	public boolean canMute(Message msg) {
		return false;
	}

	@Override
	public boolean canWarn(Message msg) {
		return false;
	}

	@Override
	public boolean canKick(Message msg) {
		return false;
	}

	@Override
	public boolean canBlock(Message msg) {
		return false;
	}

	public boolean canOverride(Message msg) {
		return false;
	}

	public Message getOverrideList() {
		return null;
	}

	public boolean isRegistered() {
		return false;
	}

	public boolean isAdmin() {
		return false;
	}

	public boolean canUnmute(Message msg) {
		return false;
	}

	public boolean canPerform(String name, Message msg) {
		return false;
	}

	public boolean canPerformAs(String name, Message msg) {
		return false;
	}

	public Message getRestrictList() {
		return null;
	}

	public Message getListFor(String name) {
		return null;
	}

	public Message getListForName(String name) {
		return null;
	}

	public boolean canRestrict(Message msg) {
		return false;
	}

	public boolean canJoin(String groupName, Message msg) {
		return false;
	}

	public boolean canLeave(String groupName, Message msg) {
		return false;
	}

	public boolean canInvite(Message msg) {
		return false;
	}
}
