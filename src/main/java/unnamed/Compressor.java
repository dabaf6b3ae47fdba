/*
 * Static byte compression helpers: gzip compression, reading the first entry of a zip archive into
 * a string, and deflate compression in raw or zlib form. None of them throws. A failure is logged
 * through the asynchronous LoggerExecutor and reported as a null result from gzipCompress and
 * zipDecompress, or as an empty array from deflateCompress. Each method closes its streams in
 * finally and ignores close errors.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class Compressor {
    private static final org.apache.log4j.Logger logger = Logger.getLogger(Compressor.class);

    public static byte[] gzipCompress(byte[] originBytes) {
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(originBytes);
            // finish writes the remaining compressed data and the gzip trailer into out; reading
            // out before this call would give a truncated stream.
            gzip.finish();
            byte[] zipBytes = out.toByteArray();
            return zipBytes;
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
                    "compress bytes by gzip error: " + e, 2));
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * Only the first entry is read and any later entries are ignored. The bytes become a string in
     * the platform default charset, and null input returns null.
     */
    public static String zipDecompress(byte[] zipBytes) {
        if (zipBytes == null) {
            return null;
        }

        ZipInputStream zipIn = null;
        ByteArrayInputStream byteIn = null;
        ByteArrayOutputStream out = null;

        String gzipDecompressStr = null;
        try {
            out = new ByteArrayOutputStream();
            byteIn = new ByteArrayInputStream(zipBytes);
            zipIn = new ZipInputStream(byteIn);
            zipIn.getNextEntry();
            byte[] by = new byte[1024];
            int c = 0;
            while ((c = zipIn.read(by)) != -1) {
                out.write(by, 0, c);
            }

            gzipDecompressStr = out.toString();
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
                    "decompress bytes by zip error: " + e, 2));
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (Exception e) {
                }
            }

            if (byteIn != null) {
                try {
                    byteIn.close();
                } catch (Exception e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }

        }

        return gzipDecompressStr;
    }

    public static byte[] deflateCompress(byte[] bytes, boolean bool) {
        // Stays empty if compression fails, so callers get a zero-length array rather than null.
        byte[] returnVal = new byte[0];
        // Level -1 is the library's default compression level. When bool is true the output is raw
        // deflate with no zlib header or checksum; when false it is a zlib-wrapped stream.
        Deflater deflater = new Deflater(-1, bool);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOut = new DeflaterOutputStream(out, deflater);

        try {
            deflaterOut.write(bytes);
            deflaterOut.finish();
            returnVal = out.toByteArray();
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
                    "compress bytes by deflater error: " + e, 2));
        } finally {
            try {
                // end releases the Deflater's native memory, which closing a DeflaterOutputStream
                // built with a caller-supplied Deflater does not do.
                deflater.end();
            } catch (Exception e) {
            }

            try {
                deflaterOut.close();
            } catch (Exception e) {
            }

            try {
                out.close();
            } catch (Exception e) {
            }
        }

        return returnVal;
    }
}
