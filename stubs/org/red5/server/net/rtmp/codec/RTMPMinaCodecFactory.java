/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmp.codec;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * The RTMP codec, as far as the stand-in serves RTMP: the plain handshake, the chunk stream and
 * AMF0 commands. The decoder gives a {@link Handshake} for C0+C1, nothing for C2, then one List of
 * AMF0 values for each command message; Set Chunk Size is applied, other messages (audio, video,
 * acknowledgements ...) are read and dropped. The encoder writes a List of AMF0 values as a command
 * message; IoBuffers (the handshake answer) go out as they are.
 */
public class RTMPMinaCodecFactory implements ProtocolCodecFactory {

	public static final int HANDSHAKE_SIZE = 1536;

	private static final int TYPE_CHUNK_SIZE = 1;

	private static final int TYPE_INVOKE = 20;

	private static final int CHUNK_SIZE = 128;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String STATE = RTMPMinaCodecFactory.class.getName() + ".state";

	/** The client's C1, to be answered with S0+S1+S2. */
	public static final class Handshake {

		private final byte[] c1;

		Handshake(byte[] c1) {
			this.c1 = c1;
		}

		/** S0 (version 3), S1 (time, zero, random bytes) and S2 (the echo of C1). */
		public IoBuffer reply() {
			IoBuffer out = IoBuffer.allocate(1 + 2 * HANDSHAKE_SIZE);
			out.put((byte) 3);
			byte[] s1 = new byte[HANDSHAKE_SIZE];
			new java.util.Random().nextBytes(s1);
			int time = (int) (System.currentTimeMillis() / 1000);
			s1[0] = (byte) (time >> 24);
			s1[1] = (byte) (time >> 16);
			s1[2] = (byte) (time >> 8);
			s1[3] = (byte) time;
			s1[4] = s1[5] = s1[6] = s1[7] = 0;
			out.put(s1);
			out.put(c1);
			return out.flip();
		}
	}

	private static final class ChunkStream {
		int timestamp;
		int length;
		int type;
		IoBuffer payload;
	}

	private static final class State {
		int stage = 0;
		int chunkSize = CHUNK_SIZE;
		final Map<Integer, ChunkStream> streams = new HashMap<Integer, ChunkStream>();
	}

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {

		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
			State state = (State) session.getAttribute(STATE);
			if (state == null) {
				state = new State();
				session.setAttribute(STATE, state);
			}
			if (state.stage == 0) {
				if (in.remaining() < 1 + HANDSHAKE_SIZE) {
					return false;
				}
				in.get();
				byte[] c1 = new byte[HANDSHAKE_SIZE];
				in.get(c1);
				state.stage = 1;
				out.write(new Handshake(c1));
				return true;
			}
			if (state.stage == 1) {
				if (in.remaining() < HANDSHAKE_SIZE) {
					return false;
				}
				in.skip(HANDSHAKE_SIZE);
				state.stage = 2;
				return true;
			}
			return decodeChunk(state, in, out);
		}
	};

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {

		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			if (message instanceof IoBuffer) {
				out.write(message);
			} else {
				out.write(encodeInvoke((List) message));
			}
		}
	};

	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	private static boolean decodeChunk(State state, IoBuffer in, ProtocolDecoderOutput out) {
		int start = in.position();
		int first = in.get() & 0xff;
		int format = first >> 6;
		int csid = first & 0x3f;
		int headerSize = format == 0 ? 11 : format == 1 ? 7 : format == 2 ? 3 : 0;
		int basicExtra = csid == 0 ? 1 : csid == 1 ? 2 : 0;
		if (in.remaining() < basicExtra + headerSize) {
			in.position(start);
			return false;
		}
		if (csid == 0) {
			csid = 64 + (in.get() & 0xff);
		} else if (csid == 1) {
			csid = 64 + (in.get() & 0xff) + 256 * (in.get() & 0xff);
		}
		ChunkStream stream = state.streams.get(csid);
		if (stream == null) {
			stream = new ChunkStream();
			state.streams.put(csid, stream);
		}
		int time = 0;
		int length = stream.length;
		int type = stream.type;
		if (format < 3) {
			time = in.getMediumInt() & 0xffffff;
		}
		if (format < 2) {
			length = in.getMediumInt() & 0xffffff;
			type = in.get() & 0xff;
		}
		if (format == 0) {
			in.skip(4);
		}
		if (time == 0xffffff) {
			if (in.remaining() < 4) {
				in.position(start);
				return false;
			}
			time = in.getInt();
		}
		boolean newMessage = stream.payload == null || format < 3;
		int done = newMessage ? 0 : stream.payload.position();
		int size = Math.min(state.chunkSize, length - done);
		if (in.remaining() < size) {
			in.position(start);
			return false;
		}
		stream.timestamp = format == 0 ? time : stream.timestamp + time;
		stream.length = length;
		stream.type = type;
		if (newMessage) {
			stream.payload = IoBuffer.allocate(length);
		}
		byte[] bytes = new byte[size];
		in.get(bytes);
		stream.payload.put(bytes);
		if (stream.payload.position() < length) {
			return true;
		}
		IoBuffer body = stream.payload.flip();
		stream.payload = null;
		if (type == TYPE_CHUNK_SIZE) {
			state.chunkSize = body.getInt();
		} else if (type == TYPE_INVOKE) {
			List<Object> values = new ArrayList<Object>();
			while (body.hasRemaining()) {
				values.add(readValue(body));
			}
			out.write(values);
		}
		return true;
	}

	/** One command message on chunk stream 3, split into chunks of 128 bytes. */
	public static IoBuffer encodeInvoke(List values) {
		IoBuffer body = IoBuffer.allocate(256).setAutoExpand(true);
		for (Iterator i = values.iterator(); i.hasNext();) {
			writeValue(body, i.next());
		}
		body.flip();
		IoBuffer out = IoBuffer.allocate(body.remaining() + 32).setAutoExpand(true);
		out.put((byte) 0x03);
		out.putMediumInt(0);
		out.putMediumInt(body.remaining());
		out.put((byte) TYPE_INVOKE);
		out.putInt(0);
		while (body.hasRemaining()) {
			int size = Math.min(CHUNK_SIZE, body.remaining());
			byte[] bytes = new byte[size];
			body.get(bytes);
			out.put(bytes);
			if (body.hasRemaining()) {
				out.put((byte) 0xc3);
			}
		}
		return out.flip();
	}

	public static Object readValue(IoBuffer in) {
		int type = in.get() & 0xff;
		switch (type) {
			case 0:
				return in.getDouble();
			case 1:
				return in.get() != 0;
			case 2:
				return readString(in, in.getUnsignedShort());
			case 3:
				return readProperties(in);
			case 5:
			case 6:
				return null;
			case 8:
				in.getInt();
				return readProperties(in);
			case 10:
				int count = in.getInt();
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < count; i++) {
					list.add(readValue(in));
				}
				return list;
			case 12:
				return readString(in, in.getInt());
			// Dates and typed objects throw here; Red5 decodes both.
			default:
				throw new IllegalArgumentException("unsupported AMF0 type " + type);
		}
	}

	private static HashMap<String, Object> readProperties(IoBuffer in) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		while (true) {
			String key = readString(in, in.getUnsignedShort());
			if (key.length() == 0 && in.get(in.position()) == 9) {
				in.get();
				return map;
			}
			map.put(key, readValue(in));
		}
	}

	private static String readString(IoBuffer in, int length) {
		byte[] bytes = new byte[length];
		in.get(bytes);
		return new String(bytes, UTF8);
	}

	public static void writeValue(IoBuffer out, Object value) {
		if (value == null) {
			out.put((byte) 5);
		} else if (value instanceof Number) {
			out.put((byte) 0);
			out.putDouble(((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			out.put((byte) 1);
			out.put((byte) (((Boolean) value).booleanValue() ? 1 : 0));
		} else if (value instanceof Map) {
			out.put((byte) 3);
			for (Iterator i = ((Map) value).entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				writeString(out, String.valueOf(entry.getKey()));
				writeValue(out, entry.getValue());
			}
			writeString(out, "");
			out.put((byte) 9);
		} else {
			out.put((byte) 2);
			writeString(out, String.valueOf(value));
		}
	}

	private static void writeString(IoBuffer out, String value) {
		byte[] bytes = value.getBytes(UTF8);
		out.putUnsignedShort(bytes.length);
		out.put(bytes);
	}
}
