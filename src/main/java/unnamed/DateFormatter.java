/*
 * Formats dates as text in one time zone fixed at construction, with separate patterns for the
 * date, the 12-hour time and both together. The constructor applies the zone to all three.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {

    private TimeZoneOffset config = new TimeZoneOffset();
    private String timeZoneId = "GMT";
    private TimeZone timeZone;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * hh with a gives a 12-hour clock plus an AM/PM marker, so in an English locale 13:05:09
     * prints as 01:05:09 PM.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

    public DateFormatter(TimeZoneOffset config, String timeZoneId) {
        super();
        this.config = config;
        this.timeZoneId = timeZoneId;
        // An unrecognised zone id yields GMT rather than an error.
        timeZone = TimeZone.getTimeZone(this.timeZoneId);
        dateTimeFormat.setTimeZone(timeZone);
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
    }

    public final SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    public final String getTimeZoneId() {
        return timeZoneId;
    }

    public final TimeZoneOffset getConfig() {
        return config;
    }
    public final String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    public final String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public final String formatTime(Date date) {
        return timeFormat.format(date);
    }

    /**
     * Formatting now as yyyy-MM-dd and parsing it back gives the midnight that starts today in
     * this zone. A parse failure returns the current time instead.
     */
    public final long getTodayMillis() {
        long time = 0L;
        try {
            time = dateFormat.parse(dateFormat.format(new Date())).getTime();
        } catch (Exception e) {
            time = System.currentTimeMillis();
        }
        return time;
    }
}
