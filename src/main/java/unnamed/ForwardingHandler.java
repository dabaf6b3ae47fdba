package unnamed;

/**
 * Adds nothing to ConfigBase beyond passing poolConfig to it.
 */
public final class ForwardingHandler extends ConfigBase {

	public ForwardingHandler(PoolConfig poolConfig) {
		super(poolConfig);
	}

}
