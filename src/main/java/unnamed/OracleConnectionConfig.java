/*
 * Loads Oracle pool settings from a Message. It reads the pool, user, password and auth settings,
 * fixes the Oracle driver class, and builds the JDBC URL from the "mode" parameter. getSettings
 * and applySettings pass straight to the config source's Oracle methods.
 */
package unnamed;

/**
 * <p>Oracle连接配置. </p>
 * 
 *
 */
public final class OracleConnectionConfig extends PoolConfig {
	/**
	 * <p>初始化Oracle连接配置. </p>
	 * @param context 服务上下文
	 */
	public OracleConnectionConfig(DbConfigSource context){
		super(context);
	}

	@Override
	public final void loadSettings(Message settings) {
		
		String mode = settings.getParam("mode").getContent();
		
		String url = "";
		
		loadPoolSettings(settings.findChild("connection-pool"));
		
		setDatabasePassword(settings.findChild("database-password").getContent());
		setDatabaseUser(settings.findChild("database-user").getContent());
		setJdbcDriver("oracle.jdbc.driver.OracleDriver");
	    
		// Thin mode joins host, port and SID. For example, db1, 1521 and ORCL give
		// jdbc:oracle:thin:@db1:1521:ORCL.
		if(mode.equalsIgnoreCase("thin")){
			Message thin = settings.findChild("thin");
			String host = thin.findChild("database-host").getContent();
			String port = thin.findChild("database-port").getContent();
			String sid = thin.findChild("database-sid").getContent();
			url = "jdbc:oracle:thin:@"+host+":"+port+":"+sid;
		}else if(mode.equalsIgnoreCase("oci")){
			Message oci = settings.findChild("oci");
			String serviceName = oci.findChild("service-name").getContent();
			// OCI mode uses only the service name, for example jdbc:oracle:oci8:@SALES for SALES.
			url = "jdbc:oracle:oci8:@"+serviceName;			
		}
		
		// Any mode other than thin or oci, compared ignoring case, leaves the URL as the empty
		// string.
		setJdbcUrl(url);
		loadAuthSettings(settings);
	}

	@Override
	public final Message getSettings() {
		
		return getConfigSource().getOracleDbConfig();
	}

	@Override
	public final boolean applySettings(Message settings) {
		
		return getConfigSource().updateOracleDbConfig(settings);
	}	

}
