package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Serves the super admin names as a script, e.g. var superadminlist=[{"name":"..."}];
 */
public final class SuperAdminListScript extends HttpResponder {

	@Override
	protected final void fillResponse(HttpConnection context, HttpResponse response) {
		try {
			final JSONArray a = new JSONArray();
			final Credential[] members = ServerBootstrap2.getSuperAdmins();
			for (int i=0;i<members.length;i++) {
				// An entry that throws is skipped, so one bad credential does not drop the whole
				// list.
				try {
					Credential super_admin = (Credential)members[i];
					JSONObject mem = new JSONObject();
					mem.accumulate("name", super_admin.getName());
					a.put(mem);
				} catch (Exception ex) {
					
				}
			}
			
			String data = "var superadminlist="+a.toString()+";";
			
			HttpUtil.setContentTypeFromName(response, "superadminlist.js");
			response.setContent(ChannelBuffers.wrappedBuffer(data.getBytes("UTF-8")));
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
