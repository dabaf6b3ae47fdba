/*
 * Grants client API access in two checks: accepts admits a connection only when the configured
 * user level is 3 and remote access control accepts it. checkApiPassword then compares the
 * request's apipwd query value with the configured API password.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class ApiPasswordFilter extends ClientApiPasswordAuthFilter {
  @Override
  protected final boolean accepts(HttpConnection ctx, ChatGroup group) {
    if(com.alsara.jchat.ServerBootstrap2.getServerStatus().getConfig().getUserLevel() == 3 && com.alsara.jchat.ServerBootstrap2.getRemoteAccessControl().accepts(ctx)) {
      return true;
    }
    return false;
  }

  @Override
  protected final boolean checkApiPassword(QueryStringDecoder query, ChatGroup group) {
    boolean isCorrectPasswd = true; // Set to true by default, false will be added if needed
    // An empty configured password turns the check off, so every request passes.
    if(com.alsara.jchat.ServerBootstrap2.getRemoteAccessControl().getApiPassword().length() > 0) {
      String apiPwd = "";
      try {
        // A missing parameter leaves apiPwd empty, which never equals a non-empty password. Only
        // the first value is used, after trimming.
        if(query.getParameters().get("apipwd") != null) {
          apiPwd = ((String)((List)query.getParameters().get("apipwd")).get(0)).toString().trim();
        }
        isCorrectPasswd = com.alsara.jchat.ServerBootstrap2.getRemoteAccessControl().getApiPassword().equals(apiPwd);
      } catch(Exception e) {
        isCorrectPasswd = false;
      }
    }
    return isCorrectPasswd;
  }
}
