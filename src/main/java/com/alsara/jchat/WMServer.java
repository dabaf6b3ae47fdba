/*
 * Starts the chat server: an optional single argument sets the shared log level before the server
 * is built and started, and any throwable during setup or start is logged and ends the process
 * with status 1.
 */
package com.alsara.jchat;

import org.apache.log4j.Logger;

import unnamed.AppConstants;
import unnamed.ChatServer;
import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;

public class WMServer {

	private static final Logger log = Logger.getLogger(WMServer.class);

	private static ChatServer app;

	public static void main(String[] args) {
		try {
			// Only a single argument is examined; any other count or an unrecognised word leaves
			// AppConstants.logLevel as it was.
			if(args.length == 1){
				if(args[0].equals("debug")){
					AppConstants.logLevel = 0;
				}else if(args[0].equals("verbose")){
					AppConstants.logLevel = 1;
				}
			}
				
			app = new ChatServer();
			app.start2();
		} catch (Throwable ex) {
			// Written at once: the process exits right after, before a queued task would run.
			new DelayLoggerTask(new LogWrapper(log),
					"123 Web Messenger server caught exception: " + ex,
					2).run();
			System.exit(1);
		}

	}
}
