/*
 * Answers a contact-list request from a main-window session. It resolves the user and, if the nk
 * parameter is present, sets the nickname from it. It then replies with a copy of the request that
 * holds an FL element, with one group frame per folder and one contact frame per friend. After
 * sending, it reapplies any stored private-chat state, pushes a status update and logs command 1.
 */
package unnamed;

public final class ContactRefreshHandler extends BaseStatsReporter {

	public ContactRefreshHandler() {
		super(new MainWindowValidator());
	}

	@Override
	public final void handle(final ClientSession connection, final Object message) {

		Message xml = (Message) message;
		MainConnection localContext;
		
		// Returns null when the connection cannot be matched to a user, and the handler then sends
		// nothing.
		localContext = (MainConnection) this.getRouter().resolveUser(connection, xml);
		if (localContext == null){return;}
		ChatGroup chatRoom = localContext.getAccount().getServer();
		if (chatRoom == null){return;}
		String loginName = null;
		if (xml.getParam("nk") == null){
			// do nothing.
		}else{
			loginName = xml.getParam("nk").getContent().trim();
			// 修改此帐号的昵称，修改为备注名。
			localContext.getAccount().getStatus().setNickname(loginName);
		}
		
		// 为用户加载联系人列表
		localContext.getConnection().setSecure(true);
		
		// 输出 XML 联系人列表
		Message answer = xml.clone();
		Message fl = new Message("FL");
		FriendFolder[] groupsList = localContext.getAccount().getContacts().getFolders();
		for(int i = 0; i < groupsList.length; i++){
			FriendFolder cg = groupsList[i];
			Message pool = RosterSync.createGroupFrame(cg.getName());
			// 添加到好友
			Friend[] friends = cg.getFriends();
			for(int j = 0; j < friends.length; j++){
				Friend contact = friends[j];
				pool.addChild(RosterSync.buildContactFrame(localContext.getAccount().getServer(), localContext.getAccount(), localContext, contact));
			}
			fl.addChild(pool);
		}
		answer.addChild(fl);
		
		// Stats parameters are added after FL, so they go out in the same reply.
		this.fillStatsParams(localContext, answer);
		
		// 发送输出
		localContext.getConnection().getAttribute(answer, false);
		
		// 更新当前状态
		Message userState = localContext.getContext().getPrivateChat(localContext.getAccount().getName());
		// A stored state is applied only if one exists for this account name; otherwise the status
		// update below uses the account's current state.
		if (userState != null){
			localContext.applyState(userState);
		}
		
		StatusUpdateHandler.getInstance().updateStatus(localContext.getAccount(), localContext.getAccount().getState(), true);// 更新资料

		CommandLogger.logCommand(1, localContext);		
	}

}
