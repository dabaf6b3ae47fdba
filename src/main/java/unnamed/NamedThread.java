package unnamed;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * 
 * Named thread.
 * 
 */
public class NamedThread extends Thread {

	static final Logger LOG = Logger.getLogger(NamedThread.class);
			
	/**
	 * Attributes store
	 */
	private final HashMap attributes;
	
	/**
	 * set default uncaught exception handler
	 */
	static {

		// Installed once, when the class loads, for every thread in the JVM.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter());
	}

	/**
	 * Incremented atomically, so constructors running at the same time get distinct names.
	 */
	private static final AtomicLong threadCounter = new AtomicLong();

	/**
	 * Creates a thread named by the prefix followed by a running counter.
	 * 
	 * @param threadNamePrefix
	 *            set a name prefix
	 * @param task
	 *            the task to run
	 */
	public NamedThread(String threadNamePrefix, Runnable task) {
		super(task);
		
		attributes = new HashMap();

		// For example, prefix "w-" gives the names "w-0", "w-1" and so on.
		this.setName(threadNamePrefix + threadCounter.getAndIncrement());
	}
	
	/**
	 * <p>只可当前线程设置. </p>
	 * @param key key
	 * @param value value
	 */
	public final void setAttribute(String key, Object value){
		
		checkCurrentThread();
		attributes.put(key, value);
	}
	
	/**
	 * <p>只可当前线程获取. </p>
	 * @param key key
	 * @return key对应的值
	 */
	public final Object getAttribute(String key){
		
		checkCurrentThread();
		return attributes.get(key);
	}
	
	/**
	 * Identity is compared by name, so another thread with the same name passes this check.
	 */
	private void checkCurrentThread() {
		
		try{
		if(!Thread.currentThread().getName().equals(getName()))
			throw new IllegalAccessException("Can't access it from other threads");}catch(Throwable t){ throw sneakyThrow(t); }
	}

	// Rethrows any throwable unchecked, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
