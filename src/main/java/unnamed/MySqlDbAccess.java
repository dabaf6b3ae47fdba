package unnamed;

/**
 * Adds nothing to DbAccess beyond passing poolConfig to it.
 */
public final class MySqlDbAccess extends DbAccess {

	/**
	 * Just passes the pool configuration to DbAccess.
	 */
	public MySqlDbAccess(PoolConfig poolConfig) {
		super(poolConfig);
	}

}
