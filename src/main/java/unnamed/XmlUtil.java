/*
 * Loads and saves XML documents with JDOM and a Crimson SAX parser. createSaxBuilder caches one
 * builder per NamedThread and resolves every external entity to empty input. readFile strips a
 * leading UTF-8 byte order mark by rewriting the file before parsing. On any failure it falls back
 * to parseWithoutComments, which removes comment blocks as text, reparses, and writes the result
 * back to the same path. parseBytes and writeDocument log and return null or false, while readUrl,
 * and readFile when the fallback also fails, rethrow the original exception unchecked.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.filter.ContentFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil {
	private static final Logger logger = Logger.getLogger(XmlUtil.class);
	
	private static final ContentFilter COMMENT_FILTER = new ContentFilter(
			ContentFilter.COMMENT);
	
	// 外部实体一律解析为空内容，防止读取本地文件或远程地址
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(final String publicId, final String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * A NamedThread reuses the builder stored under its "saxbuilder" attribute, so each builder
	 * serves one thread only; other threads get a new builder on every call. The false argument
	 * turns validation off.
	 */
	private static SAXBuilder createSaxBuilder() {
		SAXBuilder sb = null;
		final Thread t = Thread.currentThread();

		if (t instanceof NamedThread) {
			sb = (SAXBuilder) ((NamedThread) t).getAttribute("saxbuilder");
			if (sb == null) {
				sb = new SAXBuilder("org.apache.crimson.parser.XMLReaderImpl",
						false);
				sb.setEntityResolver(NO_EXTERNAL_ENTITIES);
				((NamedThread) t).setAttribute("saxbuilder", sb);
			}
		} else {
			sb = new SAXBuilder("org.apache.crimson.parser.XMLReaderImpl",
					false);
			sb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		}

		return sb;
	}

	/**
	 * On failure the whole input is logged as text, decoded as UTF-8 or with the platform charset
	 * if that throws, and null is returned.
	 */
	public static Document parseBytes(final byte[] bytes) {
		final ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		try {
			Document y = createSaxBuilder().build(input);
			input.close();
			return y;
		} catch (Exception e) {
			String xml = "";
			try {
				xml = new String(bytes, "UTF-8");
			} catch (final Exception exp) {
				xml = new String(bytes);
			}
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
					"byte to document error: " + xml + " -- " + e,
					2));
			return null;
		}
	}
	
	/**
	 * Overwrites the file with pretty-printed output, writing empty elements as open and close tag
	 * pairs and using the platform line separator.
	 */
	public static boolean writeDocument(final Document doc, final String filepath) {
		try {
			final Format format = Format.getPrettyFormat();
			format.setExpandEmptyElements(true);
			format.setLineSeparator(System.getProperty("line.separator"));

			final XMLOutputter xo = new XMLOutputter(format);
			final FileOutputStream fos = new FileOutputStream(filepath);
			xo.output(doc, fos);
			fos.close();

			return true;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
					"Error to write xml file " + filepath + " -- " + e,
					2));
			return false;
		}
	}
	
	

	public static Document readFile(final File file) {
		Document doc = null;
		try {


			final FileInputStream fis = new FileInputStream(file);
			final int fileSize = (int) file.length();
			final byte[] firstbytes = new byte[3];
			fis.read(firstbytes);
			final byte[] bytes = new byte[] { (byte) 0xEF, (byte) 0xBB,
					(byte) 0xBF };
			final String utf8 = new String(bytes);
			// Compares the first three bytes with the UTF-8 byte order mark bytes EF BB BF, both
			// decoded with the default charset.
			if (new String(firstbytes).equals(utf8)) {
				// Holds the rest of the file after the mark: a 100-byte file gives 97 bytes. The
				// file is overwritten with them and then parsed again from its path.
				final byte[] content = new byte[fileSize - 3];
				fis.read(content);
				fis.close();
				final String filePath = file.getPath();
				final OutputStream out = new FileOutputStream(filePath,
						false);
				final OutputStream bos = new BufferedOutputStream(out);
				out.write(content);
				out.close();
				bos.close();
				final File tmp = new File(filePath);
				doc = createSaxBuilder().build(tmp);
			} else {
				fis.close();
				doc = createSaxBuilder().build(file);
			}
		} catch (final Exception e) {
			// Any failure above, including a parse error, retries through parseWithoutComments.
			// The original exception is rethrown only when that returns null.
			doc = parseWithoutComments(file);
			if (doc == null) {
				// sneakyThrow itself throws, so this throw statement only satisfies the compiler
				// and never runs.
				throw XmlUtil.<RuntimeException>sneakyThrow(e);
			}
		}
		return doc;
	}

	public static Document readUrlString(final String url)
			throws MalformedURLException {
		return readUrl(new URL(url));
	}

	public static Document readUrl(final URL url) {
		Document doc = null;
		
		try {
			doc = createSaxBuilder().build(url);
		} catch (final Exception e) {
			throw XmlUtil.<RuntimeException>sneakyThrow(e);
		}

		return doc;
	}
	

	/**
	 * Returns null for an empty file or on any error.
	 */
	private static Document parseWithoutComments(final File xmlFile) {
		Document doc = null;
		try {
			final String main = FileUtil.readTextFile(xmlFile, true);
			if (main.length() > 0) {
				int startPos = 0;
				int endPos = 0;
				String mainTmp = main;

				do {
					
					// Each pass cuts from the first "<!--" to the first "-->" after it; the loop ends
					// when either marker is missing.
					startPos = mainTmp.indexOf("<!--");
					endPos = mainTmp.indexOf("-->", startPos);
					// Trace: "a<!--x-->b<!--y-->c" becomes "ab<!--y-->c" on the first pass and
					// "abc" on the second.
					if (startPos > -1 && endPos > -1) {
						final String part1 = mainTmp.substring(0, startPos);
						final String part2 = mainTmp.substring(endPos + 3);

						mainTmp = part1 + part2;
					}
				} while (startPos > -1 && endPos > -1);

				doc = parseBytes(mainTmp.getBytes("UTF-8"));
				if (doc != null) {
					// After a successful reparse, the original file is replaced by the
					// pretty-printed, comment-free document.
					writeDocument(doc, xmlFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(
					logger),
					"file remove comment to document error: " + e, 2));
			doc = null;
		}
		return doc;
	}	

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is erased, so the cast never fails, and the original exception, checked or not,
		// propagates unchanged.
		throw (T) thrown;
	}
}
