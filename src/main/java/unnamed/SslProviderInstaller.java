/*
 * The constructor registers a new com.sun SSL Provider with Security and ignores all of its
 * arguments.
 */
package unnamed;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;

public final class SslProviderInstaller {
   public SslProviderInstaller(String host, int port, String user, String password, boolean secure, boolean debug) {
      Security.addProvider(new Provider());
   }
}
