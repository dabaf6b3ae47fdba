/*
 * Formats each GroupLog event as one CRLF-terminated line: the group's formatted date-time, its
 * time-zone id, " - " and the message text, for example "<date-time> <zone> - hello\r\n". Any
 * failure, including a message that is not a GroupLog, gives an empty string.
 */
package com.alsara.jchat.metadata;

import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

public class AlsaraPatternLayout extends Layout {
	private String conversionPattern;

	public AlsaraPatternLayout() {
		this("%m%n");
	}

	public AlsaraPatternLayout(String pattern) {
		this.conversionPattern = pattern;
	}

	public void setConversionPattern(String conversionPattern) {
		this.conversionPattern = conversionPattern;
	}

	public String getConversionPattern() {
		return this.conversionPattern;
	}

	public void activateOptions() {
	}

	/**
	 * True makes appenders print any throwable on their own, since format never writes it.
	 */
	public boolean ignoresThrowable() {
		return true;
	}

	protected PatternParser createPatternParser(String conversionPattern) {
		return new PatternParser(conversionPattern);
	}

	public String format(LoggingEvent event) {
		String resultStr = "";
		try {
			StringBuffer output = new StringBuffer();

			GroupLog vLog = (GroupLog) event.getMessage();

			output.append(vLog.getGroupDateTime().formatDateTime(
					new Date(vLog.getDateTime())));
			output.append(' ');
			output.append(vLog.getGroupDateTime().getTimeZoneId());
			output.append(" - ");

			output.append(vLog.getMessage());

			output.append("\r\n");

			resultStr = new String(output.toString().getBytes("utf-8"),
					"utf-8");
		} catch (Exception ex) {
			resultStr = "";
		}
		return resultStr;
	}

}
