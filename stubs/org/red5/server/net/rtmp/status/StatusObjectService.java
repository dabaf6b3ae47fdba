/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmp.status;

import java.util.HashMap;
import java.util.Map;

/** Makes the status objects sent in command replies, e.g. NetConnection.Connect.Success. */
public class StatusObjectService {

	public Map<String, Object> getStatusObject(String code) {
		// Red5 adds a description too.
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("level", code.endsWith("Success") ? "status" : "error");
		status.put("code", code);
		return status;
	}
}
