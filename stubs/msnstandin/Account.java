/*
 * Stand-in for the gone MSN Messenger servers: the state the stand-in keeps for one account (password,
 * display name, contact lists with groups, presence, personal message). Written from what
 * com.alsara.core.msn sends and expects; used only by that library's tests and example.
 */
package msnstandin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Guarded by the stand-in's lock. */
final class Account {
	static final int FL = 1, AL = 2, BL = 4, RL = 8;

	/** One contact on this account's lists. */
	static final class Entry {
		UUID guid;
		int lists;
		final Set<UUID> groups = new LinkedHashSet<UUID>();
	}

	final String id;
	final String password;
	String name;
	final Map<UUID, String> groups = new LinkedHashMap<UUID, String>();
	final Map<String, Entry> list = new LinkedHashMap<String, Entry>();

	String status = "FLN";
	String clientId = "0";
	/** The library reads a fifth presence field, so "0" stands for "no display picture". */
	String msnObj = "0";
	byte[] psm;
	NotificationConnection ns;
	final List<SwitchboardConnection> sessions = new ArrayList<SwitchboardConnection>();

	Account(String id, String password, String name) {
		this.id = id;
		this.password = password;
		this.name = name;
	}

	Entry entry(String contactId) {
		Entry e = list.get(contactId);
		if (e == null) {
			e = new Entry();
			list.put(contactId, e);
		}
		return e;
	}

	boolean has(String contactId, int bit) {
		Entry e = list.get(contactId);
		return e != null && (e.lists & bit) != 0;
	}

	void clear(String contactId, int bit) {
		Entry e = list.get(contactId);
		if (e != null) {
			e.lists &= ~bit;
			if (e.lists == 0) {
				list.remove(contactId);
			}
		}
	}

	boolean online() {
		return ns != null && !status.equals("FLN");
	}

	String presence() {
		return status + " " + id + " " + Connection.enc(name) + " " + clientId + " " + msnObj;
	}
}
