/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmpt;

import org.red5.server.api.IServer;
import org.red5.server.net.rtmp.codec.RTMPMinaCodecFactory;
import org.red5.server.net.rtmp.status.StatusObjectService;

/** The handler of RTMP tunnelled over HTTP; the stand-in keeps its parts and tunnels no RTMP. */
public class RTMPTHandler {

	private RTMPMinaCodecFactory codecFactory;

	private IServer server;

	private StatusObjectService statusObjectService;

	public void setCodecFactory(RTMPMinaCodecFactory codecFactory) {
		this.codecFactory = codecFactory;
	}

	public void setServer(IServer server) {
		this.server = server;
	}

	public void setStatusObjectService(StatusObjectService statusObjectService) {
		this.statusObjectService = statusObjectService;
	}
}
