/*
 * Startup hooks for a chat group. onBeforeStart builds a GroupLicense and stores it as the group's
 * settings, failing when the license status is -1. initDefaults rebuilds the session registry, so
 * it reads the settings that onBeforeStart stored.
 */
package unnamed;

public final class ServerStartup extends GroupInitializer {

	
	public ServerStartup() {
		super();
	}

	@Override
	public final void onBeforeStart(ChatGroup group) {
		
		try{
		
		GroupLicense license = new GroupLicense(group);
		
		int status;
		
		// Only -1 is rejected; every other status code is accepted.
		if(  (status=license.getStatusCode()) == -1 )
			throw new Exception("group license error");
		
		group.setSettings(license);}catch(Throwable t){ throw sneakyThrow(t); }			
	}
	
	@Override
	public final void initDefaults(ChatGroup group) {
		
		group.getSessionRegistry().clear();
		group.getSessionRegistry().add("localhost");
		
		// The split does not trim, so "a, b" adds "a" and " b", and an empty string adds "".
		String[] hosts = group.getSettings().getConfig().getContactInfo().split(",");
		
		String host;
		for(int i=0;i<hosts.length;i++){
			
			host = hosts[i];
		    group.getSessionRegistry().add(hosts[i]);
		    
		    // A "*" entry is still added to the registry, and it also makes the group moderated.
		    if(host.equals("*")){
		    	
		    	group.setModerated(true);
		    }
		}	
				
		// finish is called once, after localhost and every listed host have been added.
		group.getSessionRegistry().finish();
	}
	
	@Override
	public final void createDesktopPackage(ChatGroup group) {
	}

	// Rethrows any throwable unchecked, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
