package unnamed;

/**
 * A user account as stored: the name, the password (an MD5 digest where the database keeps
 * digests; also called secret, password hash or description) and the account type (level; 1 = a
 * group administrator, kept in the group's server.xml too).
 */
public final class UserAccount {

	/**
	 * Starts as "", so getters return null only after a setter passes null.
	 */
	private String userName = "";

	private String password = "";

	/**
	 * 0 until set; 1 marks a group administrator.
	 */
	private int accountType = 0;

	public final String getUserName() {
		return userName;
	}

	public final String getName() {
		return userName;
	}

	public final void setUserName(final String userName) {
		this.userName = userName;
	}

	public final void setUsername(final String userName) {
		setUserName(userName);
	}

	public final String getPassword() {
		return password;
	}

	public final String getSecret() {
		return password;
	}

	public final void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * Stores the value as given; no digest is computed here.
	 */
	public final void setPasswordHash(final String password) {
		setPassword(password);
	}

	public final void setDescription(final String password) {
		setPassword(password);
	}

	public final int getLevel() {
		return accountType;
	}

	public final void setAccountType(final int accountType) {
		this.accountType = accountType;
	}
}
