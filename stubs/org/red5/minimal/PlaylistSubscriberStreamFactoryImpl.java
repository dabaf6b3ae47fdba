/*
 * Stand-in for org.red5.minimal, the factories of a Red5 0.6 set up without Spring that this project is
 * written against; no Maven Central artifact serves them. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.minimal;

import org.red5.server.api.IScope;

/** Makes the play streams of a scope's connections; the stand-in serves no streams. */
public class PlaylistSubscriberStreamFactoryImpl {

	private final IScope scope;

	public PlaylistSubscriberStreamFactoryImpl(IScope scope) {
		this.scope = scope;
	}
}
