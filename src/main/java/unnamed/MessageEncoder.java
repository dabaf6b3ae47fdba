/*
 * Encodes a Message into an IoBuffer for a MINA session. It writes the zipped buffer with its
 * length when the session has a "z" attribute, and the unzipped buffer otherwise.
 */
package unnamed;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public final class MessageEncoder extends ProtocolEncoderAdapter {

	public MessageEncoder() {
		super();
		
	}
	
	@Override
    public final void encode(IoSession s, Object m, ProtocolEncoderOutput out) {
		
		try{
    	
    	Message msg = (Message) m;    	
    	
    	IoBuffer buf = null;
    	// Only whether the attribute is present matters, not its value.
    	if(s.getAttribute("z")!=null)
    		buf = msg.duplicateZipIoBufferWithLength();
    	else
    		buf = msg.duplicateUnzipIoBuffer();
    	
		// A null buffer, or a non-Message object (which fails the cast), becomes an exception
		// rethrown unchecked from encode.
		if(buf != null)
			out.write(buf);
		else
			throw new Exception("duplicate buffer is null");
		
		}catch(Throwable t){ throw sneakyThrow(t); }		
    }

	// Rethrows any throwable unchecked, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
