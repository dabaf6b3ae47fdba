/*
 * Implements ServerDbConfigSource with no backing store: every getter returns null and every
 * update returns false, whatever Message is passed. Callers using this class directly must treat
 * null as no configuration and false as not saved. A subclass supplies real behaviour only for the
 * methods it overrides.
 */
package unnamed;

public class DbConfigSourceAdapter implements ServerDbConfigSource {

	@Override
	public Message getCommonDbConfig() {
		
		return null;
	}

	@Override
	public Message getDerbyDbConfig() {
		
		return null;
	}

	@Override
	public Message getHsqldbDbConfig() {
		
		return null;
	}

	@Override
	public Message getMysqlDbConfig() {
		
		return null;
	}

	@Override
	public Message getOdbcDbConfig() {
		
		return null;
	}

	@Override
	public Message getOracleDbConfig() {
		
		return null;
	}

	@Override
	public boolean updateCommonDbConfig(Message m) {
		
		return false;
	}

	@Override
	public boolean updateDerbyDbConfig(Message m) {
		
		return false;
	}

	@Override
	public boolean updateHsqldbDbConfig(Message m) {
		
		return false;
	}

	@Override
	public boolean updateMysqlDbConfig(Message m) {
		
		return false;
	}

	@Override
	public boolean updateOdbcDbConfig(Message m) {
		
		return false;
	}

	@Override
	public boolean updateOracleDbConfig(Message m) {
		
		return false;
	}

}
