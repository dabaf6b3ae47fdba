/*
 * Stand-in for the gone MSN Messenger servers: the notification server side of one client (login,
 * contact list, presence, challenge, switchboard requests). Written from what com.alsara.core.msn
 * sends and expects; used only by that library's tests and example.
 */
package msnstandin;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;

final class NotificationConnection extends Connection {
	private String user;
	private Account account;

	NotificationConnection(MsnStandIn standIn, Socket socket) throws IOException {
		super(standIn, socket);
	}

	@Override
	void handle(String[] t, byte[] payload) throws IOException {
		String cmd = t[0], tr = t.length > 1 ? t[1] : "0";
		if (cmd.equals("VER")) {
			send("VER " + tr + " MSNP12 CVR0");
		} else if (cmd.equals("CVR")) {
			send("CVR " + tr + " 7.5.0299 7.5.0299 7.0.0425 none none");
		} else if (cmd.equals("USR") && t[3].equals("I")) {
			user = t[4];
			send("USR " + tr + " TWN S ct=" + Instant.now().getEpochSecond() + ",id=507");
		} else if (cmd.equals("USR")) {
			login(tr, t[4]);
		} else if (account == null) {
			send("911 " + tr);
			close();
		} else if (cmd.equals("SYN")) {
			sendList(tr);
		} else if (cmd.equals("GCF")) {
			byte[] xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><config><shield></shield><block></block></config>"
					.getBytes(StandardCharsets.UTF_8);
			send("GCF " + tr + " " + t[2] + " " + xml.length, xml);
		} else if (cmd.equals("CHG")) {
			changeStatus(tr, t);
		} else if (cmd.equals("UUX")) {
			account.psm = payload;
			send("UUX " + tr + " 0");
			for (Account w : standIn.watchers(account)) {
				w.ns.send("UBX " + account.id + " " + payload.length, payload);
			}
		} else if (cmd.equals("PRP") && t[2].equals("MFN")) {
			account.name = URLDecoder.decode(t[3], "UTF-8");
			send("PRP " + tr + " MFN " + t[3]);
			if (account.online()) {
				standIn.announce(account);
			}
		} else if (cmd.equals("ADC")) {
			add(tr, t);
		} else if (cmd.equals("REM")) {
			remove(tr, t);
		} else if (cmd.equals("XFR") && t[2].equals("SB")) {
			String cookie = standIn.invite(account, new SwitchboardConnection.Switchboard(standIn.nextSessionId()), true);
			send("XFR " + tr + " SB " + standIn.switchboardAddress() + " CKI " + cookie);
		} else if (cmd.equals("QRY")) {
			// the answer can't be recomputed here (the product key is the client's), only its form
			if (new String(payload, StandardCharsets.UTF_8).matches("[0-9a-f]{32}")) {
				send("QRY " + tr);
			} else {
				send("540 " + tr);
				close();
			}
		} else if (cmd.equals("OUT")) {
			close();
		}
	}

	@Override
	void closed() {
		if (account != null && account.ns == this) {
			account.ns = null;
			account.status = "FLN";
			standIn.announce(account);
			for (SwitchboardConnection sb : account.sessions.toArray(new SwitchboardConnection[0])) {
				sb.close();
			}
		}
	}

	private void login(String tr, String ticket) {
		Account a = standIn.accounts.get(user);
		if (a == null || !user.equals(standIn.tickets.remove(ticket))) {
			send("911 " + tr);
			close();
			return;
		}
		if (a.ns != null) {
			a.ns.send("OUT OTH");
			a.ns.close();
		}
		a.ns = this;
		account = a;
		send("USR " + tr + " OK " + a.id + " 1 0");
		byte[] profile = ("MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsprofile; charset=UTF-8\r\nLoginTime: "
				+ Instant.now().getEpochSecond() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		send("MSG Hotmail Hotmail " + profile.length, profile);
		send("CHL 0 " + new BigInteger(64, standIn.random));
	}

	private void sendList(String tr) {
		String stamp = Instant.now().toString();
		send("SYN " + tr + " " + stamp + " " + stamp + " " + account.list.size() + " " + account.groups.size());
		send("PRP MFN " + enc(account.name));
		for (Map.Entry<UUID, String> g : account.groups.entrySet()) {
			send("LSG " + enc(g.getValue()) + " " + g.getKey());
		}
		for (Map.Entry<String, Account.Entry> c : account.list.entrySet()) {
			Account.Entry e = c.getValue();
			StringBuilder line = new StringBuilder("LST N=").append(c.getKey());
			line.append(" F=").append(enc(standIn.accounts.get(c.getKey()).name));
			if (e.guid != null) {
				line.append(" C=").append(e.guid);
			}
			line.append(' ').append(e.lists);
			String sep = " ";
			for (UUID g : e.groups) {
				line.append(sep).append(g);
				sep = ",";
			}
			send(line.toString());
		}
	}

	private void changeStatus(String tr, String[] t) {
		boolean wasOffline = !account.online();
		account.status = t[2];
		account.clientId = t[3];
		account.msnObj = t.length > 4 ? t[4] : "0";
		send("CHG " + tr + " " + t[2] + " " + t[3] + (t.length > 4 ? " " + t[4] : ""));
		if (wasOffline) {
			for (String id : account.list.keySet()) {
				Account c = standIn.accounts.get(id);
				if (account.has(id, Account.FL) && c.online()) {
					send("ILN " + tr + " " + c.presence());
					if (c.psm != null) {
						send("UBX " + c.id + " " + c.psm.length, c.psm);
					}
				}
			}
		}
		standIn.announce(account);
	}

	private void add(String tr, String[] t) {
		int bit = bit(t[2]);
		String id = null;
		for (int i = 3; i < t.length; i++) {
			if (t[i].startsWith("N=")) {
				id = t[i].substring(2);
			}
		}
		Account c = standIn.accounts.get(id);
		if (bit == 0 || c == null) {
			send("205 " + tr);
			return;
		}
		Account.Entry e = account.entry(id);
		if ((e.lists & bit) != 0) {
			send("215 " + tr);
			return;
		}
		e.lists |= bit;
		if (bit != Account.FL) {
			send("ADC " + tr + " " + t[2] + " N=" + id);
			return;
		}
		if (e.guid == null) {
			e.guid = UUID.randomUUID();
		}
		send("ADC " + tr + " FL N=" + id + " F=" + enc(c.name) + " C=" + e.guid);
		c.entry(account.id).lists |= Account.RL;
		if (c.ns != null) {
			c.ns.send("ADC 0 RL N=" + account.id + " F=" + enc(account.name));
		}
		if (c.online()) {
			send("NLN " + c.presence());
		}
	}

	private void remove(String tr, String[] t) {
		int bit = bit(t[2]);
		String id = bit == Account.FL ? null : t[3];
		if (bit == Account.FL) {
			for (Map.Entry<String, Account.Entry> c : account.list.entrySet()) {
				if (c.getValue().guid != null && c.getValue().guid.toString().equals(t[3])) {
					id = c.getKey();
				}
			}
		}
		if (bit == 0 || id == null || !account.has(id, bit)) {
			send("216 " + tr);
			return;
		}
		account.clear(id, bit);
		send("REM " + tr + " " + t[2] + " " + t[3]);
		Account c = standIn.accounts.get(id);
		if (bit == Account.FL) {
			c.clear(account.id, Account.RL);
			if (c.ns != null) {
				c.ns.send("REM 0 RL " + account.id);
			}
		}
	}

	private static int bit(String list) {
		return list.equals("FL") ? Account.FL : list.equals("AL") ? Account.AL : list.equals("BL") ? Account.BL : 0;
	}
}
