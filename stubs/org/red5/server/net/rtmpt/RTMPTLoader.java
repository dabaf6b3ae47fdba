/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmpt;

import org.mortbay.jetty.Server;
import org.red5.server.api.IServer;

/** Joins the RTMPT handler to the Jetty server whose RTMPTServlet serves the tunnel. */
public class RTMPTLoader {

	private RTMPTHandler handler;

	private IServer server;

	private Server jettyServer;

	public void setRTMPTHandler(RTMPTHandler handler) {
		this.handler = handler;
	}

	public void setServer(IServer server) {
		this.server = server;
	}

	public void setJettyServer(Server jettyServer) {
		this.jettyServer = jettyServer;
	}

	public void init() {
		RTMPTServlet.setHandler(handler);
	}
}
