/*
 * GroupLog for a message between two users, adding the sender and recipient details that
 * AlsaraHtmlLayout renders.
 */
package com.alsara.jchat.metadata;

public interface MessageLog extends GroupLog {
	
	public String getFromUserName();
	
	public String getFromUserNickName();

	public String getFromUserIp();
	
	public int getFromUserLevel();
	
	public String getToUserName();
	
	public String getToUserNickName();

	public String getToUserIp();
	
	public int getToUserLevel();
	
}
