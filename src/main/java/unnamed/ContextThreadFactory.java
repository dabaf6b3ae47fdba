package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Every thread gets the same prefix, "Context Thread " by default. What the name becomes after
 * that is up to NamedThread.
 */
public final class ContextThreadFactory implements ThreadFactory {
	
	private final String namePrefix;
	
	public ContextThreadFactory() {
		this("Context Thread ");
	}
	
	public ContextThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public final Thread newThread(Runnable r) {
		Thread t = new NamedThread(this.namePrefix, r);
		return t;
	}
}
