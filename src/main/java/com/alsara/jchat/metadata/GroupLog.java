/*
 * Read-only view of one logged group event; AlsaraPatternLayout formats its time with
 * getGroupDateTime.
 */
package com.alsara.jchat.metadata;

import unnamed.DateFormatter;

public interface GroupLog {

	public String getGroupId();
	
	public String getGroupName();
	
	public long getDateTime();
	
	public String getMessage();
	
	public DateFormatter getGroupDateTime();
}
