package unnamed;

import java.text.DecimalFormat;

/**
 * Shared constants for the decompressing handlers, plus the contract a version handler implements.
 * Each byte array is a complete ZIP local entry that Compressor.zipDecompress reads back into a
 * string.
 */
public interface ZipTemplates {
	static final byte[] ENTRY_ZERO_BYTES = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
        -28, 94, -115, 55, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
        48, -53, -55, 76, 78, -51, 43, 78, 5, 0,
        80, 75, 7, 8, 25, -12, 104, 87, 9, 0,
        0, 0, 7, 0, 0, 0 };
	static final byte[] ENTRY_ONE_BYTES = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
        -37, 107, 16, 55, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
        48, -53, -55, 76, 78, -51, 43, 78, -43, 75,
        73, 44, 1, 0, 80, 75, 7, 8, -49, 109,
        14, -62, 13, 0, 0, 0, 11, 0, 0, 0 };
	/**
	 * Built by a static method rather than a literal. The array is created once, when the
	 * interface is initialised.
	 */
	static final byte[] ENTRY_TWO_BYTES = createEntryTwoBytes();
	static final byte[] ENTRY_THREE_BYTES = new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
        74, 82, 42, 65, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
        48, 51, 50, 48, 52, 50, -80, 52, 52, 0,
        0, 80, 75, 7, 8, 117, 0, 123, 37, 10,
        0, 0, 0, 8, 0, 0, 0 };
	
	static byte[] createEntryTwoBytes() {
		// The formatter is created and thrown away. The method's result depends only on the array
		// below.
		new DecimalFormat("0000");
		return new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
	        -62, 76, 21, 65, 0, 0, 0, 0, 0, 0,
	        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
	        48, 51, 48, 50, 48, 51, 48, 0, 0, 80,
	        75, 7, 8, 52, 42, 11, 71, 8, 0, 0,
	        0, 6, 0, 0, 0 };
	}
	
	void reset();
	
	int getStatus();
	
	ClientProfile getConfig();
	
	/**
	 * Handles one incoming message for the given profile and returns the reply element.
	 */
	Message process(Message msg, ClientProfile profile);
	
	boolean isReady();
}
