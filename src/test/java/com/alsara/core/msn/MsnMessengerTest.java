package com.alsara.core.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import msnstandin.MsnStandIn;

/**
 * The library's jobs against the MSN stand-in (stubs/msnstandin), which listens on 127.0.0.1:1863 and :443
 * and points this JVM's lookups of the MSN host names at 127.0.0.1.
 */
public class MsnMessengerTest {
	private static MsnStandIn standIn;
	/**
	 * Every messenger that goes through login is logged out after each test.
	 */
	private final List<MsnMessenger> messengers = new ArrayList<MsnMessenger>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = MsnStandIn.start();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		standIn.stop();
	}

	@After
	public void logOutAll() {
		for (MsnMessenger m : messengers) {
			m.logout();
		}
	}

	@Test
	public void loginAndWrongPasswordRefused() throws Exception {
		String ann = account("ann");
		login(new MsnMessenger(ann, "pw"), new Events());

		Events refused = new Events();
		MsnMessenger wrong = new MsnMessenger(ann, "not-pw");
		wrong.addObserver(refused);
		wrong.login();
		// The wrong password is reported through onLoginFailed with code 401.
		refused.await("failed 401");
	}

	@Test
	public void loginServerErrorOrNoTicketRefused() throws Exception {
		String pam = account("pam");
		Events refused = new Events();
		try {
			// A 500 is reported as code 500. A 200 whose answer is "da-status=failed" carries no
			// ticket and is reported as code 0.
			for (int status : new int[] { 500, 200 }) {
				standIn.answerLogins(status, "Passport1.4 da-status=failed");
				MsnMessenger m = new MsnMessenger(pam, "pw");
				m.addObserver(refused);
				m.login();
				refused.await("failed " + (status == 200 ? 0 : status));
			}
		} finally {
			// Restores normal login answers even when the loop fails, so later tests are not
			// refused.
			standIn.answerLogins(0, null);
		}
	}

	@Test
	public void challengeAnswerIsAlways32HexDigits() {
		for (int i = 0; i < 100; i++) {
			// Inputs "0" to "99" must each give exactly 32 lowercase hex digits.
			assertTrue(DigestCalculator.computeDigest(Integer.toString(i)).matches("[0-9a-f]{32}"));
		}
	}

	@Test
	public void bareCommandAndTypingNoticeRead() throws Exception {
		// A command with no arguments parses to zero arguments.
		assertEquals(0, IncomingCommand.parse("QNG").getArgumentCount());
		InstantMessage typing = new InstantMessage(), resent = new InstantMessage();
		typing.parseHeaders("MIME-Version: 1.0\r\nContent-Type: text/x-msmsgscontrol\r\nTypingUser: a@b.c\r\n\r\n\r\n");
		// The typing notice is rebuilt from its own bytes, and its message type must still be 1.
		resent.parseHeaders(new String(typing.toBytes(), "UTF-8"));
		assertEquals(1, resent.getMessageType());
	}

	@Test
	public void contactListWithGroups() throws Exception {
		String cal = account("cal"), dan = account("dan"), eve = account("eve");
		UUID friends = standIn.addGroup(cal, "Friends"), work = standIn.addGroup(cal, "Work");
		standIn.addContact(cal, dan, friends);
		standIn.addContact(cal, eve, work);

		Events ev = new Events();
		MsnMessenger m = login(new MsnMessenger(cal, "pw"), ev);
		ev.await("group " + friends);
		ev.await("group " + work);
		ev.await("list " + dan);
		ev.await("list " + eve);
		// The contacts are keyed by passport id, and only dan and eve are on cal's list.
		assertEquals(new HashSet<String>(Arrays.asList(dan, eve)), m.getContacts().keySet());
		assertEquals(2, m.getNumberOfContacts());
	}

	@Test
	public void addAndRemoveContact() throws Exception {
		String fay = account("fay"), gus = account("gus");
		MsnMessenger m = online(new MsnMessenger(fay, "pw"), new Events());
		Events gusEvents = new Events();
		login(new MsnMessenger(gus, "pw"), gusEvents);

		m.requestAddContact(gus);
		gusEvents.await("addedme " + fay);
		// The contact list is updated on another thread, so the test polls it instead of asserting
		// once.
		waitFor(() -> m.getContacts().containsKey(gus));

		m.requestRemoveContact(gus);
		gusEvents.await("removedme " + fay);
	}

	@Test
	public void presenceChangeSeenByTheOther() throws Exception {
		String hal = account("hal"), ivy = account("ivy");
		friends(hal, ivy);
		Events ivyEvents = new Events();
		MsnMessenger ivyM = online(new MsnMessenger(ivy, "pw"), ivyEvents);

		MsnMessenger halM = new MsnMessenger(hal, "pw");
		halM.setPersonalMessage("at lunch");
		Events halEvents = new Events();
		online(halM, halEvents);
		ivyEvents.await("online " + hal);
		halEvents.await("already " + ivy);
		// The personal message set before going online must reach ivy's copy of hal.
		waitFor(() -> "at lunch".equals(ivyM.getContact(hal).getPersonalMessage()));
	}

	@Test
	public void messageToContactWithNoSessionDelivered() throws Exception {
		String jay = account("jay"), kim = account("kim");
		friends(jay, kim);
		MsnMessenger jayM = online(new MsnMessenger(jay, "pw"), new Events());
		Events kimEvents = new Events();
		online(new MsnMessenger(kim, "pw"), kimEvents);
		// Jay waits until kim shows online. No session with kim exists yet, so the send has to
		// open one.
		waitFor(() -> jayM.getOnlineContacts().containsKey(kim));

		jayM.sendInstantMessage(kim, Arrays.asList("hello kim"));
		kimEvents.await("im " + jay + " text/plain; charset=UTF-8");
	}

	@Test
	public void typingNoticeAndUnformattedText() throws Exception {
		String lee = account("lee"), max = account("max");
		Events leeEvents = new Events();
		online(new MsnMessenger(lee, "pw"), leeEvents);

		// max is a bare client on the wire: the library itself sends no typing notices
		Wire ns = wireLogin(max);
		Wire sb = wireCall(ns, 3, max, lee);
		String typing = "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgscontrol\r\nTypingUser: " + max + "\r\n\r\n\r\n";
		// The length in the MSG line counts the payload in characters. The payload is ASCII only,
		// so this equals its byte count.
		send(sb.socket, "MSG 3 U " + typing.length() + "\r\n" + typing);
		leeEvents.await("typing " + max);
		String text = "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nno format header";
		send(sb.socket, "MSG 4 N " + text.length() + "\r\n" + text);
		leeEvents.await("im " + max + " text/plain; charset=UTF-8");
		sb.socket.close();
		ns.socket.close();
	}

	@Test
	public void contactInSeveralSessionsReachedThroughTheNewest() throws Exception {
		String pia = account("pia"), rex = account("rex");
		Events piaEvents = new Events();
		MsnMessenger piaM = online(new MsnMessenger(pia, "pw"), piaEvents);

		// rex, on the wire, calls pia into three sessions, each still open when the next starts
		Wire ns = wireLogin(rex);
		Wire[] sb = new Wire[3];
		for (int i = 0; i < sb.length; i++) {
			sb[i] = wireCall(ns, 3 + i, rex, pia);
			piaEvents.await("joined " + rex);
		}
		// rex leaves the first and pia stops the second: pia still reaches rex through the third
		sb[0].socket.close();
		piaEvents.await("left " + rex);
		// Index 1 is the second session pia was joined into, since onContactJoinedSession records
		// sessions in join order.
		piaEvents.sessions.get(1).tearDown();
		piaM.sendInstantMessage(rex, Arrays.asList("hello rex"));
		// The message must arrive on the third session, the only one still open on both sides.
		expect(sb[2].in, "MSG " + pia);
		ns.socket.close();
	}

	@Test
	public void logOut() throws Exception {
		String nat = account("nat"), oli = account("oli");
		friends(nat, oli);
		Events natEvents = new Events(), oliEvents = new Events();
		MsnMessenger natM = online(new MsnMessenger(nat, "pw"), natEvents);
		MsnMessenger oliM = online(new MsnMessenger(oli, "pw"), oliEvents);
		waitFor(() -> oliM.getOnlineContacts().containsKey(nat));

		Thread session = natM.login();
		natM.logout();
		natEvents.await("disconnected");
		oliEvents.await("offline " + nat);
		// The thread returned by login must have ended within 5 s of logout.
		session.join(5000);
		assertFalse(session.isAlive());
	}

	private static String account(String name) {
		String id = name + "@hotmail.com";
		standIn.addAccount(id, "pw", name);
		return id;
	}

	private static void friends(String a, String b) {
		standIn.addContact(a, b);
		standIn.addContact(b, a);
	}

	private MsnMessenger login(MsnMessenger m, Events ev) throws InterruptedException {
		m.addObserver(ev);
		m.login();
		messengers.add(m);
		ev.await("login " + m.getPassportID());
		return m;
	}

	private MsnMessenger online(MsnMessenger m, Events ev) throws Exception {
		login(m, ev);
		waitFor(() -> standIn.isOnline(m.getPassportID()));
		return m;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and fails once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Logs id in as a bare client on the wire, without the library. */
	private static Wire wireLogin(String id) throws Exception {
		Wire ns = new Wire("messenger.hotmail.com:1863");
		send(ns.socket, "USR 1 TWN I " + id + "\r\n");
		// The reply is "USR 1 TWN S <challenge>", so field 4 holds the challenge.
		String challenge = expect(ns.in, "USR 1 TWN S ")[4];
		send(ns.socket, "USR 2 TWN S " + new PassportAuthenticator(id, "pw", challenge).authenticate() + "\r\n");
		expect(ns.in, "USR 2 OK ");
		return ns;
	}

	/** Opens a session for the wire client id (XFR with transaction tr) and calls contact into it. */
	private static Wire wireCall(Wire ns, int tr, String id, String contact) throws Exception {
		send(ns.socket, "XFR " + tr + " SB\r\n");
		// The reply is "XFR tr SB host:port CKI ticket": field 3 is the session address and field
		// 5 is the ticket.
		String[] xfr = expect(ns.in, "XFR " + tr + " SB ");
		Wire sb = new Wire(xfr[3]);
		send(sb.socket, "USR 1 " + id + " " + xfr[5] + "\r\n");
		expect(sb.in, "USR 1 OK ");
		send(sb.socket, "CAL 2 " + contact + "\r\n");
		expect(sb.in, "JOI " + contact);
		return sb;
	}

	private static BufferedReader reader(Socket s) throws Exception {
		// The 10 s read timeout makes a missing line fail the test instead of hanging it.
		s.setSoTimeout(10000);
		return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
	}

	private static void send(Socket s, String text) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Skips lines (payloads, other commands) up to the first one starting with prefix. */
	private static String[] expect(BufferedReader in, String prefix) throws Exception {
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith(prefix)) {
				// Returns the whole line split on spaces.
				return line.split(" ");
			}
		}
		throw new AssertionError("connection closed before " + prefix);
	}

	/** One connection of a wire client: its socket and the reader of its lines. */
	private static final class Wire {
		final Socket socket;
		final BufferedReader in;

		Wire(String hostPort) throws Exception {
			String[] hp = hostPort.split(":");
			socket = new Socket(hp[0], Integer.parseInt(hp[1]));
			in = reader(socket);
		}
	}

	/** Records the listener calls as short strings, for the test to wait on in any order. */
	private static final class Events extends MsnListenerAdapter {
		private final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		private final List<String> past = new ArrayList<String>();
		/**
		 * The listener adds sessions from library threads while the test thread reads them, hence
		 * a synchronized Vector.
		 */
		final List<SwitchboardServer> sessions = new Vector<SwitchboardServer>();

		void await(String event) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			// Events seen while waiting for another one are kept in past, so awaits may come in
			// any order. Each event is consumed once, and the total wait is 10 s.
			while (!past.remove(event)) {
				// Once the deadline has passed the timeout is zero or negative, poll returns null
				// and the wait fails.
				String e = seen.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (e == null) {
					fail("no \"" + event + "\" among " + past);
				}
				past.add(e);
			}
		}

		@Override
		public void onLoginSucceed(String passportId) {
			seen.add("login " + passportId);
		}

		@Override
		public void onLoginFailed(int errorCode) {
			seen.add("failed " + errorCode);
		}

		@Override
		public void onDisconnected() {
			seen.add("disconnected");
		}

		@Override
		public void onExistingGroup(ContactGroup group) {
			seen.add("group " + group.getGroupId());
		}

		@Override
		public void onContactListAdd(MsnContact contact) {
			seen.add("list " + contact.getPassportID());
		}

		@Override
		public void onContactOnline(MsnContact contact) {
			seen.add("online " + contact.getPassportID());
		}

		@Override
		public void onContactAlreadyOnline(MsnContact contact) {
			seen.add("already " + contact.getPassportID());
		}

		@Override
		public void onContactOffline(String passportId) {
			seen.add("offline " + passportId);
		}

		@Override
		public void onContactAddedMe(MsnContact contact) {
			seen.add("addedme " + contact.getPassportID());
		}

		@Override
		public void onContactRemovedMe(MsnContact contact) {
			seen.add("removedme " + contact.getPassportID());
		}

		@Override
		public void onInstantMessage(SwitchboardServer sw, MsnContact contact, InstantMessage im) {
			seen.add("im " + contact.getPassportID() + " " + im.getHeader("Content-Type"));
		}

		@Override
		public void onContactJoinedSession(SwitchboardServer sw, MsnContact contact) {
			// The session is recorded before the event is queued, so it is in sessions once
			// "joined" has been awaited.
			sessions.add(sw);
			seen.add("joined " + contact.getPassportID());
		}

		@Override
		public void onContactLeftSession(SwitchboardServer sw, String passportId) {
			seen.add("left " + passportId);
		}

		@Override
		public void onContactTyping(SwitchboardServer sw, MsnContact contact, String typingUser) {
			seen.add("typing " + typingUser);
		}
	}
}
