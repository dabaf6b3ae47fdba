package com.alsara.core.msn;

import java.util.UUID;

/**
 * A <code>ContactGroup</code> is a type of contact list within a MSN contact list.
 * 
 */
public final class ContactGroup {
	/**
	 * The unique identifier of the group.
	 */
	private UUID groupId;

	/**
	 * Constructs and initializes a new group.
	 * 
	 * @param name
	 *            name of the new contact group.
	 * @param groupId
	 *            unique id of the new contact group.
	 */
	public ContactGroup(String name, UUID groupId) {
        // The name argument is not stored; only the identifier is kept.
        this.groupId = groupId;
    }

	/**
	 * Gets the unique identifier of this group.
	 * 
	 * @return the unique identifier of the group.
	 */
	public final UUID getGroupId() {
		return groupId;
	}
}
