/*
 * Serves files kept per group under a base directory, as a FileDownloadHandler. The path is built
 * as base/g/fn from the trimmed query parameters g and fn. handleQuery allows the request from
 * server and group settings, and checkParameters requires a name that isSafeName accepts and a
 * canonical path that stays under the base.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * group file check handler
 *
 */
public final class GroupFileCheckHandler extends FileDownloadHandler {

	public GroupFileCheckHandler(String filePath) {
		super(filePath);
	}

	@Override
	protected final String resolvePath(QueryStringDecoder queryStringDecoder) {
		// Throws if g or fn is absent, since the parameter map has no list for that key.
		String groupName = queryStringDecoder.getParameters().get("g").get(0).toString().trim();
		String fileName = queryStringDecoder.getParameters().get("fn").get(0).toString().trim();
		StringBuffer key;
		(key = new StringBuffer()).append(filePath).append(AppConstants.FILE_SEPARATOR).append(groupName).append(
				AppConstants.FILE_SEPARATOR).append(fileName);
		return key.toString();
	}

	/**
	 * Allows the request only for an existing group whose policy is enabled
	 * and whose access key is empty.
	 */
	@Override
	protected final boolean handleQuery(QueryStringDecoder queryStringDecoder) {
		// The server config's isBanned must return true, or the request is refused before any
		// group lookup.
		if (!ServerBootstrap2.getServerStatus().getConfig().isBanned())
			return false;
		boolean workflow = true;
		String groupName = queryStringDecoder.getParameters().get("g").get(0).toString().trim();
		ChatGroup group;
		if ((group = ServerBootstrap2.getProtocolHandler().getGroup(groupName)) != null) {
			
			if (group.getPolicy().isEnabled()) {
				// A key made only of spaces counts as empty after trim.
				workflow = group.getPolicy().getAccessKey().trim().length() == 0;
			} else {
				workflow = false;
			}
		} else {
			workflow = false;
		}
		return workflow;
	}

	@Override
	protected final boolean checkParameters(QueryStringDecoder queryStringDecoder) {
		String fileName = queryStringDecoder.getParameters().get("fn").get(0).toString().trim();
		return isSafeName(fileName) && isInsideBase(resolvePath(queryStringDecoder));
	}

	/**
	 * Both paths are made canonical, so .. parts and symbolic links are resolved before the
	 * compare. Adding the separator stops a sibling such as files2/x from passing for base files;
	 * the base itself does not pass.
	 */
	private boolean isInsideBase(String path) {
		try {
			String base = new File(filePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
