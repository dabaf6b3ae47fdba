package unnamed;

import org.red5.server.api.IScope;
import org.red5.server.service.IServiceResolver;

public final class ServiceResolver implements IServiceResolver {
	
    /**
     * A name with a dot is split at the first dot. Any service that is not a
     * PageUrlFilterApplication, and any lookup exception, gives null.
     */
    public final Object resolveService(IScope scope, String serviceName) {
    	String postfix = "";
        Object object = null;
        try {
            // the part after the first dot is passed to the service as its name
            int dotIndex = serviceName.indexOf('.');
            if (dotIndex != -1) {
                postfix = serviceName.substring(dotIndex + 1);
                serviceName = serviceName.substring(0, dotIndex);
            }
            object = scope.getContext().lookupService(serviceName);
            if (object instanceof PageUrlFilterApplication) {
                ((PageUrlFilterApplication) object).setName(postfix);
            } else {
            	object = null;			
            }
        } catch (Exception e) {
              return null;
        }
        if (object != null) {
            return object;
        }
        return null;
    }
}
