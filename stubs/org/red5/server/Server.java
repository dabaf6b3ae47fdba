/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server;

import org.red5.server.api.IServer;

/** The server the RTMP handlers belong to; the stand-in has one scope and keeps no global state. */
public class Server implements IServer {
}
