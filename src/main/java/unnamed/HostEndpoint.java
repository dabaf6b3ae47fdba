package unnamed;

/**
 * Passes all arguments straight through to Friend.
 */
public final class HostEndpoint extends Friend {
    public HostEndpoint(String name, String userName, int accountHash,
	    String emailAddress, int localStamp) {
	super(name, userName, accountHash, emailAddress, localStamp);
    }
}
