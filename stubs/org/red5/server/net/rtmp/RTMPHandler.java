/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.red5.server.Context;
import org.red5.server.Scope;
import org.red5.server.api.IServer;
import org.red5.server.api.Red5;
import org.red5.server.net.rtmp.status.StatusObjectService;
import org.red5.server.service.IServiceResolver;

/**
 * Serves the commands of a connection. "connect" hands the connect parameters to the scope's
 * application (appConnect decides); afterwards "service.method" calls are resolved through the
 * context's service resolvers and invoked with the connection as Red5's connection local.
 * Streams (publish, play) are not served.
 */
public class RTMPHandler {

	private IServer server;

	private StatusObjectService statusObjectService;

	public void setServer(IServer server) {
		this.server = server;
	}

	public void setStatusObjectService(StatusObjectService statusObjectService) {
		this.statusObjectService = statusObjectService;
	}

	/** Returns the reply to send, or null when the connection was refused and closed. */
	public List<Object> invoke(RTMPMinaConnection conn, List<Object> call) {
		String action = (String) call.get(0);
		Object transactionId = call.size() > 1 ? call.get(1) : null;
		Scope scope = (Scope) conn.getScope();
		List<Object> args = call.size() > 3 ? call.subList(3, call.size()) : new ArrayList<Object>();
		if ("connect".equals(action)) {
			conn.setConnectParams(call.size() > 2 && call.get(2) instanceof Map ? (Map) call.get(2) : new HashMap());
			if (!scope.getHandler().appConnect(conn, args.toArray())) {
				conn.close();
				return null;
			}
			conn.setConnected(true);
			return reply("_result", transactionId, statusObjectService.getStatusObject("NetConnection.Connect.Success"));
		}
		if (!conn.isConnected()) {
			conn.close();
			return null;
		}
		int dot = action.lastIndexOf('.');
		Object service = null;
		// A call named without a dot fails here; Red5 invokes such a method on the scope's
		// handler, the application.
		if (dot != -1) {
			for (IServiceResolver resolver : ((Context) scope.getContext()).getServiceResolvers()) {
				service = resolver.resolveService(scope, action.substring(0, dot));
				if (service != null) {
					break;
				}
			}
		}
		if (service != null) {
			// Methods match by name and argument count only, without the argument conversion Red5
			// does.
			for (Method method : service.getClass().getMethods()) {
				if (method.getName().equals(action.substring(dot + 1)) && method.getParameterTypes().length == args.size()) {
					Red5.setConnectionLocal(conn);
					try {
						return reply("_result", transactionId, method.invoke(service, args.toArray()));
					} catch (Exception e) {
						break;
					} finally {
						Red5.setConnectionLocal(null);
					}
				}
			}
		}
		return reply("_error", transactionId, statusObjectService.getStatusObject("NetConnection.Call.Failed"));
	}

	/** Tells the application that a connected client has gone. */
	public void connectionClosed(RTMPMinaConnection conn) {
		if (conn.isConnected()) {
			conn.setConnected(false);
			((Scope) conn.getScope()).getHandler().appDisconnect(conn);
		}
	}

	private static List<Object> reply(String name, Object transactionId, Object result) {
		return new ArrayList<Object>(Arrays.asList(name, transactionId, null, result));
	}
}
