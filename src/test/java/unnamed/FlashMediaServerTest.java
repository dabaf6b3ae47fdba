package unnamed;

import static org.junit.Assert.*;

import java.util.Optional;

import org.junit.Test;

import com.alsara.core.flashmedia.transport.FlashMediaTransportTest;
import com.alsara.jchat.ServerBootstrap2;

public class FlashMediaServerTest {

	/** A running FlashMediaTransport child of this JVM other than the given one; null after the time. */
	static ProcessHandle mediaProcess(ProcessHandle other, long millis) throws Exception {
		// Checks every 200 ms until the time is up.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(200)) {
			// Matched by command line; other is skipped because a killed process can still show as
			// alive for a while.
			Optional<ProcessHandle> child = ProcessHandle.current().children().filter(p -> p.isAlive() && !p.equals(other)
					&& p.info().commandLine().orElse("").contains("FlashMediaTransport")).findFirst();
			if (child.isPresent()) {
				return child.get();
			}
		}
		return null;
	}

	@Test(timeout = 120000)
	public void chatServerRunsTheMediaSubProcessAndStartsItAgainAfterItDies() throws Exception {
		ServerTestSupport.start();
		ProcessHandle first = mediaProcess(null, 20000);
		assertNotNull(first);
		// the fmtinit is accepted: a refused sub-process ends at once, this one serves RTMP and lives on
		FlashMediaTransportTest.rtmpClient(ServerBootstrap2.rtmpPort).close();
		// A refused sub-process ends at once, so one still alive after 3 s was accepted.
		Thread.sleep(3000);
		assertTrue(first.isAlive());

		first.destroyForcibly();
		// The server must start a new sub-process within 30 s.
		ProcessHandle second = mediaProcess(first, 30000);
		assertNotNull(second);
		FlashMediaTransportTest.rtmpClient(ServerBootstrap2.rtmpPort).close();
	}
}
