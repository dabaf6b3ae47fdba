package com.alsara.core.msn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * helper class to calculate digest.
 */
final class DigestCalculator {
	/**
	 * Computes a digest to send the server when beginning a connection.
	 * 
	 * @param challenge
	 *            the challenge sent by the server
	 * @return the value to send back to the server
	 */
	public static String computeDigest(String challenge) {
		// Returns null if MD5 is unavailable, so callers must handle a null digest.
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((challenge + "PRODUCT_KEY_PLACEHOLDER").getBytes());
			long hash = hashBlocks(toMaskedIntArray(digest), toPaddedIntArray(challenge + "PRODUCT_ID_PLACEHOLDER"));

			ByteBuffer digestBuffer = ByteBuffer.wrap(digest);
			// Both halves of the 16-byte MD5 are read big-endian and XORed with the same hash;
			// each half keeps its leading zeros, so the output is always 32 hex characters.
			String high = String.format("%016x", digestBuffer.getLong() ^ hash);
			String low = String.format("%016x", digestBuffer.getLong() ^ hash);
			return high + low;
		} catch (NoSuchAlgorithmException nsae) {
			return null;
		}
	}

	/**
	 * Converts MD5 digest data to an int array.
	 * <p>
	 * Because signed Java ints only extend to 0x7FFFFFFF, the sign bit on each converted element is always 0.
	 * </p>
	 * 
	 * @param digest
	 *            a byte array containing the MD5 digest (must be 16 bytes in length)
	 * @return an integer array of length 4
	 */
	private static int[] toMaskedIntArray(byte[] digest) {
		ByteBuffer buffer = ByteBuffer.wrap(digest).order(ByteOrder.LITTLE_ENDIAN);
		int[] copy = new int[buffer.remaining() / 4];
		for (int i = 0; i < copy.length; i++) {
			// Clearing the sign bit keeps each key below 2^31, so the products in hashBlocks stay
			// within a long.
			copy[i] = buffer.getInt() & 0x7FFFFFFF;
		}
		return copy;
	}

	/**
	 * Pads a string with 0 and converts it to an int array.
	 * <p>
	 * The string is padded to make its length a multiple of 8.
	 * </p>
	 * 
	 * @param data
	 *            a string to pad and convert
	 * @return an integer array containing the padded string
	 */
	private static int[] toPaddedIntArray(String data) {
		byte[] bytes = data.getBytes();
		double length = bytes.length / 8.0;
		// The length is rounded up to a multiple of 8 bytes, for example 13 bytes to 16, so the
		// ints always come in pairs.
		ByteBuffer buffer = ByteBuffer.allocate(((int) Math.ceil(length)) << 3).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes);
		while (buffer.hasRemaining()) {
			// The padding is the character '0', not the zero byte.
			buffer.put((byte) '0');
		}
		buffer.flip();
		int[] copy = new int[buffer.remaining() / 4];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = buffer.getInt();
		}
		return copy;
	}

	/**
	 * Hashes the padded data in pairs of ints, keyed by the masked digest, into a 64-bit value.
	 */
	private static long hashBlocks(int[] md5, int[] buffer) {
		long key0 = md5[0];
		long key1 = md5[1];
		long key2 = md5[2];
		long key3 = md5[3];
		long ival0 = 0, ival1 = 0, oval0 = 0, oval1 = 0, magic = 0x0e79a9c1, mod = (1L << 31) - 1;
		for (int i = 0; i < buffer.length; i += 2) {
			// Pairs of ints are read at i and i+1, which relies on toPaddedIntArray giving an even
			// count.
			oval0 = ((magic * buffer[i] % mod) + ival0);
			oval1 = ((key0 * oval0 + key1)) % mod;
			oval0 = ((oval1 + buffer[i + 1])) % mod;
			oval0 = ((key2 * oval0) + key3) % mod;
			ival0 = oval0;
			ival1 = ival1 + oval0 + oval1;
		}
		ival0 = ((ival0 + key1)) % mod;
		ival1 = ((ival1 + key3)) % mod;

		ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt((int) ival0);
		buf.putInt((int) ival1);
		buf.flip();
		// The two ints are written little-endian, then the eight bytes are read back as one
		// big-endian long.
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.getLong();
	}
}
