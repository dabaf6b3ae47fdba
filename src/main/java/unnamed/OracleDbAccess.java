package unnamed;

public final class OracleDbAccess extends ConfigBase {
	public OracleDbAccess(final PoolConfig config) {
		super(config);
	}
}
