package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Utility class for determining geographical region based on IP address.
 */
public final class IpRegionLocator {
	/**
	 * Collection of IP ranges with their corresponding region labels.
	 */
	private final ArrayList ipRanges;

	/**
	 * Constructs a new IP region locator and loads IP range data.
	 */
	public IpRegionLocator() {
		super();
		ipRanges = new ArrayList();
		loadRanges();
	}

	/**
	 * Determines the geographical region for a given IP address.
	 * @param ipAddress The IP address to lookup (e.g., "192.168.1.1").
	 * @return The country/region name corresponding to the IP, or "Unknown" if not found.
	 */
	public final String lookupRegion(final String ipAddress) {
		String result = "Unknown";
		
		// Loopback is answered before parsing and never searched in the ranges.
		if (ipAddress.equals("127.0.0.1")) {
			return "Localhost";
		}
		
		// Expects four dotted decimal parts. Fewer parts throw ArrayIndexOutOfBoundsException and
		// non-numeric parts throw NumberFormatException. Neither is caught here, so both reach the
		// caller.
		String[] parts = ipAddress.split("\\.");
		int[] octets = new int[4];
		
		for (int i = 0; i < 4; i++) {
			octets[i] = Integer.parseInt(parts[i]);
		}
		
		double ipValue = octets[0] * 256.0 * 256.0 * 256.0 + octets[1] * 256.0 * 256.0 + octets[2] * 256.0 + octets[3];
		int low = 0;
		// With no ranges loaded, high is -1, the loop never runs, and "Unknown" is returned.
		int high = ipRanges.size() - 1;
		
		// binary search over the sorted ranges
		while (low <= high) {
			// The binary search is only correct if the file lists ranges in ascending,
			// non-overlapping order.
			final int mid = (int)Math.floor((low + high) / 2);
			final IpRange range = (IpRange)ipRanges.get(mid);
			final double startIp = range.start;
			final double endIp = range.end;
			
			if (startIp <= ipValue && ipValue <= endIp) {
				result = range.label;
				break;
			}
			
			if (ipValue < startIp) {
				high = mid - 1;
			} else {
				low = mid + 1;
			}
		}
		
		return result;
	}

	/**
	 * Loads IP range data from the configuration file.
	 */
	private void loadRanges() {
		final String filename = "lib" + AppConstants.FILE_SEPARATOR + ServerBootstrap2.ipToCountryFileName;
		
		try {
			FileReader fileReader = new FileReader(filename);
			BufferedReader reader = new BufferedReader(fileReader);
			// Skips the header line.
			reader.readLine();
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				
				if (line.length() > 0) {
					// Splits on the "," between quoted fields. The outer quotes left on the first
					// and last fields are stripped below.
					String[] fields = line.split("\",\"");
					
					// Rows without exactly five fields are skipped.
					if (fields.length == 5) {
						String startIpStr = fields[0].replaceAll("\"", "");
						String endIpStr = fields[1].replaceAll("\"", "");
						String countryName = fields[4].replaceAll("\"", "");
						// Fields 0 and 1 are the numeric start and end of a range, and field 4 is
						// its label.
						final IpRange range = new IpRange(Double.parseDouble(startIpStr), Double.parseDouble(endIpStr), countryName);
						ipRanges.add(range);
					}
				}
			}
			
			fileReader.close();
			reader.close();
		} catch (Exception e) {
			// File not found or read error
			// Silently handle error
		}
	}
}
