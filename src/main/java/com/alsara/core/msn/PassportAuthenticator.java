package com.alsara.core.msn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;

/**
 * The <code>PassportAuthenticator</code> class handles the .net passport authentication required for messenger.
 */
public class PassportAuthenticator {
    /**
     * Credentials are kept only to build the Authorization header when a login request is sent.
     */
    private static final Logger logger = Logger.getLogger(PassportAuthenticator.class);

	/**
	 * The username.
	 */
	private final String username;

	/**
	 * The password.
	 */
	private final String password;

	/**
	 * The extra data appended to the authorization header.
	 */
	private final String extra;

	/**
	 * Constructor.
	 */
	public PassportAuthenticator(String username, String password, String extra) {
		this.username = username;
		this.password = password;
		this.extra = extra;
	}

	/**
	 * Authenticates with the Passport Sever.
	 * <p>
	 * The operation first asks the nexus server for the login server, then sends the credentials to that login server, following redirects.
	 * </p>
	 * 
	 * @return The passport.net ticket.
	 * @throws MsnAuthException
	 *             If authentication failed.
	 */
	public final String authenticate() throws MsnAuthException {
		String authenticationToken = null;
		try {
			// The nexus request sends no credentials; it only supplies the PassportURLs header
			// naming the login server.
			HttpURLConnection connection = openConnection("https://nexus.passport.com/rdr/pprdr.asp", false);
			String passportURLs = connection.getHeaderField("PassportURLs");
			int start = passportURLs == null ? -1 : passportURLs.indexOf("DALogin=");
			if (start == -1) {
				throw new MsnAuthException(0, "Cannot find login server");
			}

			// Get the DALogin field.
			start += 8;
			int end = passportURLs.indexOf(',', start);
			String loginServer = passportURLs.substring(start, end == -1 ? passportURLs.length() : end);
			// DALogin is read from just after "DALogin=" up to the next comma or the end, so
			// "DALogin=login.example/x,Other=y" gives "login.example/x".
			connection = openConnection("https://" + loginServer, true);

			// repeat while the server redirects us
			boolean redirected = false;
			int redirects = 0;
			do {
				// Any status other than 200, 302 or 401 fails the authentication with that status as
				// the code.
				switch (connection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK: {
					String authInfo = connection.getHeaderField("Authentication-Info");
					// The ticket starts after "from-PP=" and its opening quote; a reply without the
					// header or the field reaches the else branch.
					int pos = authInfo == null ? -1 : authInfo.indexOf("from-PP=");
					if (pos != -1) {
						pos += 9;
						int pos2 = authInfo.indexOf(',', pos);
						if (pos2 == -1) {
							pos2 = authInfo.length();
						}
						// The ticket is the text up to the next comma or the end of the header,
						// with every single quote removed.
						authenticationToken = authInfo.substring(pos, pos2).replaceAll("'", "");
					} else {
						throw new MsnAuthException(0, "Cannot find authentication ticker");
					}
					redirected = false;
					break;
				}
				case HttpURLConnection.HTTP_MOVED_TEMP: {
					// Each redirect sends the credentials again to the new Location, so it is
					// followed only to an https Location and at most five times.
					String location = connection.getHeaderField("Location");
					if (location == null || !location.toLowerCase().startsWith("https://") || ++redirects > 5) {
						throw new MsnAuthException(HttpURLConnection.HTTP_MOVED_TEMP, "Redirect refused -- " + location);
					}
					connection = openConnection(location, true);
					redirected = true;
					break;
				}
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					throw new MsnAuthException(HttpURLConnection.HTTP_UNAUTHORIZED,
							"401 bad request, authentication failed -- " + username);
				default:
					throw new MsnAuthException(connection.getResponseCode(),
							connection.getResponseCode() + " reply, authentication failed -- " + username);
				}
			} while (redirected);
		} catch (UnknownHostException e) {
            // Both network failures map to code 0, as the exception contract requires.
            throw new MsnAuthException(0, e.getMessage());
        } catch (IOException e) {
            throw new MsnAuthException(0, e.getMessage());
        }

		return authenticationToken;
	}

	/**
	 * Opens an HTTP connection to the specified URL and supplies the passport addition.
	 * 
	 * @param location
	 *            The location to open.
	 * @param sendPassport
	 *            Whether to send the username and password - essentially the authentication attempt.
	 * @return The connection.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	private HttpURLConnection openConnection(String location, boolean sendPassport) throws IOException {
		URL url = new URL(location);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// supply paramters
		connection.setRequestMethod("GET");
		connection.setUseCaches(false);

		// passport authentication goes here, if enabled
		if (sendPassport) {
			// If encoding fails, the header is sent without the password and the extra data.
			StringBuffer passportBuffer = new StringBuffer();
			passportBuffer.append("Passport1.4 OrgVerb=GET,");
			passportBuffer.append("OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,");
			passportBuffer.append("sign-in=");
			try {
				passportBuffer.append(URLEncoder.encode(username, "UTF-8"));
				passportBuffer.append(",pwd=");
				passportBuffer.append(URLEncoder.encode(password, "UTF-8"));
				passportBuffer.append(',');
				passportBuffer.append(extra);
			} catch (UnsupportedEncodingException e) {
				LoggerExecutor.getInstance().execute(
                        new DelayLoggerTask(new LogWrapper(logger),
                                "Username or password are alphanums, should not get UnsupportedEncodingException",
                                2));
			}
			// Added only for login attempts, never for the nexus lookup.
			connection.addRequestProperty("Authorization", passportBuffer.toString());
		}
		// The connection description is logged before connect, so it is logged even when connect
		// fails.
		LoggerExecutor.getInstance().execute(
                new DelayLoggerTask(new LogWrapper(logger), connection.toString(), 3));
		// attempt to establish the connection
		connection.connect();

		return connection;
	}
}
