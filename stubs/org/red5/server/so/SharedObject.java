/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.so;

import java.util.HashMap;
import java.util.Map;

import org.red5.server.api.so.ISharedObject;

/**
 * A shared object held in memory. Red5 sends each begin/end update's changes to the subscribed
 * clients as one change set; the stand-in keeps the values only and synchronises no client.
 */
public class SharedObject implements ISharedObject {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public void beginUpdate() {
	}

	public void endUpdate() {
	}

	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	public synchronized boolean setAttribute(String name, Object value) {
		attributes.put(name, value);
		return true;
	}
}
