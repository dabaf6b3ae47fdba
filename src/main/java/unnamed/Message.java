/*
 * A named message node with a parameter map, an ordered child list, text content and a sequence
 * id, plus lazily built wire encodings. The shared XmlWriter encodes the message once into
 * sourceBuffer. Each derived form is built from a rewound duplicate of that source and cached:
 * NUL-terminated, gzip-framed or deflate-framed, as a MINA IoBuffer or a Netty ChannelBuffer. The
 * public duplicate methods hand out duplicates, so callers get their own positions over shared
 * bytes. The setters do not reset the caches, so encodings keep the state of the first encode,
 * while clone starts with empty caches. Failures are logged and yield null.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class Message implements Cloneable {
	private static final Logger logger = Logger.getLogger(Message.class);

	
	/**
	 * Filled on first use. It stays null after a failed encode, so the next call tries the encode
	 * again.
	 */
	private IoBuffer sourceBuffer;

	
	/**
	 * Each cache from here down is built at most once from a duplicate of sourceBuffer and then
	 * reused. Null means it is not built yet or the last build failed.
	 */
	private IoBuffer unzippedIoBuffer;

	
	private IoBuffer zippedIoBuffer;

	
	private ChannelBuffer unzippedChannelBuffer;

	
	private ChannelBuffer zippedChannelBuffer;

	/**
	 * Deflate-framed form, unlike zippedChannelBuffer, which uses frameGzip.
	 */
	private ChannelBuffer zipChannelBuffer;

	
	private String messageName = "";

	
	private String content = "";

	
	/**
	 * Keyed by parameter name; putParam on an existing name replaces the old XmlAttribute.
	 */
	private HashMap params = new HashMap();

	
	/**
	 * Keeps insertion order; addChild ignores null, so the list never holds null entries.
	 */
	private ArrayList children = new ArrayList();
	
	private String sequenceId = "";

	
	public Message(final String name) {
		this.messageName = name;
	}

	
	public final String getMessageName() {
		return messageName;
	}

	
	public final void setMessageName(final String messageName) {
		this.messageName = messageName;
	}

	
	public final String getContent() {
		return content;
	}

	
	public final void setContent(final String content) {
		this.content = content;
	}

	
	/**
	 * Returns a shallow copy: changing the returned list leaves this message unchanged, but the
	 * child Message objects are shared.
	 */
	public final List getChildren() {
		return (ArrayList) this.children.clone();
	}

	
	public final List getParamValues() {
		return new ArrayList(this.params.values());
	}

	
	public final XmlAttribute getParam(final String name) {
		return (XmlAttribute) params.get(name);
	}

	
	public final XmlAttribute removeParam(final String name) {
		return (XmlAttribute) params.remove(name);
	}

	
	public final Message putParam(final String name, final String value) {
		final XmlAttribute attr = new XmlAttribute(name, value);
		this.params.put(name, attr);
		return this;
	}

	
	/**
	 * Returns the first child whose name matches exactly, or null; it iterates over a copy of the
	 * list.
	 */
	public final Message findChild(final String name) {
		Message msg = null;
		Message temp = null;

		final List theChildren = getChildren();
		for (final Iterator children = theChildren.iterator(); children
				.hasNext();) {
			temp = (Message) children.next();
			if (temp.messageName.equals(name)) {
				msg = temp;
				break;
			}
		}
		return msg;
	}

	
	public final Message addChild(final Message message) {
		if (message != null) {
			this.children.add(message);
		}
		return this;
	}

	
	public final Message addChildren(final List messages) {
		final Iterator it = messages.iterator();
		while (it.hasNext()) {
			addChild((Message) it.next());
		}
		return this;
	}

	
	/**
	 * The copy is taken before the clear, so the caller receives every former child and this
	 * message is left with none.
	 */
	public final List drainChildren() {
		final List children = getChildren();
		this.children.clear();
		return children;
	}

	
	/**
	 * Message does not override equals, so this matches only the same instance and removes at most
	 * one occurrence.
	 */
	public final boolean removeChild(final Message message) {
		boolean b = false;
		final Iterator it = this.children.iterator();
		while (it.hasNext()) {
			final Message tmp = (Message) it.next();
			if (tmp.equals(message)) {
				it.remove();
				b = true;
				break;
			}
		}
		return b;
	}

	
	/**
	 * Removes and returns only the first child with that name, or returns null when none matches.
	 */
	public final Message removeChildByName(final String name) {
		Message msg = null;
		Message temp = null;

		final Iterator it = this.children.iterator();
		while (it.hasNext()) {
			temp = (Message) it.next();
			if (temp.messageName.equals(name)) {
				msg = temp;
				it.remove();
				break;
			}
		}
		return msg;
	}

	/**
	 * An encoding exception is logged and leaves null, so every caller must handle a null result.
	 */
	private IoBuffer getSourceBuffer() {
		if (sourceBuffer == null) {
			try {
				sourceBuffer = IoBuffer.wrap(
						InstanceHolder.instance.getXmlWriter().encode(this));
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message get source buffer error: " + e, 2));
				sourceBuffer = null;
			}
		}
		return sourceBuffer;
	}

	private IoBuffer getUnzippedIoBuffer() {
		if (unzippedIoBuffer == null) {
			try {
				// Reads from a duplicate, so the position of the cached source buffer is never
				// moved.
				unzippedIoBuffer = IoBuffer
						.wrap(XmlWriter.appendNul(this.duplicateSourceBuffer()
								.buf()));
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message get unzip io buffer error: " + e, 2));
				unzippedIoBuffer = null;
			}
		}
		return unzippedIoBuffer;
	}

	private IoBuffer getZippedIoBuffer() {
		if (zippedIoBuffer == null) {
			try {
				zippedIoBuffer = IoBuffer
						.wrap(XmlWriter.frameGzip(this.duplicateSourceBuffer()
								.buf()));
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message get zip io buffer with content length error: " + e, 2));
				zippedIoBuffer = null;
			}
		}
		return zippedIoBuffer;
	}

	private ChannelBuffer getUnzippedChannelBuffer() {
		if (unzippedChannelBuffer == null) {
			try {
				final ByteBuffer nioBuffer = XmlWriter
						.appendNul(duplicateSourceBuffer().buf());
				// Netty's wrappedBuffer covers only the remaining bytes, so the rewind makes the
				// wrapper start at byte 0 of the returned NIO buffer.
				nioBuffer.rewind();
				unzippedChannelBuffer = ChannelBuffers.wrappedBuffer(nioBuffer);
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message get unzip channel buffer error: " + e, 2));
				unzippedChannelBuffer = null;
			}
		}
		return unzippedChannelBuffer;
	}

	private ChannelBuffer getZippedChannelBuffer() {
		if (zippedChannelBuffer == null) {
			try {
				final ByteBuffer nioBuffer = XmlWriter
						.frameGzip(this.duplicateSourceBuffer().buf());
				nioBuffer.rewind();
				zippedChannelBuffer = ChannelBuffers.wrappedBuffer(nioBuffer);
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message get zip channel buffer with content length error: " + e, 2));
				zippedChannelBuffer = null;
			}
		}
		return zippedChannelBuffer;
	}

	private ChannelBuffer getZipChannelBuffer() {
		if (zipChannelBuffer == null) {
			try {
				final ByteBuffer nioBuffer = XmlWriter
						.frameDeflate(this.duplicateSourceBuffer().buf());
				nioBuffer.rewind();
				zipChannelBuffer = ChannelBuffers.wrappedBuffer(nioBuffer);
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message get zip channel buffer error: " + e, 2));
				zipChannelBuffer = null;
			}
		}
		return zipChannelBuffer;
	}

	/**
	 * A duplicate shares the bytes but has its own position and limit. The rewind sets position 0,
	 * so each reader starts at the beginning whatever earlier reads did. Returns null when the
	 * source could not be built.
	 */
	private IoBuffer duplicateSourceBuffer() {
		IoBuffer buffer = null;
		try {
			final IoBuffer source = this.getSourceBuffer();
			if (source != null) {
				buffer = source.duplicate().rewind();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message duplicatie source buffer error: " + e, 2));
			buffer = null;
		}
		return buffer;
	}

	/**
	 * A Netty duplicate shares content but has separate reader and writer indexes, so several
	 * sends can read the cached bytes without moving each other's indexes.
	 */
	public final ChannelBuffer duplicateZipChannelBuffer() {
		ChannelBuffer channelbuffer = null;
		try {
			final ChannelBuffer source = this.getZipChannelBuffer();
			if (source != null) {
				channelbuffer = source.duplicate();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message duplicatie zip buffer error: " + e, 2));
			channelbuffer = null;
		}
		return channelbuffer;
	}

	public final ChannelBuffer duplicateZipChannelBufferWithLength() {
		ChannelBuffer channelbuffer = null;
		try {
			final ChannelBuffer source = this.getZippedChannelBuffer();
			if (source != null) {
				channelbuffer = source.duplicate();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message duplicatie zip channel buffer with content length error: " + e, 2));
			channelbuffer = null;
		}
		return channelbuffer;
	}

	public final ChannelBuffer duplicateUnzipChannelBuffer() {
		ChannelBuffer channelbuffer = null;
		try {
			final ChannelBuffer source = this.getUnzippedChannelBuffer();
			if (source != null) {
				channelbuffer = source.duplicate();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message duplicatie unzip channel buffer error: " + e, 2));
			channelbuffer = null;
		}
		return channelbuffer;
	}

	public final IoBuffer duplicateZipIoBufferWithLength() {
		IoBuffer buffer = null;
		try {
			final IoBuffer source = this.getZippedIoBuffer();
			if (source != null) {
				buffer = source.duplicate().rewind();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message duplicatie zip io buffer with content length error: " + e, 2));
			buffer = null;
		}
		return buffer;
	}

	public final IoBuffer duplicateUnzipIoBuffer() {
		IoBuffer buffer = null;
		try {
			final IoBuffer source = this.getUnzippedIoBuffer();
			if (source != null) {
				buffer = source.duplicate().rewind();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message duplicatie unzip io buffer error: " + e, 2));
			buffer = null;
		}
		return buffer;
	}

	
	/**
	 * The parameter map and child list are copied shallowly, so XmlAttribute and child Message
	 * objects stay shared. All six buffer caches are cleared, so the clone encodes its own state
	 * on first use.
	 */
	public final Message clone() {
		try {
			final Message message = (Message) super.clone();
			message.params = (HashMap) this.params.clone();
			message.children = (ArrayList) this.children.clone();

			message.sourceBuffer = null;
			message.zippedIoBuffer = null;
			message.unzippedIoBuffer = null;

			message.zippedChannelBuffer = null;
			message.unzippedChannelBuffer = null;
			message.zipChannelBuffer = null;

			return message;
		} catch (CloneNotSupportedException e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "message clone error: " + e, 2));
			throw new InternalError();
		}
	}

	/**
	 * Returns "" when encoding fails. Otherwise it decodes a fresh duplicate, filling the source
	 * cache as a side effect.
	 */
	public String toString() {
		if (getSourceBuffer() == null) {
			return "";
		}
		return XmlWriter.decode(this.duplicateSourceBuffer().buf());
	}

	public final String getSequenceId() {
		return sequenceId;
	}

	public final void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}
}
