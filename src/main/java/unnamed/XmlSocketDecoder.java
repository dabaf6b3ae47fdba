/*
 * Netty decoder that turns each inbound ChannelBuffer into a Message through the app's XML decoder
 * and passes any other object through unchanged. Buffers with one or no readable bytes are left
 * unread and yield null, which OneToOneDecoder does not pass upstream.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public final class XmlSocketDecoder extends OneToOneDecoder {
    protected final Object decode( ChannelHandlerContext ctx, Channel channel, Object obj ) {   
        if ( !( obj instanceof ChannelBuffer ) ) { 
            return obj;
        }
        
        ChannelBuffer buffer = (ChannelBuffer)obj;
        
        Message result = null;
                        
        int count = buffer.readableBytes();        
        
        if ( count > 1 ) {
            byte[] data = new byte[count];
    
            buffer.readBytes( data );
        
            result = AppContext.getInstance().getXmlDecoder().decode( data );
        }
            
        return result;
    }
}
