package unnamed;

/**
 * The group store on a MySQL server database, where text columns read as bytes directly.
 */
public final class ForwardingStore extends ChatGroupStore {
	public ForwardingStore(DbAccess config) {
		super(config);
	}
}
