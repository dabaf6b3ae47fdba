/*
 * Instance helpers for HTML escaping and unescaping, and for formatting a timestamp with a chat
 * group's date-time format.
 */
package com.alsara.jchat.metadata;

import java.util.Date;

import com.alsara.jchat.ServerBootstrap2;

import unnamed.ChatGroup;
import unnamed.HtmlUtil;

public class LogUtil {
	public String htmlEscape(String str) {
		return HtmlUtil.escape(str);
	}

	public String htmlUnescape(String str) {
		return HtmlUtil.unescape(str);
	}
	
	/**
	 * Returns "" when no group matches the code; otherwise formats the epoch-millisecond value
	 * with that group's formatter.
	 */
	public String getTimeStr(String groupCode, long dateTime) {
		String timeStr = "";
		ChatGroup group = ServerBootstrap2.getProtocolHandler().findGroup(groupCode);
		if (group != null) {
			Date dt = new Date(dateTime);
			timeStr = group.getDateFormatter().getDateTimeFormat().format(dt);
		}
		return timeStr;
	}
	
}
