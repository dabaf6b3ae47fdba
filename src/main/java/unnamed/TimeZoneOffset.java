package unnamed;

/**
 * A time-zone offset in whole hours as the configuration writes it, for example "8" or "-5". The
 * text is kept as given; the zone id is built from it as "GMT" plus the signed offset.
 */
public final class TimeZoneOffset {

	private final String offset;

	public TimeZoneOffset() {
		// No offset given means "0".
		this("0");
	}

	public TimeZoneOffset(String offset) {
		this.offset = offset;
	}

	public final boolean isNegative() {
		// Only a leading "-" counts, so "+5" and "5" are both positive. A null offset throws here.
		return this.offset.startsWith("-");
	}

	public final String getOffset() {
		return this.offset;
	}

	@Override
	public String toString() {
		return this.offset;
	}
}
