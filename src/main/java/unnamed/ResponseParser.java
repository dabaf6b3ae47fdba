/*
 * Contract for parsing a fetched body, with its URL and charset, into a UserState, and then
 * handling that state.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract interface ResponseParser {

    public UserState parseResponse(byte[] content, String requestUrl, String charsetName, UserState state) throws UnsupportedEncodingException;

    public void handleResponse(UserState state);
}
