package unnamed;

/**
 * Adds nothing to DbAccess beyond its constructor.
 */
public final class OdbcDbAccess extends DbAccess {

	/**
	 * Passes the pool config to DbAccess unchanged.
	 */
	public OdbcDbAccess(final PoolConfig config) {
		super(config);
	}

}
