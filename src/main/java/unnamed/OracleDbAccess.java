package unnamed;

/**
 * Adds nothing to DbAccess beyond handing it the pool config.
 */
public final class OracleDbAccess extends DbAccess {
	public OracleDbAccess(final PoolConfig config) {
		super(config);
	}
}
