package com.alsara.core.msn;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import msnstandin.MsnStandIn;

/**
 * Example: two accounts log in to the MSN stand-in (stubs/msnstandin, on 127.0.0.1:1863 and :443, so run
 * as root), see each other's presence, exchange a message both ways and log out.
 */
public final class MsnExample {
	private static final String ALICE = "alice@hotmail.com", BOB = "bob@hotmail.com";

	/** Prints what one account hears and keeps it for the steps below to wait on. */
	private static final class Listener extends MsnListenerAdapter {
		private final String who;
		private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

		Listener(String who) {
			this.who = who;
		}

		private void hear(String event) {
			System.out.println("[" + who + "] " + event);
			heard.add(event);
		}

		void await(String event) throws InterruptedException {
			// Events other than the one awaited are thrown away, so awaits must come in the order
			// the events happen. Each poll waits up to 10 s, and only an empty poll fails.
			for (String e; !event.equals(e = heard.poll(10, TimeUnit.SECONDS));) {
				if (e == null) {
					throw new IllegalStateException(who + " never heard: " + event);
				}
			}
		}

		@Override
		public void onLoginSucceed(String passportId) {
			hear("logged in as " + passportId);
		}

		@Override
		public void onContactOnline(MsnContact contact) {
			hear(contact.getPassportID() + " is online");
		}

		@Override
		public void onContactAlreadyOnline(MsnContact contact) {
			// Uses the same text as onContactOnline, so an await matches whether the contact came
			// online before or after the login.
			hear(contact.getPassportID() + " is online");
		}

		@Override
		public void onContactOffline(String passportId) {
			hear(passportId + " went offline");
		}

		@Override
		public void onInstantMessage(SwitchboardServer sw, MsnContact contact, InstantMessage im) {
			hear("message from " + contact.getPassportID() + " (" + im.getHeader("Content-Type") + ")");
		}

		@Override
		public void onDisconnected() {
			hear("logged out");
		}
	}

	public static void main(String[] args) throws Exception {
		MsnStandIn standIn = MsnStandIn.start();
		standIn.addAccount(ALICE, "alice-pw", "Alice");
		standIn.addAccount(BOB, "bob-pw", "Bob");
		// The contacts are added both ways so that each account sees the other's presence.
		standIn.addContact(ALICE, BOB);
		standIn.addContact(BOB, ALICE);

		MsnMessenger alice = new MsnMessenger(ALICE, "alice-pw");
		Listener aliceHears = new Listener("alice");
		alice.addObserver(aliceHears);
		MsnMessenger bob = new MsnMessenger(BOB, "bob-pw");
		Listener bobHears = new Listener("bob");
		bob.addObserver(bobHears);

		alice.login();
		// Alice is fully logged in before Bob starts, so Alice hears Bob come online and Bob finds
		// Alice already online.
		aliceHears.await("logged in as " + ALICE);
		bob.login();
		aliceHears.await(BOB + " is online");
		bobHears.await(ALICE + " is online");

		System.out.println("alice -> bob: Hi Bob");
		alice.sendInstantMessage(BOB, Arrays.asList("Hi Bob"));
		// The awaited text includes the Content-Type header, so a message with any other type
		// fails the wait.
		bobHears.await("message from " + ALICE + " (text/plain; charset=UTF-8)");
		System.out.println("bob -> alice: Hi Alice");
		bob.sendInstantMessage(ALICE, Arrays.asList("Hi Alice"));
		aliceHears.await("message from " + BOB + " (text/plain; charset=UTF-8)");

		alice.logout();
		bobHears.await(ALICE + " went offline");
		bob.logout();
		bobHears.await("logged out");
		standIn.stop();
		// Ends the JVM even if threads are still running.
		System.exit(0);
	}
}
