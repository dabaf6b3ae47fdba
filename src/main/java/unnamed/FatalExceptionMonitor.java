/*
 * MINA exception monitor that logs any uncaught exception reported to it at error level and then
 * terminates the JVM with exit status 1.
 */
package unnamed;

import org.apache.mina.util.ExceptionMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FatalExceptionMonitor extends ExceptionMonitor {

	private static final Logger log = LoggerFactory
			.getLogger(FatalExceptionMonitor.class);

	public FatalExceptionMonitor() {
		super();
	}

	/*
	 * @see
	 * org.apache.mina.util.ExceptionMonitor#exceptionCaught(java.lang.Throwable
	 * )
	 */
	public void exceptionCaught(Throwable cause) {
		log.error(new StringBuilder("uncaught exception: ").append(cause)
				.toString());
		System.exit(1);
	}
}
