/*
 * A Friend subtype with no added state; its constructor passes every argument unchanged to Friend.
 */
package unnamed;

public final class TemporaryFriend extends Friend {
    public TemporaryFriend(String name, String userName, int accountHash,
	    String emailAddress, int localStamp) {
	super(name, userName, accountHash, emailAddress, localStamp);
    }
}
