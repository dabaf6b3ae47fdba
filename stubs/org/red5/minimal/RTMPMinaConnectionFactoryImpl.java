/*
 * Stand-in for org.red5.minimal, the factories of a Red5 0.6 set up without Spring that this project is
 * written against; no Maven Central artifact serves them. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.minimal;

import org.apache.mina.core.session.IoSession;
import org.red5.server.api.IScope;
import org.red5.server.net.rtmp.RTMPMinaConnection;

/** Makes the connection of each RTMP session, belonging to the one scope. */
public class RTMPMinaConnectionFactoryImpl {

	private final PlaylistSubscriberStreamFactoryImpl streamFactory;

	private final IScope scope;

	public RTMPMinaConnectionFactoryImpl(PlaylistSubscriberStreamFactoryImpl streamFactory, IScope scope) {
		this.streamFactory = streamFactory;
		this.scope = scope;
	}

	public RTMPMinaConnection createConnection(IoSession session) {
		return new RTMPMinaConnection(session, scope);
	}
}
