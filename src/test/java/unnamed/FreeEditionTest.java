package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FreeEditionTest {

	@Test
	public void freeEditionStatusIsTheOneStartupAccepts() {
		// The status 5, user level 5 and 10 users a group checked here are the values startup
		// accepts.
		ZipFileTemplate edition = new ZipFileTemplate();
		assertEquals(5, edition.getStatus());
		// printStartupStatus goes on only with level 5 and 10 users a group
		assertEquals(5, edition.getConfig().getUserLevel());
		assertEquals(10, edition.getConfig().getRoomId());
		assertFalse(edition.isReady());

		// The Info reply reports the same values: vt is the level and l the user count.
		Message info = edition.process(new Message("Info"), edition.getConfig());
		assertEquals("5", info.getParam("vt").getContent());
		assertEquals("10", info.getParam("l").getContent());
		assertEquals("1", info.getParam("aav").getContent());
		assertEquals("1", info.getParam("aft").getContent());
		assertEquals("1", info.getParam("awda").getContent());
	}
}
