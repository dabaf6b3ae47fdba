package unnamed;
import org.junit.Test;
public class ScratchAdminTest {
	static void p(ServerTestSupport.Client a, String xml, String name) throws Exception {
		a.send(xml); Message m = a.expect(name); System.out.println(">> " + xml + "\n<< " + m);
	}
	@Test
	public void t() throws Exception {
		AdminCommandsTest.configureDefaultGroup();
		ServerTestSupport.Client a = AdminCommandsTest.admin();
		p(a, "<MILC n=\"en\" ndn=\"FRIENDLIST\"/>", "MILC");
		p(a, "<ELC n=\"en\" ndn=\"FRIENDLIST\" LANG_OK=\"Fine\"/>", "ELC");
		p(a, "<MILC n=\"en\" ndn=\"FRIENDLIST\"/>", "MILC");
		p(a, "<MISCC n=\"default\" ndn=\"FRIENDLIST\"/>", "MISCC");
		p(a, "<ESCC n=\"default\" ndn=\"FRIENDLIST\" background=\"123456\"/>", "ESCC");
		p(a, "<MISCC n=\"default\" ndn=\"FRIENDLIST\"/>", "MISCC");
		p(a, "<MICC/>", "MICC");
		p(a, "<ECC><CONFIG><logo value=\"http://h/logo.png\"/></CONFIG></ECC>", "ECC");
		p(a, "<MICC/>", "MICC");
		p(a, "<MRQFLTWD/>", "MRQFLTWD");
		System.out.println(new java.io.File("etc/groups/default").list().length + " " + java.util.Arrays.toString(new java.io.File("etc/groups/default").list()));
	}
}
