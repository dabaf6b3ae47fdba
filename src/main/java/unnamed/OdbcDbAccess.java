package unnamed;

/**
 * Adds nothing to ConfigBase beyond its constructor.
 */
public final class OdbcDbAccess extends ConfigBase {

	public OdbcDbAccess(final PoolConfig config) {
		super(config);
	}

}
