package unnamed;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;

/**
 * Sets up one named logger with one appender of its own (for the group and message logs), in the
 * way ServerBootstrap2.initLogging sets up the server logs: a log4j XML configuration built in
 * memory and handed to DOMConfigurator. The logger does not pass its events on to the root
 * logger. An empty parameter name leaves that parameter out.
 */
public final class Log4jAppenderConfigurator {

	private Log4jAppenderConfigurator() {
	}

	/**
	 * Every argument must be non-null; patternName or datePatternName may be empty to leave that
	 * param out.
	 */
	public static void configure(String loggerName, String appenderName, String appenderClass, String layoutClass,
			String patternName, String patternValue, String file, String datePatternName, String datePatternValue,
			String level) throws Exception {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">");
		buffer.append("<appender name=\"").append(attr(appenderName)).append("\" class=\"").append(attr(appenderClass)).append("\">");
		buffer.append("<layout class=\"").append(attr(layoutClass)).append("\">");
		appendParam(buffer, patternName, patternValue);
		buffer.append("</layout>");
		// Backslashes become slashes, so C:\logs\a.log is written as C:/logs/a.log.
		appendParam(buffer, "File", file.replace('\\', '/'));
		appendParam(buffer, datePatternName, datePatternValue);
		buffer.append("</appender>");
		buffer.append("<logger name=\"").append(attr(loggerName)).append("\" additivity=\"false\">");
		buffer.append("<level value=\"").append(attr(level)).append("\"/>");
		buffer.append("<appender-ref ref=\"").append(attr(appenderName)).append("\"/>");
		buffer.append("</logger>");
		buffer.append("</log4j:configuration>");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(buffer.toString().getBytes("UTF-8")));
		// Adds to the running log4j configuration; loggers not named here are left as they are.
		DOMConfigurator.configure(doc.getDocumentElement());
	}

	private static void appendParam(StringBuffer buffer, String name, String value) {
		if (name.length() > 0) {
			buffer.append("<param name=\"").append(attr(name)).append("\" value=\"").append(attr(value)).append("\"/>");
		}
	}

	/**
	 * Escapes what would end or break a double-quoted attribute; '&' goes first so the entities
	 * added after it are not escaped twice.
	 */
	private static String attr(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
