/*
 * Assigns a permission level to a login and passes it on. Names listed as admins with a non-empty
 * password get level 15, and everyone else gets 3. A level 15 login that matches the admin
 * credential is lowered to 5 and answered at once. A non-matching one goes to the store router's
 * regular check, and other levels are answered as they are.
 */
package unnamed;

public class InputValidator extends PermissionChecker {
	@Override
	protected UserState checkPermission(final String userName, final String password, final AbstractSession session) {
		final UserState state = new UserState();

		state.setLevel(3);
		// Enabled is true exactly when the password is empty.
		state.setEnabled(password.length() == 0);

		if(userName.trim().length() == 0) {
			state.setLevel(3);
		}else if(state.isEnabled()) {
			state.setLevel(3);
		}else {
			if(!getServer().isAdminUser(userName)) {
				state.setLevel(3);
			}else {
				state.setLevel(15);
			}
		}

		return state;
	}

	public void dispatchValidation(final UserState inputState, final String username, final String password, final boolean allowPasswordEmpty, final UserSession user, final AbstractSession session, final ResponseParser touchHandler) {
		final UserState status = inputState == null ? checkPermission(username, password, session) : inputState;

		if(status.getLevel() == 15) {
			final Credential opt = getServer().getAdminUser(username);

			// credentials not matching the admin entry go through the regular login check
			if(!opt.matches(password)) {
				getServer().getStoreRouter().dispatchMessage(status, username, password, allowPasswordEmpty, user, session, false, touchHandler);

				return;
			}

			status.setLevel(5);
		}

		touchHandler.handleResponse(status);
	}
}
