package unnamed;

/**
 * Key of a ban-list or block-list entry: a user name, an IP address and a label (the computer
 * id), each optional (null). The IP becomes a numeric range; a "*" part covers 0 to 255, so
 * "10.0.*.*" is the range 10.0.0.0 to 10.0.255.255. An address that is not of that form gives the
 * range 0 to 0, which is not indexed. Ranges compare as equal when they overlap.
 */
public final class BanListKey implements Comparable {
	private final String name;
	private final String label;
	private double minAddress = 0.0;
	private double maxAddress = 0.0;

	public BanListKey(final String name, final String ip, final String label) {
		// Lower-cased so that name lookups ignore case.
		this.name = name == null ? null : name.toLowerCase();
		this.label = label;
		if (ip != null) {
			final String[] parts = ip.trim().split("\\.");
			if (parts.length == 4) {
				double min = 0.0;
				double max = 0.0;
				try {
					for (int i = 0; i < 4; i++) {
						// Each part shifts the running value by 256. For example, "10.0.*.*" gives
						// min 10 * 16777216 = 167772160 and max 167772160 + 65535 = 167837695.
						min *= 256;
						max *= 256;
						if (parts[i].equals("*")) {
							max += 255;
						} else {
							final int part = Integer.parseInt(parts[i]);
							if (part < 0 || part > 255) {
								// This is caught below, so an out-of-range part leaves the range
								// at 0 to 0.
								throw new NumberFormatException(ip);
							}
							min += part;
							max += part;
						}
					}
					// Assigned only after all four parts parse, so a failure partway through
					// leaves 0 to 0.
					this.minAddress = min;
					this.maxAddress = max;
				} catch (NumberFormatException ex) {
					// not an address: no range
				}
			}
		}
	}

	public final String getName() {
		return name;
	}

	public final String getLabel() {
		return label;
	}

	public final double getMinAddress() {
		return minAddress;
	}

	public final double getMaxAddress() {
		return maxAddress;
	}

	@Override
	public final int compareTo(final Object o) {
		final BanListKey other = (BanListKey) o;
		// Only the address range is compared; the name and label play no part in the order.
		if (this.maxAddress < other.minAddress) {
			return -1;
		}
		if (this.minAddress > other.maxAddress) {
			return 1;
		}
		return 0;
	}
}
