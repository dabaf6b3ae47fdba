/*
 * Base for callbacks that answer HTTP queries against a file store. Each instance owns an
 * ImageResizer, and subclasses implement handleQuery on the decoded query string. Two static
 * helpers validate a single file name and prepare a data directory.
 */
package unnamed;

import java.io.File;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class FileStoreHandler implements ResponseCallback {

	protected static final Logger logger = Logger
			.getLogger(FileStoreHandler.class);
	protected ImageResizer store;

	public FileStoreHandler() {
		store = new ImageResizer();
	}

	protected abstract boolean handleQuery(QueryStringDecoder qd);

	/**
	 * Accepts a name only when it is non-null and not blank and contains none of .., \, /, :, *,
	 * ?, ", < , > or |, so it cannot carry a path separator or a parent reference. Example:
	 * "a.png" passes, while "../a.png" and "c:x" fail.
	 */
	protected static boolean isSafeName(final String item) {
		if (item == null) {
			return false;
		}

		try {
			if (item.length() == 0) {
				return false;
			}

			if (item.trim().length() == 0) {
				return false;
			}

			if (item.indexOf("..") >= 0) {
				return false;
			}

			if (item.indexOf("\\") >= 0) {
				return false;
			}

			if (item.indexOf("/") >= 0) {
				return false;
			}

			if (item.indexOf(":") >= 0) {
				return false;
			}

			if (item.indexOf("*") >= 0) {
				return false;
			}

			if (item.indexOf("?") >= 0) {
				return false;
			}

			if (item.indexOf("\"") >= 0) {
				return false;
			}

			if (item.indexOf("<") >= 0) {
				return false;
			}

			if (item.indexOf(">") >= 0) {
				return false;
			}

			if (item.indexOf("|") >= 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * An existing path must be both readable and writable. A missing path is created with mkdir,
	 * so its parent must already exist, and an empty index.html is made inside it. Each failure
	 * queues a delayed error log entry, then throws, and the exception is rethrown unchecked.
	 */
	protected static void ensureDataDir(final String path) {
		StringBuffer buf;
		DelayLoggerTask dlt;

		try {
			final File f = new File(path);

			if (f.exists()) {
				final boolean rMode = f.canRead();
				final boolean wMode = f.canWrite();

				if (!rMode && !wMode) {
					buf = new StringBuffer("Data path: ");
					buf.append(path).append(" can't read and write");
					dlt = new DelayLoggerTask(new LogWrapper(logger), buf
							.toString(), 2);
					LoggerExecutor.getInstance().execute(dlt);
					throw new Exception();
				} else if (!rMode) {
					buf = new StringBuffer("Data path: ");
					buf.append(path).append(" can't read");
					dlt = new DelayLoggerTask(new LogWrapper(logger), buf.toString(),
							2);
					LoggerExecutor.getInstance().execute(dlt);
					throw new Exception();
				} else if (!wMode) {
					buf = new StringBuffer("Data path: ");
					buf.append(path).append(" can't write");
					dlt = new DelayLoggerTask(new LogWrapper(logger), buf.toString(),
							2);
					LoggerExecutor.getInstance().execute(dlt);
					throw new Exception();
				}
			} else {
				if (f.mkdir()) {
					final File index = new File(path + File.separator + "index.html");

					if (!index.createNewFile()) {
						dlt = new DelayLoggerTask(new LogWrapper(logger),
								"Can not create index.html file", 2);
						LoggerExecutor.getInstance().execute(dlt);
						throw new Exception();
					}
				} else {
					buf = new StringBuffer("Data path: ");
					buf.append(path).append(" can't create");
					dlt = new DelayLoggerTask(new LogWrapper(logger), buf.toString(),
							2);
					LoggerExecutor.getInstance().execute(dlt);
					throw new Exception();
				}
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * The cast to the inferred type parameter is erased, so a checked exception leaves without a
	 * throws clause. The RuntimeException return type lets callers write throw, although the
	 * method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable exception) throws T {
		throw (T) exception;
	}
}
