/*
 * Reads connection-pool, credential, JDBC driver and URL settings from a config node into the
 * inherited pool configuration. It reads and writes the common database config through the
 * context's config source.
 */
package unnamed;

public class DatabasePoolSettings extends PoolConfig {
  
    public DatabasePoolSettings(DbConfigSource context){
        super(context);

    }

    @Override
    public final void loadSettings(Message node){
        loadPoolSettings(node.findChild("connection-pool"));
        // The user and password children are optional, but jdbc-driver and jdbc-url are read
        // without a null check and must be present.
        if(node.findChild("database-user")!=null){
            setDatabaseUser(node.findChild("database-user").getContent());
        }
        if(node.findChild("database-password")!=null){
            setDatabasePassword(node.findChild("database-password").getContent());
        }
        setJdbcDriver(node.findChild("jdbc-driver").getContent());
        setJdbcUrl(node.findChild("jdbc-url").getContent());

        loadAuthSettings(node);

    }
    
    @Override
    public Message getSettings() {
        return getConfigSource().getCommonDbConfig();
    }

    @Override
    public boolean applySettings(Message pool) {
        return getConfigSource().updateCommonDbConfig(pool);
    }

}
