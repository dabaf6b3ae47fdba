/*
 * Maps lowercased client ids to CaseInsensitiveCache instances that hold messages by session id.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ClientMessageCache {
	private ConcurrentHashMap sessions = new ConcurrentHashMap();

	public final CaseInsensitiveCache getSession(final String id) {
		return (CaseInsensitiveCache)sessions.get(id.toLowerCase());
	}

	public final void addToSession(final String clientId, final String sessionId, final Message message) {
		// putIfAbsent returns null when the new cache was stored, so the stored cache is read back
		// before use.
		CaseInsensitiveCache ss = (CaseInsensitiveCache)sessions.putIfAbsent(clientId.toLowerCase(), new CaseInsensitiveCache());
		
		if (ss == null) {
			ss = (CaseInsensitiveCache)sessions.get(clientId.toLowerCase());
		}

		ss.put(sessionId, message);
	}
}
