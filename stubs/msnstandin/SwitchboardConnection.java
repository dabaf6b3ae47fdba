/*
 * Stand-in for the gone MSN Messenger servers: the switchboard side of one client (join by cookie,
 * invite others, relay messages, announce who leaves). Written from what com.alsara.core.msn sends
 * and expects; used only by that library's tests and example.
 */
package msnstandin;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

final class SwitchboardConnection extends Connection {
	/** One chat session and the connections in it. */
	static final class Switchboard {
		final String id;
		final List<SwitchboardConnection> members = new ArrayList<SwitchboardConnection>();

		Switchboard(String id) {
			this.id = id;
		}
	}

	/** What a cookie (from XFR or RNG) lets its holder do. */
	static final class Invite {
		final Account account;
		final Switchboard sb;
		final boolean caller;

		Invite(Account account, Switchboard sb, boolean caller) {
			this.account = account;
			this.sb = sb;
			this.caller = caller;
		}
	}

	private Account account;
	private Switchboard sb;

	SwitchboardConnection(MsnStandIn standIn, Socket socket) throws IOException {
		super(standIn, socket);
	}

	@Override
	void handle(String[] t, byte[] payload) {
		String cmd = t[0], tr = t.length > 1 ? t[1] : "0";
		if (sb == null && (cmd.equals("USR") || cmd.equals("ANS"))) {
			Invite inv = standIn.cookies.remove(t[3]);
			if (inv == null || inv.caller != cmd.equals("USR") || !inv.account.id.equals(t[2])
					|| (!inv.caller && !inv.sb.id.equals(t[4]))) {
				send("911 " + tr);
				close();
				return;
			}
			if (inv.caller) {
				send("USR " + tr + " OK " + inv.account.id + " " + enc(inv.account.name));
			} else {
				int n = inv.sb.members.size();
				for (int i = 0; i < n; i++) {
					Account m = inv.sb.members.get(i).account;
					send("IRO " + tr + " " + (i + 1) + " " + n + " " + m.id + " " + enc(m.name));
				}
				send("ANS " + tr + " OK");
				for (SwitchboardConnection m : inv.sb.members) {
					m.send("JOI " + inv.account.id + " " + enc(inv.account.name));
				}
			}
			account = inv.account;
			sb = inv.sb;
			sb.members.add(this);
			account.sessions.add(this);
		} else if (sb == null) {
			send("911 " + tr);
			close();
		} else if (cmd.equals("CAL")) {
			Account c = standIn.accounts.get(t[2]);
			if (c == null || !c.online()) {
				send("217 " + tr);
				return;
			}
			String cookie = standIn.invite(c, sb, false);
			c.ns.send("RNG " + sb.id + " " + standIn.switchboardAddress() + " CKI " + cookie + " " + account.id + " "
					+ enc(account.name));
			send("CAL " + tr + " RINGING " + sb.id);
		} else if (cmd.equals("MSG")) {
			for (SwitchboardConnection m : sb.members) {
				if (m != this) {
					m.send("MSG " + account.id + " " + enc(account.name) + " " + payload.length, payload);
				}
			}
		} else if (cmd.equals("OUT")) {
			close();
		}
	}

	@Override
	void closed() {
		if (sb != null) {
			sb.members.remove(this);
			account.sessions.remove(this);
			for (SwitchboardConnection m : sb.members) {
				m.send("BYE " + account.id);
			}
		}
	}
}
