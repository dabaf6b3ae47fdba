/*
 * Static file helpers for reading UTF-8 text, copying files and directory trees, deleting trees,
 * checking a data directory and zipping a folder. copyFile hands its stream to writeStream, which
 * creates parent directories and closes both streams. zipDirectory starts a mutual recursion:
 * addDirectoryToZip calls addFileToZip for each entry, which sends subdirectories back.
 * readTextFile, copyFile and writeStream catch errors and give no sign of failure, while
 * checkDirectoryAccess and zipDirectory let them reach the caller.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtil {
	/**
	 * Platform path separator, used both to join file paths and to build zip entry names.
	 */
	private static String separator = System.getProperty("file.separator");

	/**
	 * The UTF-8 character set, used to read text files.
	 */
	private static final Charset utf8Charset = Charset.forName("UTF-8");

	/**
	 * Returns the file's non-empty lines, each ending in CRLF, e.g. lines "a", "", "b" give
	 * "a\r\nb\r\n"; lines holding only spaces are kept. Any exception, such as a missing file,
	 * yields an empty string.
	 */
	public final static String readTextFile(File file, boolean cutLF) {
		InputStreamReader reader = null;
		LineNumberReader buf_reader = null;
		String value = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file),
					utf8Charset);

			StringBuffer buffer = new StringBuffer();

			// 读取缓冲
			buf_reader = new LineNumberReader(reader);
			String line;

			// Read in the file's contents, skipping empty lines
			while ((line = buf_reader.readLine()) != null) {
				if (line.equals("") == false) {
					buffer.append(line);
					buffer.append("\r\n");
				}
			}
			value = buffer.toString();
			return value;
		} catch (Exception e) {
			value = "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (java.io.IOException exception) {
				}
			}
			if (buf_reader != null) {
				try {
					buf_reader.close();
				} catch (java.io.IOException exception) {
				}
			}
		}
		return value;
	}

	/**
	 * Copies inStream to file_name in 8096-byte chunks after creating missing parent directories.
	 * It closes inStream as well as the output, even when copying fails, and a failed copy can
	 * leave a partial file.
	 */
	private static void writeStream(InputStream inStream, String file_name) {
		BufferedOutputStream targetStream = null;
		File targetFile = new File(file_name);

		// 确保路径存在
		File parent = targetFile.getParentFile();
		if (parent != null && parent.exists() == false) {
			parent.mkdirs();
		}

		try {

			targetStream = new BufferedOutputStream(new FileOutputStream(
					targetFile));
			byte[] data = new byte[8096];
			int readBytes = 0;
			while (true) {
				readBytes = inStream.read(data);
				// read returns -1 only at end of stream; a count of 0 writes nothing and the loop
				// goes on.
				if (readBytes == -1)
					break;
				targetStream.write(data, 0, readBytes);
			}

		} catch (Exception e) {
		} finally {

			// 确保关闭串流
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}

			// 确保输出串流关闭
			if (targetStream != null) {
				try {
					targetStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Does nothing when inFile does not exist; otherwise the stream opened here is closed by
	 * writeStream.
	 */
	public final static void copyFile(String inFile, String outFile) {
		File file = new File(inFile);
		if (file.exists() == true) { // 档案存在才续存
			BufferedInputStream uploadStream = null;
			// 建立来源档案的编码串流
			try {
				uploadStream = new BufferedInputStream(new FileInputStream(file));
				writeStream(uploadStream, outFile);
			} catch (Exception e) {
			}
		}
	}

	// 将内部资料夹内档案复制到外部资料夹
	public final static void copyDirectory(String inDir, String toDir) {
		// Copies the files of this level first, then recurses into each subdirectory. mkdir
		// creates one level only; if it fails, file copies below still create their parents
		// through writeStream.
		File[] files = (new File(inDir)).listFiles();
		int i;

		for (i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				copyFile(inDir + separator + files[i].getName(), toDir
						+ separator + files[i].getName());
			}
		}

		for (i = 0; i < files.length; i++) {
			if (files[i].isDirectory() == true) {
				String fromDir = inDir + separator + files[i].getName();
				String newToDir = toDir + separator + files[i].getName();

				File newToDirFile = new File(newToDir);

				// 确保新目录已经建立
				newToDirFile.mkdir();

				// 递归复制子目录
				copyDirectory(fromDir, newToDir);
			}
		}
	}

	/**
	 * 删除路径
	 */
	public final static void deleteDirectory(String dirlist) {
		// Deletes depth first: the files, then each subdirectory recursively, and the directory
		// itself last, because File.delete removes only an empty directory. Failed deletes are not
		// reported.
		File dir = new File(dirlist);
		File[] files = dir.listFiles();
		int i;
		for (i = 0; i < files.length; i++) {
			File f = files[i];
			if (files[i].isFile() == true) {
				String full_file = f.getAbsolutePath();
				File ff = new File(full_file);
				if (ff.exists() == true) {
					ff.delete();
				}
			} else if (files[i].isDirectory() == true) { // Is Directory
				String full_dir = f.getAbsolutePath();
				deleteDirectory(full_dir);
			}
		}
		dir.delete();
	}

	/**
	 * 确认路径是否可用并存在. 会建立此路径。
	 *
	 * @param path
	 */
	public final static void checkDirectoryAccess(String path) {
		try {
			File f = new File(path);
			if (f.exists()) {
				// Separate messages tell apart an unreadable path, an unwritable one and one that
				// is neither.
				boolean canRead = f.canRead() ? true : false;
				boolean canWrite = f.canWrite() ? true : false;

				if (!canRead && !canWrite)
					throw new Exception("Data path: " + path
							+ " can't read and write");
				else if (!canRead)
					throw new Exception("Data path: " + path + " can't read");
				else if (!canWrite)
					throw new Exception("Data path: " + path + " can't write");
			} else {
				// The isDirectory test lets the check pass when mkdirs returns false because the
				// directory already came into being.
				if (!f.mkdirs() && !f.isDirectory())
					throw new Exception("Data path: " + path + " can't create");
			}
		} catch (Throwable t) {
			// rethrown unchanged, although the method declares no exceptions
			throw FileUtil.<RuntimeException>rethrow(t);
		}
	}

	// 将来源路径下的所有档案打包到 outFile
	public final static void zipDirectory(String folder, String outFile)
	throws IOException {
		// Writes every entry of folder into a new zip at outFile. Entry names start with the
		// folder's own name, e.g. /data/logs holding a.txt yields logs/a.txt where the separator
		// is /.
		ZipOutputStream out = null;// 输出档案

		FileOutputStream dest = null;
		try {
			dest = new FileOutputStream(outFile);
			out = new ZipOutputStream(dest);
			addDirectoryToZip("", folder, out);// 建立压缩的内档
		} finally {
			// Closing out also closes dest; close errors are ignored.
			if (out != null) {
				try {
					out.flush();
				} catch (Exception exp) {
				}
				try {
					out.close();
				} catch (Exception exp) {
				}
			}
		}
	}

	/**
	 * A directory is handed back to addDirectoryToZip. A regular file becomes one entry named path
	 * + separator + file name, copied in 1024-byte reads.
	 */
	private static void addFileToZip(String path, String file, ZipOutputStream out)
	throws IOException {
		FileInputStream in = null;
		File file_info = new File(file);

		if (file_info.isDirectory()) {
			addDirectoryToZip(path, file, out);
			return;
		}
		try {
			byte filebyte[] = new byte[1024];
			// 逐字节读取档案 Prepare file for reading
			in = new FileInputStream(file);

			// 建立ZIP档案输出
			out.putNextEntry(new ZipEntry((path + separator + file_info.getName())));
			// 由原始档写到 输出档
			int len;
			while ((len = in.read(filebyte)) > 0)
				out.write(filebyte, 0, len);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception exp) {
				}
			}
		}
	}

	/**
	 * At the top level (empty path) the folder's own name becomes the prefix, and deeper levels
	 * append each folder name, giving names like logs/old/x.txt. An empty directory adds no entry.
	 */
	private static void addDirectoryToZip(String path, String folder,
			ZipOutputStream out) throws IOException {
		File folder_info = new File(folder);
		String[] files = folder_info.list();// 读取档案目录内容

		// 逐次读取路径内各档案
		int i, n = files.length;
		for (i = 0; i < n; i++) {
			if (path.length() == 0)
			{
				addFileToZip(folder_info.getName(), folder + separator
						+ files[i], out);
			} else {
				addFileToZip(path + separator + folder_info.getName(), folder
						+ separator + files[i], out);
			}
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler accepts throwing any
	 * Throwable, checked ones included, without wrapping. The return type only lets callers write
	 * throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
