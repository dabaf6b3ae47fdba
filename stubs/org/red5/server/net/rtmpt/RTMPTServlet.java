/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmpt;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The RTMPT session calls: POST /open gives a client id, /send and /idle answer with the polling
 * delay byte (1) and no data, /close ends the client (0). RTMP inside the tunnel is not served.
 */
public class RTMPTServlet extends HttpServlet {

	private static RTMPTHandler handler;

	private static final AtomicInteger nextClientId = new AtomicInteger(1);

	private static final Set<String> clients = ConcurrentHashMap.newKeySet();

	static void setHandler(RTMPTHandler rtmptHandler) {
		handler = rtmptHandler;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getServletPath();
		String info = request.getPathInfo() == null ? "" : request.getPathInfo();
		String client = info.length() > 1 ? info.substring(1).split("/")[0] : "";
		response.setContentType("application/x-fcs");
		if ("/open".equals(path)) {
			String id = String.valueOf(nextClientId.getAndIncrement());
			clients.add(id);
			response.getOutputStream().write((id + "\n").getBytes("US-ASCII"));
		} else if (!clients.contains(client)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else if ("/close".equals(path)) {
			clients.remove(client);
			response.getOutputStream().write(0);
		} else {
			response.getOutputStream().write(1);
		}
	}
}
