/*
 * Red5 application that admits a connection only when the domain of its SWF URL is allowed, then
 * sets bandwidth limits and defers to ApplicationAdapter. appConnect gets the domain from
 * getSwfDomain, which cuts the URL with the two substring helpers. It closes any connection
 * refused either here or by the superclass.
 */
package unnamed;

import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.IScope;
import org.red5.server.api.stream.IStreamCapableConnection;
import org.red5.server.api.stream.support.SimpleBandwidthConfigure;

public final class DomainCheckedApplication extends ApplicationAdapter {

	private IScope scope = null;
    /**
     * "*" admits every connection; any other value is a comma-separated list of domain fragments,
     * which the constructor trims only as a whole.
     */
    private String allowedDomains = "*";

    public DomainCheckedApplication(String domains){
    	this.allowedDomains = domains.trim();
    }

    public final boolean appStart(IScope appScope) {
        scope = appScope;
        return true;
    }

    protected final String substring(String str, String token) {
        String result = str;
        int index = -1;
        index = str.indexOf(token);
        if (index != -1) {
            result = result.substring(index + token.length());
        }

        return result;
    }

    /**
     * indexOf always searches from position 0, whatever startIdx is; when the token is absent the
     * string comes back unchanged.
     */
    protected final String substring(String str, int startIdx, String token) {
        String result = str;
        int index = -1;
        index = str.indexOf(token);
        if (index != -1) {
            result = result.substring(startIdx, index);
        }

        return result;
    }

    protected final String getSwfDomain(IConnection conn) {
        String swfUrl = "";
        String result = "localhost";
        try {
            if (conn.getConnectParams().get("swfUrl") != null) {
                swfUrl = (String) conn.getConnectParams().get("swfUrl");
                if (swfUrl.indexOf("http://") != -1) {
                    result = substring(swfUrl, "http://");
                    result = substring(result, 0, "/");
                    result = substring(result, 0, ":");
                    if (StringUtils.isNotEmpty(result) && StringUtils.isIpAddress(result)) {
                        result = "localhost";
                    }
                } else {

                    result = "localhost";
                }
            }
        }
        catch (Exception ex) {
            result = "localhost";
        }


        return result;
    }

    @Override
    public final boolean appConnect(IConnection conn, Object[] params) {
        boolean appAllowed = false;

        if (this.allowedDomains.equals("*")) {
            appAllowed = true;
        }
        else {
            String swfDomain = getSwfDomain(conn).toLowerCase();
            // A "localhost" result, which also covers IP addresses and non-http URLs, is admitted
            // without checking the list.
            if (!swfDomain.equalsIgnoreCase("localhost") &&
                !swfDomain.startsWith("file://") ) {
                String[] domains = allowedDomains.split(",");
                for (int i = 0; i < domains.length; i++) {
                    // Matching is a substring test on the lower-cased domain, so an entry
                    // "example.org" admits "chat.example.org"; entries keep any spaces left around
                    // the commas.
                    if (swfDomain.indexOf(domains[i].toLowerCase()) != -1) {
                        appAllowed = true;
                        break;
                    }
                }
            }
            else {
                appAllowed = true;
            }
        }

        if (appAllowed) {
            measureBandwidth(conn);
            if (conn instanceof IStreamCapableConnection) {
                IStreamCapableConnection streamConn = (IStreamCapableConnection) conn;
                SimpleBandwidthConfigure bwC = new SimpleBandwidthConfigure();
                // Burst and maximum burst are 8 * 1024 * 1024 = 8388608, and overall bandwidth is
                // 2 * 1024 * 1024 = 2097152, in the units SimpleBandwidthConfigure uses.
                bwC.setMaxBurst(8 * 1024 * 1024);
                bwC.setBurst(8 * 1024 * 1024);
                bwC.setOverallBandwidth(2 * 1024 * 1024);
                streamConn.setBandwidthConfigure(bwC);
            }
            // The superclass can still refuse, in which case the connection is closed below.
            appAllowed = super.appConnect(conn, params);
        }

        if (!appAllowed) {
            conn.close();
        }

        return appAllowed;
    }


    @Override
    public final void appDisconnect(IConnection conn) {
        conn.getScope();
        super.appDisconnect(conn);
    }



}
