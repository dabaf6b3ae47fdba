package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONObject;

/**
 * Serves the group's client counters as a script, e.g. var clientstat={"ln":12,"apn":0,...};
 */
public final class ClientStatScript extends AbstractGroupHandler {	
	
	private static final ClientStatScript INSTANCE = new ClientStatScript();
	
	public static ClientStatScript getInstance() {
		return INSTANCE;
	}

	@Override
	protected final void processRequest(HttpConnection context, HttpResponse response, ChatGroup group) {
		try {
			// Each key is accumulated once on a fresh object, so it holds a single value rather
			// than an array.
			final JSONObject stat = new JSONObject();
			stat.accumulate("ln", group.getClientStats().getRequestCount());
			stat.accumulate("apn", group.getClientStats().getErrorCount());
			stat.accumulate("exefln", group.getClientStats().getSessionCount());
			stat.accumulate("wfln", group.getClientStats().getByteCount());
			stat.accumulate("fbswcbn", group.getClientStats().getRetryCount());
			stat.accumulate("wivtn", group.getClientStats().getTimeoutCount());
			stat.accumulate("cwdn", group.getClientStats().getPeakCount());
			
			String client_stat = "var clientstat="+stat.toString()+";";
			HttpUtil.setContentTypeFromName(response, "clientstat.js");
			response.setContent(ChannelBuffers.wrappedBuffer(client_stat.getBytes("UTF-8")));
			context.send(response, true);
		} catch (Exception ex) {
			// Checked exceptions, such as from getBytes, reach the caller unchecked.
			throw sneakyThrow(ex);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
