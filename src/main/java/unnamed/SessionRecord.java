package unnamed;

/**
 * A user account as stored: the name, the password (an MD5 digest where the database keeps
 * digests) and the account type (1 = a group administrator, kept in the group's server.xml too).
 */
public final class SessionRecord {

	private String userName = "";

	private String password = "";

	private int accountType = 0;

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(final String userName) {
		this.userName = userName;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(final String password) {
		this.password = password;
	}

	public final int getAccountType() {
		return accountType;
	}

	public final void setAccountType(final int accountType) {
		this.accountType = accountType;
	}
}
