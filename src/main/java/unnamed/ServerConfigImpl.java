package unnamed;

/**
 * <p>服务配置. </p>
 * 
 *
 */
public final class ServerConfigImpl extends DbAccess {

	
	/**
	 * <p>初始化服务配置. </p>
	 * @param pool 连接池
	 */
	public ServerConfigImpl(PoolConfig pool) {
		
		// All behaviour comes from DbAccess, using the given pool.
		super(pool);
	}	

}
