package com.alsara.core.msn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An <code>MsnCommand</code> is an MSN command, and contains zero or more Strings of arguments.
 * 
 * <p>
 * A space separates arguments from the command and other arguments from each other.
 * </p>
 * 
 */
public abstract class MsnCommand {
	/**
	 * Subclasses add entries in order; every element is expected to be a String, since toBytes
	 * casts each one.
	 */
	protected ArrayList arguments;

	private final String name;

	private int transactionId;

	/**
	 * Constructor for <code>MsnCommand</code>.
	 * 
	 * @param name
	 *            the command name.
	 */
	public MsnCommand(String name) {
		arguments = new ArrayList();
		this.name = name;
		// -1 means no transaction ID, and toBytes then leaves it out.
		this.transactionId = -1;
	}

	/**
	 * Gets the name of this command.
	 * 
	 * @return the name of this command.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Gets the transaction ID of this command.
	 * 
	 * @return the transaction ID of this command.
	 */
	public final int getTransactionId() {
		return transactionId;
	}

	/**
	 * Sets the transaction ID of this command.
	 * 
	 * @param transactionId
	 *            the transaction ID of this command.
	 */
	public final void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Gets the number of arguments contained by this command.
	 * <p>
	 * This does not include the command name, or the transaction ID (if present).
	 * </p>
	 * 
	 * @return the number of arguments contained by this command.
	 */
	public final int getArgumentCount() {
		return arguments.size();
	}

	/**
	 * Gets the argument of this command at the supplied index.
	 * 
	 * @return the argument of this command at the supplied index.
	 */
	public final String getArgument(int index) {
		return (String) arguments.get(index);
	}

	/**
	 * Converts this command to an array of bytes.
	 * 
	 * @return the command as a sequence of bytes.
	 * @throws UnsupportedEncodingException
	 *             Never (UTF-8 is supported)
	 */
	public final byte[] toBytes() throws UnsupportedEncodingException {
		// For example, name "VER", ID 1 and arguments "a" and "b" give "VER 1 a b".
		StringBuffer sb = new StringBuffer();
		sb.append(name);

		// the transaction ID is left out while it is unset (-1)
		if (transactionId != -1) {
			sb.append(' ');
			sb.append(Integer.toString(transactionId));
		}

		Iterator i = arguments.iterator();
		while (i.hasNext()) // add the args to the command string
		{
			sb.append(' ');
			String str = (String) i.next();
			sb.append(str);
		}
		// final step, return the byte array
		return sb.toString().getBytes("UTF-8");
	}
}
