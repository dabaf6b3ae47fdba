/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.red5.server.api.IContext;
import org.red5.server.service.IServiceResolver;

/** The services of a scope by name, and the resolvers that find the service of a call. */
public class Context implements IContext {

	private final Map<String, Object> services = new HashMap<String, Object>();

	private final List<IServiceResolver> serviceResolvers = new ArrayList<IServiceResolver>();

	public void registerService(String name, Object service) {
		services.put(name, service);
	}

	public Object lookupService(String serviceName) {
		return services.get(serviceName);
	}

	public void addServiceResolver(IServiceResolver resolver) {
		serviceResolvers.add(resolver);
	}

	public List<IServiceResolver> getServiceResolvers() {
		return serviceResolvers;
	}
}
