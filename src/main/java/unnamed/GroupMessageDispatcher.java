package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class GroupMessageDispatcher extends InputValidator {

	/**
	 * Level 15 is given only for a nonblank super admin name with a nonempty password; every other
	 * case gets 3.
	 */
	@Override
	protected final UserState checkPermission(String adminName, String adminPass,
	                                          AbstractSession context) {
		UserState ret = new UserState();
		ret.setLevel(3);
		ret.setEnabled(adminPass.length() == 0);

		if (adminName.trim().length() == 0) {
			ret.setLevel(3);
		} else if (ret.isEnabled()) {
			ret.setLevel(3);
		} else if (!ServerBootstrap2.isSuperAdmin(adminName)) {
			ret.setLevel(3);
		} else {
			ret.setLevel(15);
		}
		return ret;
	}

	@Override
	public final void dispatchValidation(UserState actual, String adminName, String adminPass,
	                                     boolean isLocal, UserSession session, AbstractSession context, ResponseParser cb) {

		if (actual == null) {
			actual = this.checkPermission(adminName, adminPass, context);
		}

		// Level 15 is a pending state: a matching password turns it into 5 and a mismatch into 1.
		if ((actual.getLevel() == 15)) {
			Credential manger = ServerBootstrap2.getSuperAdmin(adminName);
			if (manger.matches(adminPass)) {
				actual.setLevel(5);
			} else {
				actual.setLevel(1);
			}
		}
		cb.handleResponse(actual);
	}
}
