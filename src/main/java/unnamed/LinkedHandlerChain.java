/*
 * An abstract ResponseCallback that keeps ChainHandlers in the order they were appended and links
 * each one to the next through its next field. handle calls only the first handler. The others are
 * reached through those links.
 */
package unnamed;

import java.util.LinkedList;

public abstract class LinkedHandlerChain implements ResponseCallback {

	private LinkedList chain;
	
	public LinkedHandlerChain() {
		super();
		
		this.chain = new LinkedList();
	}

	public final void append(ChainHandler next) {
		
		ChainHandler last = null;
		
		try{
		// getLast throws on an empty list, and the catch lets the first append simply add the
		// handler.
		if ((last = (ChainHandler) chain.getLast()) != null)
			last.next = next;
		}catch(Exception e){
			
			last = null;
		}
		
		chain.addLast(next);
	}
	
	private ChainHandler first(){
		
		ChainHandler c = null;
		
		try{
		// An empty chain gives null here, and handle then does nothing.
		c = (ChainHandler) chain.getFirst();}catch(Exception e){
			
			c = null;
		}
		
		return c;
	}
	
	@Override
	public final void handle(ClientSession client, Object context) {
		
		ChainHandler n;
		
		if( (n = first()) != null)
			n.handle(client, context);
	}

}
