package unnamed;

public final class ZipFileTemplate 
	extends VersionAwareHandler {
	
	/**
	 * ZIP-compressed entries, decoded the same way as those in ZipTemplates.
	 */
	private static final byte[] ENTRY_ONE_DATA = 
			new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
	        -21, -115, 86, 57, 0, 0, 0, 0, 0, 0,
	        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
	        48, 11, -55, 47, 112, -10, -11, 5, 0, 80,
	        75, 7, 8, -66, -108, -26, 105, 8, 0, 0,
	        0, 6, 0, 0, 0 };

	private static final byte[] ENTRY_TWO_DATA = 
			new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
	        -7, -115, 86, 57, 0, 0, 0, 0, 0, 0,
	        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
	        48, 43, 78, -52, 73, 45, 118, 48, 52, 50,
	        78, -53, 73, 44, -50, 72, -50, 72, 44, -47,
	        75, -50, -49, 5, 0, 80, 75, 7, 8, -89,
	        -41, -14, -89, 24, 0, 0, 0, 22, 0, 0,
	        0 };

	private static final byte[] ENTRY_THREE_DATA = 
			new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
	        7, -114, 86, 57, 0, 0, 0, 0, 0, 0,
	        0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
	        48, -45, 2, 0, 80, 75, 7, 8, 91, 38,
	        -71, 9, 3, 0, 0, 0, 1, 0, 0, 0 };
	

	/**
	 * Nothing is held between calls, so there is nothing to reset.
	 */
	@Override
	public final void reset() {
		
	}
	
	/**
	 * Builds a new profile from the compressed entries and fixed values on every call, stores it
	 * with setInfo, and returns its user level, which is always 5.
	 */
	@Override
	public final int getStatus() {
		ClientProfile config = new ClientProfile();
		config.setVersionCode(Compressor.zipDecompress(ZipTemplates.ENTRY_TWO_BYTES));
		config.setDisplayName(Compressor.zipDecompress(ZipTemplates.ENTRY_THREE_BYTES));
		config.setUserLevel(5);
		config.setRoomId(10);
		config.setEmail(Compressor.zipDecompress(ZipFileTemplate.ENTRY_ONE_DATA));
		config.setAvatarUrl(Compressor.zipDecompress(ZipFileTemplate.ENTRY_TWO_DATA));
		config.setContactInfo(Compressor.zipDecompress(ZipFileTemplate.ENTRY_THREE_DATA));
		config.setActive(false);
		config.setOnline(true);
		config.setBanned(true);
		config.setVerified(true);
		this.setInfo(config);
		return config.getUserLevel();
	}
}
