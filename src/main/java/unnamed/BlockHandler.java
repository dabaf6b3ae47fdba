/*
 * Handles an HTTP request that blocks or unblocks one account for a member of a chat group. It
 * finds the group named in the query and answers not-found if there is none. It then requires both
 * the API password check and the accepts check before touching any block list. Action 0 blocks,
 * and any other action unblocks. On success it builds a BLK message, notifies the main window
 * through MainWindowBlockHandler and answers BUFFER_ZERO; when no entry comes back it answers
 * BUFFER_ONE.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * http请求指令，设置、取消拉黑一个帐号
 */
public final class BlockHandler extends ClientApiPasswordAuthFilter {
	
	private static final BlockHandler INSTANCE = new BlockHandler();
    
    public static BlockHandler getInstance() {
    	return INSTANCE;
    }
    
	
	@Override
	public final void handle(final ClientSession connection, final Object message) {
		HttpConnection context = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		// get parameters
		QueryStringDecoder decoder = HttpUtil.decodeQuery(request);
		// The response starts as 200 OK, and on the success and failure paths below only the body
		// buffer differs.
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		ChatGroup chatRoom = ServerBootstrap2.getProtocolHandler().getGroup(this.getGroupParam(decoder));
		if (chatRoom == null){
			this.sendNotFound(context, response);
			return;
		}
		if (this.checkApiPassword(decoder, chatRoom) && this.accepts(context, chatRoom)){			
			String userName = "";
			// Names are trimmed and lower-cased, so lookups ignore case and surrounding spaces; a
			// missing parameter leaves an empty string.
			if (decoder.getParameters().get("username") != null){
				userName = decoder.getParameters().get("username").get(0).toString().trim().toLowerCase();
			}
			String friendName = "";
			if (decoder.getParameters().get("friendusername") != null){
				friendName = decoder.getParameters().get("friendusername").get(0).toString().trim().toLowerCase();
			}
			int action = 0;
			if (decoder.getParameters().get("action") != null){
				// A missing action defaults to 0 (block), while a non-numeric value makes parseInt
				// throw NumberFormatException, which is not caught here.
				action = Integer.parseInt(decoder.getParameters().get("action").get(0).toString());
			}
			// If no member matches, friend stays null and the request ends with BUFFER_ONE.
			UserSession member = chatRoom.findMember(userName);
			BanListEntry friend = null;
			if (member!=null){
				if (action==0){
					boolean isStranger = false;
					// The target is treated as a stranger when the member's domain is empty, when
					// the target is not among the contacts, or when it is a temporary contact in
					// group index 1.
					if (member.isDomainEmpty()){
						// 域名登陆，不考虑好友是否存在
						isStranger = true;
					}else{
						Friend friendContact = RosterSync.findContact(member.getContacts(), friendName, 0);
						// The target also counts as a stranger when it is a TemporaryFriend contact
						// in group index 1.
						if ((friendContact == null) || ((friendContact instanceof TemporaryFriend) && (friendContact.getGroupIndex() == 1))){
							isStranger = true;
						}
					}
					friend = ServerBootstrap2.getBlockListOperations().block(member.getBlockList(), friendName, isStranger);
				}else{
					friend = ServerBootstrap2.getBlockListOperations().unblock(member.getBlockList(), friendName, true);
				}
			}
			if (friend!=null){
				// 修改成功
				friend.setStatus(0);
				Message blk = new Message("BLK");
				blk.putParam("fn", friendName);
				blk.putParam("act", String.valueOf(action));
				blk.putParam("toulv", String.valueOf(ServerBootstrap2.getProtocolHandler().getStatusCode()));
				blk.putParam("r", String.valueOf(0));
				member.populateXml(blk);

				MainWindowBlockHandler.notifyBlock(action, chatRoom, member, friendName, ServerBootstrap2.getProtocolHandler().getStatusCode());
				// 成功
				this.sendHtml(context, response, BUFFER_ZERO.duplicate());
			}else{
				// 没有此用户或者更新好友状态失败
				this.sendHtml(context, response, BUFFER_ONE.duplicate());
			}
		}else{
			this.sendForbidden(context, response);
		}
	}

}
