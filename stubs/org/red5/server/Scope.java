/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server;

import java.util.HashMap;
import java.util.Map;

import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IContext;
import org.red5.server.api.IScope;
import org.red5.server.api.so.ISharedObject;
import org.red5.server.so.SharedObject;

/** An application scope: its name, context, handler (the application) and shared objects. */
public class Scope implements IScope {

	private final String name;

	private final Context context;

	private final ApplicationAdapter handler;

	private final Map<String, ISharedObject> sharedObjects = new HashMap<String, ISharedObject>();

	public Scope(String name, Context context, ApplicationAdapter handler) {
		this.name = name;
		this.context = context;
		this.handler = handler;
	}

	public IContext getContext() {
		return context;
	}

	public ApplicationAdapter getHandler() {
		return handler;
	}

	/** Starts the application; false when its appStart refuses. */
	public boolean start() {
		return handler.appStart(this);
	}

	public synchronized ISharedObject getSharedObject(String soName) {
		ISharedObject so = sharedObjects.get(soName);
		if (so == null) {
			so = new SharedObject();
			sharedObjects.put(soName, so);
		}
		return so;
	}
}
