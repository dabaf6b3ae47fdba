/*
 * Writes one line to the session context's event log naming a session and one of the commands
 * connect, login, logout or disconnect.
 */
package unnamed;

public final class CommandLogger {

	private static String[] commandNames = new String[] { "connect", "login",
			"logout", "disconnect" };

	/**
	 * idx must be 0 to 3. Any exception, including an out-of-range index, silently drops the line.
	 * Without a handler the name is "Anonymous" and the passport part is left out.
	 */
	public static void logCommand(int idx, AbstractSession oSession) {
		try {
			String xName = (oSession.getHandler() == null) ? "Anonymous"
					: oSession.getHandler().getName();
			StringBuffer buf = new StringBuffer();
			buf.append(xName);

			if (oSession.getHandler() != null) {
				buf.append(" -- ").append(oSession.getHandler().getPassport());
			}

			buf.append(" -- ").append(oSession.getDescription());
			buf.append(" -- ").append(oSession.getDisplayName());
			buf.append(" -- ").append(commandNames[idx]);
			oSession.getContext().logEvent(buf.toString());
		} catch (Exception e) { // ignore
		}
	}

}
