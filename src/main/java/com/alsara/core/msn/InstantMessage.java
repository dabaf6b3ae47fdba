package com.alsara.core.msn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;

/**
 * An <code>InstantMessage</code> is an immediate message received from a peer.
 * 
 * <p>
 * An <code>InstantMessage</code> never has a transaction ID.
 * </p>
 * 
 */
public class InstantMessage {
    private static final Logger logger = Logger.getLogger(InstantMessage.class);
	private Properties headers;

	private int messageType;

	private String body;

	private String color;

	private String fontName;

	private String effects;

	/**
	 * These defaults apply until parseHeaders replaces them; effects stays null, and
	 * encodePlainText then writes an empty "EF=".
	 */
	public InstantMessage() {
		this.color = "8000";
		this.fontName = "Microsoft Sans Serif";
	}

	public InstantMessage(String message) {
		this();
		this.body = message;
	}

	/**
	 * Gets the type of this message.
	 * 
	 * @return the type of this message
	 */
	public final int getMessageType() {
		return messageType;
	}

	/**
	 * Get a header property.
	 * 
	 * @param key
	 *            the key used to retrieve the property.
	 * @return a <code>String</code> containing the value assigned to the key.
	 */
	public final String getHeader(String key) {
		return headers.getProperty(key);
	}

	/**
	 * Initializes the headers of the message.
	 * 
	 * @param message
	 *            the message (not decoded)
	 */
	public final void parseHeaders(String message) {
		// Headers end at the first blank line; without one, indexOf returns -1 and substring
		// throws.
		int deliminator = message.indexOf("\r\n\r\n");

		// Get headers
		String sHeaders = message.substring(0, deliminator);

		headers = new Properties();
		// Add the headers to the Dictionary by storing the parsed headers as Strings.
		ByteArrayInputStream bain = new ByteArrayInputStream(sHeaders.getBytes());
		try {
			headers.load(bain);
		} catch (IOException e) {
			LoggerExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogWrapper(logger), e, 2));
		}

		// A message without Content-Type throws a NullPointerException on the next line.
		String contentType = headers.getProperty("Content-Type");

		// Now we need to check the content-type since
		// we identify each Message with a type.
		if (contentType.startsWith("text/x-msmsgscontrol")) {
			messageType = 1; // control
		} else if (contentType.startsWith("text/x-msmsgsprofile")) {
			messageType = 2; // profile
		} else if (contentType.startsWith("text/x-msmsgsinitialemailnotification")) {
			messageType = 4; // initial e-mail notification
		} else if (contentType.startsWith("text/x-msmsgsinvite")) {
			messageType = 3; // invitation
		} else if (contentType.startsWith("text/plain")) {
			messageType = 0; // plain text
			// Text message, we need to decode more properties
			String fontText = headers.getProperty("X-MMS-IM-Format");
			// Format fields such as "FN=Arial; EF=B; CO=0" are split on semicolons and spaces and
			// rejoined as one property per line for Properties.load.
			StringTokenizer sTok = new StringTokenizer(fontText == null ? "" : fontText, "; ");
			Properties decodedFont = new Properties();
			StringBuffer properties = new StringBuffer();
			while (sTok.hasMoreTokens()) {
				String token = sTok.nextToken();
				properties.append(token);
				properties.append("\r\n");
			}
			// Parse the Font properties into a HashTable

			ByteArrayInputStream bainFont = new ByteArrayInputStream(properties.toString().getBytes());

			try {
				decodedFont.load(bainFont);
			} catch (IOException e) {
				LoggerExecutor.getInstance().execute(
                        new DelayLoggerTask(new LogWrapper(logger), e, 2));
			}

			// Missing fields leave these null, replacing the constructor defaults.
			color = decodedFont.getProperty("CO");
			fontName = decodedFont.getProperty("FN");
			effects = decodedFont.getProperty("EF");

			this.body = message.substring(deliminator + 4);
		} else if (contentType.startsWith("application/x-msnmsgrp2p")) {
			messageType = 5; // p2p data
		} else if (contentType.startsWith("text/x-msnmsgr-datacast")) {
			body = message.substring(deliminator + 4);
			Properties emotion = new Properties();
			ByteArrayInputStream bainEmo = new ByteArrayInputStream(body.getBytes());
			try {
				emotion.load(bainEmo);
			} catch (IOException e) {
				LoggerExecutor.getInstance().execute(
                        new DelayLoggerTask(new LogWrapper(logger), e, 2));
			}
			// A datacast without a numeric ID throws NumberFormatException.
			int type = Integer.parseInt(emotion.getProperty("ID"));
			// only datacast ID 1 is recognized
			if (type == 1) {
				messageType = 6;
			} else {
				// -1 marks a message type that was not recognized.
				messageType = -1;
			}
		} else {
			messageType = -1;
			// For types that are not recognized, the whole raw message, headers included, becomes
			// the body.
			this.body = message;
		}
	}

	private byte[] encodePlainText() throws UnsupportedEncodingException {
		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append("MIME-Version: 1.0\r\n");
		messageBuffer.append("Content-Type: ");
		messageBuffer.append("text/plain; charset=UTF-8").append("\r\n");
		messageBuffer.append("X-MMS-IM-Format: ");
		messageBuffer.append("FN=");
		try {
			messageBuffer.append(URLEncoder.encode(this.fontName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LoggerExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogWrapper(logger), e, 2));
		}
		messageBuffer.append("; EF=");
		messageBuffer.append(this.effects == null ? "" : this.effects).append("; ");
		messageBuffer.append("CO=");
		messageBuffer.append(this.color).append("; ");
		// CS and PF are fixed; the blank line ends the headers before the body.
		messageBuffer.append("CS=0; PF=22\r\n\r\n");
		messageBuffer.append(this.body);

		return messageBuffer.toString().getBytes("UTF-8");
	}

	/**
	 * Convert this <code>InstantMessage</code> to a byte array, which can then be sent to the client.
	 * 
	 * @return the <code>InstantMessage</code> as a byte array, or null if this <code>InstantMessage</code> could not be converted
	 */
	public final byte[] toBytes() {
		byte[] data = null;
		try {
			// Only types 1 and 0 are encoded; every other type returns null.
			switch (this.messageType) {
			case 1: {
				StringBuffer messageBuffer = new StringBuffer();
				messageBuffer.append("MIME-Version: 1.0\r\n");
				messageBuffer.append("Content-Type: ");
				// In the type 1 output, the body is written as the typing user.
				messageBuffer.append("text/x-msmsgscontrol\r\n");
				messageBuffer.append("TypingUser: ");
				messageBuffer.append(this.body).append("\r\n\r\n");
				data = messageBuffer.toString().getBytes("UTF-8");
				break;
			}
			case 0: {
				data = encodePlainText();
			}
			}
		} catch (UnsupportedEncodingException e) {
			LoggerExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogWrapper(logger), e, 2));
		}
		return data;
	}

}
