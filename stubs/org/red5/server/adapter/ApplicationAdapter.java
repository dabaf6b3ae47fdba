/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.adapter;

import org.red5.server.Scope;
import org.red5.server.api.IConnection;
import org.red5.server.api.IScope;
import org.red5.server.api.so.ISharedObject;

/**
 * Base of an application: the scope calls appStart when it starts, appConnect for each client's
 * connect (false refuses it) and appDisconnect when the client leaves.
 */
public class ApplicationAdapter {

	public boolean appStart(IScope app) {
		return true;
	}

	public boolean appConnect(IConnection conn, Object[] params) {
		return true;
	}

	public void appDisconnect(IConnection conn) {
	}

	/** Red5 measures the client's bandwidth here; the stand-in measures nothing. */
	public void measureBandwidth(IConnection conn) {
	}

	/** The scope's shared object of that name, held in memory and made on first use. */
	public ISharedObject getSharedObject(IScope scope, String name) {
		// Red5 instead gives null until createSharedObject has made it.
		return ((Scope) scope).getSharedObject(name);
	}
}
