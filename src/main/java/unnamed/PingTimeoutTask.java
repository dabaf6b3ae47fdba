/*
 * A periodic task, given 60000L by its constructor, that closes idle sessions and refreshes every
 * chat group. Each run first times out chat-window sessions and then main-window connections.
 * Then, for each group, it synchronizes member sessions and flushes valid members' rooms and
 * contacts. When integrated live update is on, it also reloads friend lists, and it cleans caches,
 * expired bans and statistics. tickCount counts runs, so that connection counts are synced on
 * every fifth run.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class PingTimeoutTask extends Task {

	private int tickCount = 0;

	public PingTimeoutTask() {
		super("DefaultTask", 60000L);
	}

	@Override
	public final void execute() {
		// tickCount cycles 1, 2, 3, 4, 0; the 0 set here is what triggers the sync at the end of
		// this same run.
		if (++tickCount == 5){
			// 每五次，同步一次连接数
			tickCount = 0;
		}
		// 如果客户端超时没有任何请求(ping/输入...)，退出连接
		long t = System.currentTimeMillis();
		// Chat-window sessions are checked first, then main-window connections.
		checkTimeouts(t, ServerBootstrap2.getChatWindowRegistry().getSessions());
		checkTimeouts(t, ServerBootstrap2.getConnectionRegistry().getSessions());
		
		// 对于所有的系统目录
		ChatGroup[] atChatRooms = ServerBootstrap2.getProtocolHandler().getGroups();
		for(int i = 0; i < atChatRooms.length; i++){
			// 刷新连接
			ChatGroup chatRoom = atChatRooms[i];
			refreshConnections(chatRoom);
			// 修改过资料的联系人，立刻进行更新
			UserSession[] ops = chatRoom.getMembers();
			for(int k = 0; k < ops.length; k++){
				UserSession co = ops[k];
				if (co.isValid()){
					co.flushChatRoom();
					co.flushContacts();
					co.saveRoomState();
				}
			}
			// 重发“上下线须知”
			if (chatRoom.getIntegratedUserData().isEnabled() && chatRoom.getIntegratedUserData().isLiveUpdate()){
				ops = chatRoom.getMembers();
				for(int k = 0; k < ops.length; k++){
					UserSession user = ops[k];
					if (user.isValid()){
						// 给在线用户重发“上下线须知”
						chatRoom.getStoreRouter().loadFriendList(user.getName(), new RosterSyncTask(chatRoom, user, null, ""));
					}
				}
			}
			
			// 如果当前目录有待发邮件，发送
			chatRoom.getCacheCleaner().cleanup();
			BlacklistOperations.removeExpired(chatRoom.getBanList());
			// 统计当前系统目录的信息
			GroupStats.refreshStats(chatRoom);
			// 刷新系统管理员管理・系统信息
			GroupStats.registerGroup(chatRoom);
		}
		
		if (tickCount == 0){
			// 每五次，同步一次连接数
			ChatGroup[] sysAtChatRooms = ServerBootstrap2.getProtocolHandler().getGroups();
			for(int i = 0; i < sysAtChatRooms.length; i++){
				ChatGroup chatRoom = sysAtChatRooms[i];
				GroupManager.syncConnections(chatRoom);
			}
		}
	}
	
	/**
	 * Skips null slots and pending-request contexts whose connection is still open. The limit is
	 * the context's flood count in seconds when positive, or else the global user timeout; a flood
	 * count of 30, for example, expires a session idle for more than 30000 ms. Errors while
	 * building the log text are swallowed, so the connection is still processed.
	 */
	private static void checkTimeouts(final long currentTime, final AbstractSession[] contexts) {
		for (int i = 0; i < contexts.length; i++){
			AbstractSession context = contexts[i];
			if (context == null) {
				continue;
			}
			if (context instanceof PendingRequestContext) {
				if (context.getConnection().isConnected()) {
					continue;
				}
			}
			long lTimeout = ServerBootstrap2.userTimeoutSeconds;
			try {
				if (context.getContext().getFloodCount() > 0) {
					lTimeout = context.getContext().getFloodCount();
				}
			} catch (Exception e) {
				lTimeout = ServerBootstrap2.userTimeoutSeconds;
			}
			long lastUsedTime = context.getLastActive();
			boolean isTimeout = (currentTime - lastUsedTime) > (lTimeout * 1000L);
			if (isTimeout) {
				try {
					String n = "Anonymous";
					if (context.getHandler() != null) {
						n = context.getHandler().getName();
					}
					StringBuffer sb = new StringBuffer();
					sb.append(n);
					sb.append(" -- ");
					if (context.getHandler() != null) {
						sb.append(context.getHandler().getPassport());
					}
					sb.append(" -- ").append(context.getDescription());
					sb.append(" -- ").append(context.getDisplayName());
					sb.append(" -- ").append("ping time out, kill the connection");
					if (context.getContext() != null) {
						context.getContext().logEvent(sb.toString());
					}
					// 记录错误到日志
					if (AppConstants.logLevel != 3){
						LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), sb.toString(), 3));
					}
				} catch (Exception e) {
					;
				}
				SessionActions.processConnection(context.getConnection(), true);
			}
		}
	}

	private static void refreshConnections(final ChatGroup chatRoom) {
		UserSession[] memberDocuments = chatRoom.getMembers();
		for(int i = 0; i < memberDocuments.length; i++){
			// Each member is synchronized on its own, so an exception from one does not stop the
			// rest.
			try{
				memberDocuments[i].synchronizeSession();
			}catch(Exception ex){
				;
			}
		}
	}
}
