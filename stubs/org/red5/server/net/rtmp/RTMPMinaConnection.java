/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmp;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.red5.server.api.IScope;
import org.red5.server.api.stream.IStreamCapableConnection;
import org.red5.server.api.stream.support.SimpleBandwidthConfigure;

/** A client's RTMP connection over a MINA session. */
public class RTMPMinaConnection implements IStreamCapableConnection {

	private final IoSession session;

	private final IScope scope;

	private Map connectParams = new HashMap();

	private boolean connected = false;

	private SimpleBandwidthConfigure bandwidthConfigure;

	public RTMPMinaConnection(IoSession session, IScope scope) {
		this.session = session;
		this.scope = scope;
	}

	public Map getConnectParams() {
		return connectParams;
	}

	void setConnectParams(Map connectParams) {
		this.connectParams = connectParams;
	}

	boolean isConnected() {
		return connected;
	}

	void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void close() {
		session.close(true);
	}

	public IScope getScope() {
		return scope;
	}

	public void setBandwidthConfigure(SimpleBandwidthConfigure config) {
		// Kept only; Red5 applies these limits to the connection's streams.
		this.bandwidthConfigure = config;
	}
}
