package unnamed;

/**
 * The group store on a MySQL server database, where text columns read as bytes directly.
 */
public final class MySqlGroupStore extends ChatGroupStore {
	/**
	 * Just passes the database access to ChatGroupStore.
	 */
	public MySqlGroupStore(DbAccess config) {
		super(config);
	}
}
