package unnamed;

/**
 * Adds nothing to DbAccess beyond passing poolConfig to it.
 */
public final class ForwardingHandler extends DbAccess {

	public ForwardingHandler(PoolConfig poolConfig) {
		super(poolConfig);
	}

}
