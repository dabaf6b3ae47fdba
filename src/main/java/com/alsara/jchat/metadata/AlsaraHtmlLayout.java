/*
 * Renders each logged MessageLog as one HTML table row (date, time, sender, recipient, optional
 * source location, message), and getHeader and getFooter open and close the page and table around
 * those rows. The header's columns depend on locationInfo, so the flag must be set before the
 * header is written for rows to line up. Rows alternate background colour by a counter shared
 * across calls to format.
 */
package com.alsara.jchat.metadata;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.HtmlUtil;

public class AlsaraHtmlLayout extends Layout {

	/**
	 * Placed before every stack-trace line after the first, so each one starts on a new HTML line
	 * indented by four spaces.
	 */
	private static String indent = "<br>&nbsp;&nbsp;&nbsp;&nbsp;";
	/**
	 * Counts the rows formatted so far; even counts get the tinted background, so rows 0, 2, 4 are
	 * shaded and rows 1, 3 are plain.
	 */
	private AtomicInteger rowCounter;
	/**
	 * When true, both the header and every row gain a File:Line column.
	 */
	private boolean locationInfo = false;
	private String title = "Log Messages -- Powered by www.chatvendor.example";

	public AlsaraHtmlLayout() {
		this.rowCounter = new AtomicInteger(0);
	}

	public void setLocationInfo(boolean locationInfo) {
		this.locationInfo = locationInfo;
	}

	public boolean getLocationInfo() {
		return this.locationInfo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}
	
	public String getContentType(){
		return "text/html";
	}

	public void activateOptions() {
	}

	/**
	 * Date and time come from the message's own DateFormatter, so each group's formatter decides
	 * their text. Any exception, including a ClassCastException when the message is not a
	 * MessageLog, yields an empty string and leaves rowCounter unchanged.
	 */
	public String format(LoggingEvent event) {
		String resultStr;
		try {
			MessageLog mLog = (MessageLog) event.getMessage();

			Date dateVar = new Date(mLog.getDateTime());
			String dateStr = HtmlUtil.escape(mLog.getGroupDateTime()
					.formatDate(dateVar));
			String timeStr = HtmlUtil.escape(mLog.getGroupDateTime()
					.formatTime(dateVar));

			StringBuffer sbuf = new StringBuffer();

			if (rowCounter.get() % 2 == 0) {
				sbuf.append(Layout.LINE_SEP + "<tr bgcolor=\"#e0edff\">"
						+ Layout.LINE_SEP);
			} else {
				sbuf.append(Layout.LINE_SEP + "<tr>" + Layout.LINE_SEP);
			}

			sbuf.append("<td>");
			sbuf.append(dateStr);
			sbuf.append("</td>" + Layout.LINE_SEP);

			sbuf.append("<td>");
			sbuf.append(timeStr);
			sbuf.append("</td>" + Layout.LINE_SEP);

			sbuf.append("<td title=\"From\">");
			sbuf.append(HtmlUtil.escape(mLog.getFromUserNickName()));
			sbuf.append("</td>" + Layout.LINE_SEP);

			sbuf.append("<td title=\"To\">");
			sbuf.append(HtmlUtil.escape(mLog.getToUserNickName()));
			sbuf.append("</td>" + Layout.LINE_SEP);

			if (locationInfo) {
				sbuf.append("<td>");
				sbuf.append(Transform.escapeTags(event.getLocationInformation().getFileName() + ":" + event.getLocationInformation().getLineNumber()));
				sbuf.append("</td>" + Layout.LINE_SEP);
			}

			sbuf.append("<td title=\"Message\" style=\"word-break:break-all\">");
			sbuf.append(HtmlUtil.escape(mLog.getMessage()));
			sbuf.append("</td>" + Layout.LINE_SEP);

			sbuf.append("</tr>" + Layout.LINE_SEP);

			if (event.getNDC() != null) {
				sbuf
						.append("<tr><td bgcolor=\"#993300\" style=\"font-size : xx-small;\" colspan=\"6\" title=\"Nested Diagnostic Context\">");
				sbuf.append("NDC: "
						+ Transform.escapeTags(event.getNDC()));
				sbuf.append("</td></tr>" + Layout.LINE_SEP);
			}

			// getThrowableStrRep is null when no throwable is attached; because ignoresThrowable
			// returns false, the stack trace is printed only here.
			String[] s = event.getThrowableStrRep();
			if (s != null) {
				sbuf
						.append("<tr><td bgcolor=\"#993300\" style=\"color:White; font-size : xx-small;\" colspan=\"6\">");
				appendThrowableAsHTML(s, sbuf);
				sbuf.append("</td></tr>" + Layout.LINE_SEP);
			}

			// Incremented only after the row is fully built, so a row that throws does not shift
			// the shading of later rows.
			rowCounter.incrementAndGet();
			
			resultStr = new String(sbuf.toString().getBytes("utf-8"), "utf-8");
			
		} catch (Exception e) {
			resultStr = "";
		}
		
		return resultStr;
	}

	/**
	 * Writes the first line flush and each later line after indent, all tag-escaped; a null or
	 * empty array adds nothing. For {"Ex: boom", "at A.b"} the output is "Ex: boom", a line break,
	 * then indent plus "at A.b".
	 */
	void appendThrowableAsHTML(String[] s, StringBuffer sbuf) {
		if (s != null) {
			int len = s.length;
			if (len == 0)
				return;
			sbuf.append(Transform.escapeTags(s[0]));
			sbuf.append(Layout.LINE_SEP);
			for (int i = 1; i < len; i++) {
				sbuf.append(indent);
				sbuf.append(Transform.escapeTags(s[i]));
				sbuf.append(Layout.LINE_SEP);
			}
		}
	}

	/**
	 * Opens the document with a UTF-8 charset, a title and a style block, then leaves the table
	 * open after its header row; getFooter closes it. The title is inserted without escaping.
	 */
	public String getHeader() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" + LINE_SEP);
		sbuf.append("<html>" + LINE_SEP);
		sbuf.append("<head>" + LINE_SEP);
		sbuf.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>" + LINE_SEP);
		sbuf.append("<title>" + title + "</title>" + LINE_SEP);
		sbuf.append("<style type=\"text/css\">" + LINE_SEP);
		sbuf.append("<!--" + LINE_SEP);
		sbuf.append("body, table {font-family: arial,sans-serif; font-size: x-small;}"
						+ LINE_SEP);
		sbuf.append("th {background: #336699; color: #FFFFFF; text-align: left;}"
						+ LINE_SEP);
		sbuf.append("-->" + LINE_SEP);
		sbuf.append("</style>" + LINE_SEP);
		sbuf.append("</head>" + LINE_SEP);
		sbuf.append("<body bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">"
						+ LINE_SEP);
		sbuf.append("<!-- profile html code -->" + LINE_SEP);
		sbuf.append("<br>" + LINE_SEP);
		sbuf
				.append("<table cellspacing=\"0\" cellpadding=\"4\" border=\"0\" bordercolor=\"#224466\" width=\"100%\">"
						+ LINE_SEP);
		sbuf.append("<tr>" + LINE_SEP);
		sbuf.append("<th>Date</th>" + LINE_SEP);
		sbuf.append("<th>Time</th>" + LINE_SEP);
		sbuf.append("<th>From</th>" + LINE_SEP);
		sbuf.append("<th>To</th>" + LINE_SEP);
		if (locationInfo) {
			sbuf.append("<th>File:Line</th>" + LINE_SEP);
		}
		sbuf.append("<th>Message</th>" + LINE_SEP);
		sbuf.append("</tr>" + LINE_SEP);
		return sbuf.toString();
	}

	public String getFooter() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("</table>" + LINE_SEP);
		sbuf.append("<br>" + LINE_SEP);
		sbuf.append("</body></html>");
		return sbuf.toString();
	}

	/**
	 * False tells log4j appenders that this layout prints the throwable itself.
	 */
	public boolean ignoresThrowable() {
		return false;
	}
}
