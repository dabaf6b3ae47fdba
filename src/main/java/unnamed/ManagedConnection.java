package unnamed;

/**
 * Adds nothing to ConfigBase beyond its constructor.
 */
public final class ManagedConnection extends ConfigBase {

	public ManagedConnection(final PoolConfig config) {
		super(config);
	}

}
