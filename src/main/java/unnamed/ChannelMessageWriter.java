/*
 * Writes a Message to the wrapped Netty channel as a duplicated buffer, picking the zipped form
 * when the "z" attribute is set, and can close the channel once the write finishes. getAttribute
 * is the entry point and returns the write future.
 */
package unnamed;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class ChannelMessageWriter extends NettyConnection {
  private static final Logger logger = Logger.getLogger(ChannelMessageWriter.class);

  public ChannelMessageWriter(Channel channel) {
    super(channel);
  }

  private ChannelFuture writeMessage(Object target, boolean close) {
    try {
      Message message = (Message) target;

      ChannelBuffer buffer = null;

      // the "z" attribute selects the zipped buffer
      if (get("z") != null) {
        buffer = message.duplicateZipChannelBufferWithLength();

      } else {
        buffer = message.duplicateUnzipChannelBuffer();
      }

      // The write is asynchronous; the CLOSE listener closes the channel only after this future
      // completes.
      ChannelFuture future = getChannel().write(buffer);

      if (close) {
        future.addListener(ChannelFutureListener.CLOSE);
      }

      return future;

    } finally {
      // Runs whether the write succeeded or threw, including for a non-Message argument.
      if (AppConstants.logLevel != 3) {
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
          "Message sent [" + getRemoteAddress() + "] -- " + target, 3));
      }
    }
  }

  @Override
  public final Object getAttribute(Object target, boolean closeAfterWriting) {
    return writeMessage(target, closeAfterWriting);
  }
}
