/*
 * Handles a request to edit a user's profile and password. It picks the target user and applies
 * the request's profile fields through applyUserFields. It persists changes when a password is
 * given, or when the caller is a registered session of type 4. On success it sends an EUP message
 * to the target's contacts. The reply carries an "r" code: 0 for success, 1 for a taken nickname
 * or failed store update, and 2 for an invalid password. Sessions not yet finished go to
 * SessionActions instead.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class EditUserHandler extends AbstractCommandHandler {
	private static final EditUserHandler INSTANCE = new EditUserHandler(new MainWindowValidator());

	public static EditUserHandler getInstance() {
		return INSTANCE;
	}

	private EditUserHandler(final MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(final ClientSession session, final Object content) {
		final Message msg = (Message)content;
		final AbstractSession abstractSession = validator.resolveUser(session, msg);

		if(abstractSession == null) return;

		boolean success = true;

		if(abstractSession.isFinished()) {
			int returnCode = 0;
			final ChatGroup chatGroup = abstractSession.getContext();
			Message eupRequest = null;
			final UserAccount sessionRecord = new UserAccount();
			UserSession userInfo = null;
			UserProfile2 userProfile = null;

			// A registered caller may name another user in "un". A case-insensitive match on its
			// own name targets the caller itself, and any other name targets the online member of
			// that name, which may be null.
			if(abstractSession.getHandler().isRegistered() && msg.getParam("un") != null) {
				final String sourceUserName = msg.getParam("un").getContent().trim();

				if(abstractSession.getHandler().getName().equalsIgnoreCase(sourceUserName)) {
					userInfo = abstractSession.getHandler();
				}else {
					userInfo = abstractSession.getContext().getMember(sourceUserName);
				}
			}else {
				userInfo = abstractSession.getHandler();
			}

			if(userInfo != null) {
				sessionRecord.setUserName(userInfo.getName());
				userProfile = userInfo.getStatus();
			}else {
				sessionRecord.setUserName(msg.getParam("un").getContent().trim());
				userProfile = new UserProfile2();
				userProfile.setOwnerName(sessionRecord.getUserName());
			}

			returnCode = applyUserFields(msg, chatGroup, userProfile, abstractSession);

			if(returnCode == 0) {
				if(msg.getParam("npwd") != null) {
					final String pwd = msg.getParam("npwd").getContent();

					// An empty "npwd" changes nothing and leaves the code at 0 without a store
					// update.
					if(pwd.length() > 0) {
						// The new password is checked with the group's name rule, capped at the
						// group's maximum message length.
						if(!chatGroup.isValidName(pwd, chatGroup.getMaxMessageLength())) {
							returnCode = 2;
						}else {
							// Only the lower-case digest is stored, while the live session gets
							// the plain value through setDomain.
							sessionRecord.setPasswordHash(ServerBootstrap2.passwordHasher.digest(pwd).toLowerCase());

							if(chatGroup.getStoreRouter().updateUser(sessionRecord, userProfile)) {
								if(userInfo != null) {
									userInfo.setDomain(pwd);
								}
								returnCode = 0;
							}else {
								returnCode = 1;
							}
						}
					}
				}else if(abstractSession.getType() == 4 && abstractSession.getHandler().isRegistered()) {
					if(chatGroup.getStoreRouter().updateUser(sessionRecord, userProfile)) {
						returnCode = 0;
					}else {
						returnCode = 1;
					}
				}
			}

			if(returnCode == 0) {
				eupRequest = buildEupRequest(sessionRecord.getUserName(), userProfile);

				// The EUP update reaches the target's contacts only when a live session exists for
				// it.
				if(userInfo != null) {
					userInfo.writeContacts(eupRequest);
				}
			}

			success = returnCode == 0;

			final Message result = msg.clone();

			result.putParam("r", String.valueOf(returnCode));

			if(success) {
				// When the caller edited itself, the reply goes through its own handler's
				// populateXml. Otherwise the caller gets the result directly, and the target's
				// session, if any, also gets it.
				if(abstractSession.getHandler().equals(userInfo)) {
					abstractSession.getHandler().populateXml(result);
				}else {
					abstractSession.trySend(result);

					if(userInfo != null) {
						userInfo.populateXml(result);
					}
				}
			}else {
				abstractSession.trySend(result);
			}

			if(abstractSession.getHandler().isRegistered() && abstractSession.getType() == 4) {
				chatGroup.logEvent(new StringBuilder(String.valueOf(abstractSession.getHandler().getName())).append("[ip: ").append(abstractSession.getDescription()).append("] ").append("edit user ").append(sessionRecord.getUserName()).append("'s info").toString());
			}
		}else {
			SessionActions.processConnection(session);
		}
	}

	/**
	 * Copies each profile field whose parameter is present onto the profile, calling setCount(2)
	 * after each field it applies, and returns 0 or 1.
	 */
	public final static int applyUserFields(final Message msg, final ChatGroup chatGroup, final UserProfile2 userProfile, final AbstractSession abstractSession) {
		int returnCode = 0;

		if(msg.getParam("nk") != null) {
			final String nickname = msg.getParam("nk").getContent();

			// Name availability is checked only when the caller has a handler whose domain is
			// empty. A conflict returns 1 before any other field is applied.
			if((abstractSession.getHandler() != null && abstractSession.getHandler().isDomainEmpty()) && !chatGroup.isNameAvailable(nickname, abstractSession)) {
				returnCode = 1;
			}else {
				userProfile.setNickname(nickname);
				userProfile.setCount(2);
			}
		}

		if(returnCode == 0) {
			if(msg.getParam("eml") != null) {
				userProfile.setEmail(msg.getParam("eml").getContent());
				userProfile.setCount(2);
			}

			if(msg.getParam("lct") != null) {
				final String location = msg.getParam("lct").getContent();

				// Locations over 128 characters are skipped, and the old value stays.
				if(location.length() <= 128) {
					userProfile.setLocation(location);
					userProfile.setCount(2);
				}
			}

			if(msg.getParam("bt") != null) {
				// Unparsable numbers are ignored, and the field keeps its old value.
				try {
					userProfile.setBytesTransferred(Long.parseLong(msg.getParam("bt").getContent()));
					userProfile.setCount(2);
				}catch(Exception e) {
				}
			}

			if(msg.getParam("gd") != null) {
				try {
					userProfile.setGender(Integer.parseInt(msg.getParam("gd").getContent()));
					userProfile.setCount(2);
				}catch(Exception e) {
				}
			}

			if(msg.getParam("avt") != null) {
				userProfile.setAvatar(msg.getParam("avt").getContent());
				userProfile.setCount(2);
			}

			if(msg.getParam("psnmsg") != null) {
				userProfile.setPersonalMessage(msg.getParam("psnmsg").getContent());
				userProfile.setCount(2);
			}
		}

		return returnCode;
	}

	/**
	 * Builds an EUP message holding the user name in "un", followed by the fields that
	 * writeProfile writes.
	 */
	public static Message buildEupRequest(final String userName, final UserProfile2 userProfile) {
		final Message eupRequest = new Message("EUP");

		eupRequest.putParam("un", userName);
		userProfile.writeProfile(eupRequest, false);

		return eupRequest;
	}
}
