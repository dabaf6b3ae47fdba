package unnamed;

public final class AppConstants {

	/**
	 * Mutable and defaults to 3; the other values are read once when the class loads.
	 */
	public static int logLevel = 3;

	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final String JAVA_HOME = System.getProperty("java.home");

	public static final String CLASS_PATH = System.getProperty("java.class.path");
}
