package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * clientstat.xml: the XML twin of ClientStatScript, the group's client counts as attributes of
 * one clientstat element.
 */
public final class ClientStatHandler extends AbstractGroupHandler {

	private static final ClientStatHandler INSTANCE = new ClientStatHandler();

	public static ClientStatHandler getInstance() {
		return INSTANCE;
	}

	@Override
	protected final void processRequest(HttpConnection context, HttpResponse response, ChatGroup group) {
		try {
			Message stat = GroupStats.writeStats(new Message("clientstat"), group.getClientStats());
			HttpUtil.setContentTypeFromName(response, "clientstat.xml");
			// The body is the UTF-8 bytes of the XML text. The content type follows from the .xml
			// name.
			response.setContent(ChannelBuffers.wrappedBuffer(stat.toString().getBytes("UTF-8")));
			context.send(response, true);
		} catch (Exception ex) {
			// Any failure is rethrown unwrapped, including the checked
			// UnsupportedEncodingException.
			throw sneakyThrow(ex);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the exception leaves as it is. The return type only lets callers
		// write throw.
		throw (T) thrown;
	}
}
