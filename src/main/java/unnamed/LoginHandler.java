/*
 * Finishes an asynchronous login reply. parseResponse lifts an admin's level 0 to 5, and
 * handleResponse first runs retryWithSuffix, which may restart the login under a suffixed name,
 * then completes the login for level 0 or 5 or echoes the request with the level as "result".
 * completeLogin reuses or creates the UserSession under a lock, applies member and per-address
 * limits to new users, copies request flags onto the user and registers the connection. It then
 * either runs the deferred update task or forwards the request to the next service.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginHandler extends AsyncAuthUrlParser {
  protected String userName;
  protected Message request;

  private boolean secure;
  private LoginRequestHandler loginService;
  private AtomicInteger loginCount = new AtomicInteger(0);

  public LoginHandler(LoginRequestHandler loginService, ChatGroup group, UserSession user, AbstractSession session, String userName, String name, boolean secure, Message request) {
    super(group, user, session, name);
    this.loginService = loginService;
    this.userName = userName;
    this.secure = secure;
    this.request = request;
  }

  @Override
  public final UserState parseResponse(byte[] data, String charset, String prefix, UserState state) throws UnsupportedEncodingException {
    UserState result = super.parseResponse(data, charset, prefix, state);

    if (result.getLevel() == 0) {

      boolean isAdmin = getServer().isAdminUser(userName);

      // admin users with a non-empty prefix get level 5
      if (isAdmin && this.prefix.length() > 0) {
        result.setLevel(5);
      }
    }

    return result;
  }

  @Override
  public final void handleResponse(UserState state) {
    if (retryWithSuffix(state)) {
      // For example, a level of 3 after the retry limit is sent back as result 3.
      if (state.getLevel() == 0 || state.getLevel() == 5) {
        completeLogin(state);

      } else {
        Message reply = request.clone();

        reply.putParam("result", String.valueOf(state.getLevel()));

        getContext().trySend(reply);
      }
    }
  }

  protected boolean isLoginAllowed() {
    // Login continues only while this connection is open and its session key is still in the
    // global connection registry, so a client that left during the lookup gets no reply.
    return getContext().getConnection().isOpen() && ServerBootstrap2.getConnectionRegistry().containsConnection(getContext().getSessionKey());
  }

  // retries the login under the name plus a random suffix; returns false when the login is not allowed or a retry was started
  protected boolean retryWithSuffix(UserState state) {

    if (isLoginAllowed()) {

      // A disabled state returns true with its level unchanged, so handleResponse acts on that
      // level directly.
      if (state.isEnabled()) {

        // Levels 0, 5, 1 and 2 all start a retry under a new name until the limit is reached.
        if (state.getLevel() == 0 || state.getLevel() == 5 || state.getLevel() == 1 || state.getLevel() == 2) {

          // give up after three attempts
          if (loginCount.incrementAndGet() >= 3) {
            // Level 3 is neither 0 nor 5, so handleResponse answers with result 3 instead of
            // logging in; of three calls, the first two start retries and the third stops.
            state.setLevel(3);

          } else {
            String oldName = userName;

            // The suffix is 0 to 9999: a nextLong of -123456789 gives -6789, abs 6789, so "bob"
            // becomes "bob6789"; a later retry appends to that name again.
            long suffix = Math.abs((new Random(System.currentTimeMillis())).nextLong() % 10000);

            userName = oldName + suffix;

            // retry the login with the new name
            if (userName.length() > 0) {
              // Passing this handler routes the reply back to the same object, so loginCount and
              // the new userName carry over to the next handleResponse.
              LoginRequestHandler.dispatch(getServer(), null, userName, prefix, secure, getContext(), true, this);

              return false;
            }
          }

        } else {

          // Level 4 becomes 0, so handleResponse completes the login for it.
          if (state.getLevel() == 4) {
            state.setLevel(0);
          }
        }

        return true;

      } else {
        return true;
      }
    }

    return false;
  }

  protected void completeLogin(UserState state) {
    Runnable future = null;

    UserSession enterUser = null;

    // Lookup and creation run while holding the object getOrCreateSession returns for this name
    // and prefix, so logins that get the same object cannot both create a session.
    synchronized (getServer().getOrCreateSession(userName, prefix)) {

      // an existing session for this user
      if ((enterUser = getServer().getMember(userName)) != null) {

        // A session without a domain is pushed out when this login carries a prefix: it is told it
        // logged in elsewhere and its group is processed before a new session replaces it.
        if (enterUser.isDomainEmpty() && prefix.length() > 0) {
          enterUser.populateXml(SessionActions.loggedInElsewhereCode);

          SessionActions.processGroup(enterUser);

          // a new session is created below
          enterUser = null;
        }
      }

      // new user
      if (enterUser == null) {

        // Connections of type 4 skip all three limit checks.
        if (getContext().getType() != 4) {
          int memberCount = getServer().getMemberCount();

          // The config's getRoomId value serves as the member limit here: 0 turns it off, and with
          // a value of 50 and 50 current members the login is refused.
          if (getServer().getSettings().getConfig().getRoomId() != 0 && memberCount >= getServer().getSettings().getConfig().getRoomId()) {
            getContext().setAction(SessionActions.connectionLimitCode);

            getServer().logEvent("Reject the connection -- reach the max license limit for this group -- " + getServer().getSettings().getConfig().getRoomId());

            // not allow the new intrude
            SessionActions.processConnection(getContext().getConnection());

            // Returning early skips the registration below, so the rejected connection joins
            // neither a user nor the registry.
            return;
          }

          // getTimeout serves as a second member limit; 0 or less turns it off.
          if (getServer().getTimeout() > 0 && memberCount >= getServer().getTimeout()) {
            getContext().setAction(SessionActions.connectionLimitCode);

            getServer().logEvent("Reject the connection -- reach the max connections for this group -- " + getServer().getTimeout());

            // not allow the new intrude
            SessionActions.processConnection(getContext().getConnection());

            return;
          }

          // the group's limit of users from one address; 0 or less disables it
          if (getServer().isOverConnectionLimit(getContext().getDescription())) {
            getContext().setAction(SessionActions.connectionLimitCode);

            getServer().logEvent("Reject the connection -- reach the max connections for this ip -- " + getContext().getDescription());

            // not allow the new intrude
            SessionActions.processConnection(getContext().getConnection());

            return;
          }
        }

        // The session stores the lower-cased name, while userName keeps its case for the callback.
        enterUser = new UserSession(getServer(), userName.toLowerCase(), prefix);

        if (state.getLevel() == 5) {
          enterUser.markRegistered(true);
          enterUser.setLastActiveTime(Long.MAX_VALUE);
        }

        final String nickname = state.getName();

        final LoginResultCallback callback = new LoginResultCallback(loginService, getContext().getContext(), enterUser, getContext(), userName, prefix, secure, request);

        // The task is only built here; it runs after the connection is registered below, outside
        // the lock.
        future = new DeferredUpdateTask(this, getServer(), enterUser, callback, nickname);
      }
    }

    // Runs for reused and new sessions alike, so the domain follows this login's prefix.
    enterUser.setDomain(prefix);

    // user state
    int loginState = 0;

    // extract user status
    if (request.getParam("st") != null) {
      try {
        // A non-numeric "st" falls back to 0, for example "abc" gives 0 while "2" gives 2.
        loginState = Integer.parseInt(request.getParam("st").getContent());

      } catch (Exception e) {
        loginState = 0;
      }
    }

    // whiteboard support
    boolean whiteboard = false;

    if (request.getParam("wbcm") != null) {
      whiteboard = request.getParam("wbcm").getContent().equalsIgnoreCase("1");
    }

    // ticket
    String pspt = "";

    if (request.getParam("pspt") != null) {
      pspt = request.getParam("pspt").getContent().trim();
    }

    // An empty or whitespace-only ticket is replaced by a random UUID, so the user never gets an
    // empty passport.
    if (pspt.length() == 0) {
      pspt = UUID.randomUUID().toString();
    }

    boolean rbt = false;

    if (request.getParam("rbt") != null) {
      rbt = request.getParam("rbt").getContent().equalsIgnoreCase("1");
    }

    enterUser.setState(loginState);

    enterUser.setWhiteboard(whiteboard);

    enterUser.setPassport(pspt);

    enterUser.setSecure(rbt);

    getContext().setPriority(System.currentTimeMillis());

    // The message handlers act only on finished sessions and send the others to processConnection.
    getContext().setFinished(true);

    getContext().setHandler(enterUser);

    // The cast requires the context to be a MainConnection; the same session key goes to the user
    // and to the group's registry.
    enterUser.addConnection(getContext().getSessionKey(), (MainConnection) getContext());

    getServer().getConnectionRegistry().addConnection(getContext().getSessionKey(), (MainConnection) getContext());

    // New users run the deferred task; a reused session forwards the request to the next service
    // instead.
    if (future != null) {
      future.run();
    } else {
      forwardToNext(getContext(), request);
    }
  }

  protected final void forwardToNext(AbstractSession session, Message message) {
    try {
      // A failure here is logged at level 2 and swallowed, so completeLogin does not throw from
      // forwarding.
      loginService.forward(session.getConnection(), message);

    } catch (Exception e) {
      LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Login service invoke next service error: " + e, 2));
    }
  }
}
