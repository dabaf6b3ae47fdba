package unnamed;

public final class PooledDbAccess extends ConfigBase {
	public PooledDbAccess(final PoolConfig config) {
		super(config);
	}
}
