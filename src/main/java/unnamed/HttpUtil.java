/*
 * Static helpers for Netty HTTP handling. They turn request URIs into relative names or
 * file-system paths, check If-Modified-Since against a file's timestamp, and send status, redirect
 * and not-modified responses. They also set date, caching, content-type and keep-alive headers.
 * URI helpers decode first and strip the query string after, and resolvePath returns null for
 * paths it refuses, so callers must check. Mime types come from one shared MimeTypeMap keyed by
 * file extension.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.jboss.netty.util.CharsetUtil;

public final class HttpUtil {
  private static final MimeTypeMap mimeTypes = new MimeTypeMap();
  private static Charset utf8Charset = Charset.forName("utf-8");

  private static String stripQuery(String val) {
    // Cuts at the first '?', so "a/b?x=1" becomes "a/b"; a value without '?' comes back unchanged.
    int idx = val.indexOf("?");
    if(idx != -1) {
      val = val.substring(0, idx);
    }
    return val;
  }

  private static String decodeUrl(String uri) {
    String newUri = uri;
    // URLDecoder also turns '+' into a space and throws IllegalArgumentException on a bad escape
    // such as "%zz". The ISO-8859-1 retry runs only if UTF-8 is reported unsupported, and Java
    // requires both charsets on every platform.
    try {
      newUri = URLDecoder.decode(newUri, "UTF-8");
    } catch(UnsupportedEncodingException e) {
      try {
        newUri = URLDecoder.decode(newUri, "ISO-8859-1");
      } catch(UnsupportedEncodingException e1) {
        throw new Error();
      }
    }
    return newUri;
  }

  /**
   * Removes at most one trailing and one leading slash, and the trailing check runs before the
   * query is stripped. So "/rooms/main/?id=3" becomes "rooms/main/", keeping the slash that came
   * before the query.
   */
  public static String normalizePath(String uri) {
    uri = decodeUrl(uri);
    if(uri.endsWith("/")) {// remove ending if needed
      uri = uri.substring(0, uri.length() - 1);
    }
    if(uri.startsWith("/")) {// remove leading slash if needed
      uri = uri.substring(1);
    }
    uri = stripQuery(uri);
    return uri;
  }

  /**
   * The leading separator is kept. On a '/' system, root "www" and "/css/a.css?v=2" give
   * "www//css/a.css".
   */
  public static String resolvePath(String root, String uri) {
    uri = decodeUrl(uri);
    uri = uri.replace('/', File.separatorChar);
    uri = stripQuery(uri); // remove query params if needed
    // Refuses any path segment that starts or ends with a dot (so ".." too), a leading or trailing
    // dot, the text "script>", and any colon. For example, "img/../x", "a/.hidden" and "c:x" all
    // return null.
    if(uri.contains(File.separator + '.') || uri.contains('.' + File.separator) || uri.startsWith(".") || uri.endsWith(".") || uri.contains("script>") || uri.contains(":")) {
      return null;
    }
    return root + File.separator + uri;
  }

  public static boolean isModified(HttpRequest req, File file) {
    try {
      // Returns true when the header is absent or empty, or when its time differs from the file's.
      boolean modified = true;
      String ifModSince = req.getHeader("If-Modified-Since");
      if(ifModSince != null && !ifModSince.equals("")) {
        Date ifModDate = HttpDateFormatter.getFormatter().parse(ifModSince);
        // Integer division drops milliseconds, since HTTP dates carry whole seconds; for example,
        // 1500 ms and 1999 ms both become 1.
        if((ifModDate.getTime() / 1000) == (file.lastModified() / 1000)) { // compare at second precision
          modified = false;
        }
      }
      return modified;
    } catch(ParseException e) {
      // An unparseable date throws its ParseException unchanged, though the method declares no
      // checked exception.
      throw HttpUtil.<RuntimeException>sneakyThrow(e);
    }
  }

  // Send Helpers
  public static void sendNotModified(HttpConnection ctx) {
    HttpResponse resp = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_MODIFIED);
    HttpUtil.setDateHeader(resp);
    ctx.send(resp, false);
  }

  public static void sendRedirect(HttpConnection ctx, String newUri) {
    HttpResponse resp = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.MOVED_PERMANENTLY);
    HttpUtil.setDateHeader(resp);
    resp.setHeader("Location", newUri);
    ctx.send(resp, true);
  }

  public static void sendStatus(HttpConnection ctx, HttpResponseStatus status) {
    HttpResponse resp = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
    resp.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
    // For example, NOT_FOUND gives the plain-text body "Failure: 404 Not Found\r\n".
    resp.setContent(ChannelBuffers.copiedBuffer("Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));
    ctx.send(resp, true);
  }

  // Set Header Helpers
  private static void setDateHeader(HttpResponse resp) {
    resp.setHeader(HttpHeaders.Names.DATE, HttpDateFormatter.getHttpDate());
  }

  public static void setCacheHeaders(HttpResponse resp, File file) {
    HttpUtil.setDateHeader(resp);
    Calendar cal = new GregorianCalendar();
    // Expires is set 60 seconds from now, matching max-age=60. Last-Modified takes the file's
    // time, which isModified later compares against.
    cal.add(Calendar.SECOND, 60);
    resp.setHeader(HttpHeaders.Names.EXPIRES, HttpDateFormatter.getFormatter().format(cal.getTime()));
    resp.setHeader(HttpHeaders.Names.CACHE_CONTROL, "private, max-age="+60);
    resp.setHeader(HttpHeaders.Names.LAST_MODIFIED, HttpDateFormatter.getFormatter().format(new Date(file.lastModified())));
  }

  public static void setContentTypeFromFile(HttpResponse resp, File file) {
    String ctype = HttpUtil.getMimeType(file.getName());
    if(ctype != null) {
      resp.setHeader(HttpHeaders.Names.CONTENT_TYPE, ctype);
    }
  }
  public static void setNoCacheHeaders(HttpResponse resp) {
    HttpUtil.setDateHeader(resp);
    resp.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/html;charset=utf-8");
    resp.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
    // Declares a chunked, keep-alive HTML response that caches must not store.
    resp.setHeader(HttpHeaders.Names.TRANSFER_ENCODING, HttpHeaders.Values.CHUNKED);
    resp.setHeader(HttpHeaders.Names.CACHE_CONTROL, HttpHeaders.Values.NO_CACHE);
    resp.setHeader(HttpHeaders.Names.PRAGMA, HttpHeaders.Values.NO_CACHE);
  }

  public static void setContentTypeFromName(HttpResponse resp, String name) {
    String ctype = HttpUtil.getMimeType(name);
    if(ctype != null) {
      resp.setHeader(HttpHeaders.Names.CONTENT_TYPE, ctype);
    }
  }

  public static void setKeepAliveHeader(HttpRequest req, HttpResponse resp) {
    try {
      // Adds Connection: keep-alive only when a request exists and asks for it. Any exception is
      // swallowed and the response is left as it was.
      if(req == null || !HttpHeaders.isKeepAlive(req)) {
        return;
      }
      resp.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
    } catch(Exception e) {}
  }

  // Request/Response Helpers
  public static QueryStringDecoder decodeQuery(HttpRequest req) {
    // For a non-GET request whose URI has no '?', parameters come from the body decoded as UTF-8,
    // with hasPath false so the whole body is parsed as a query. Otherwise they come from the URI,
    // so a POST to "/x?a=1" has its body ignored.
    if(req.getMethod() != HttpMethod.GET && !req.getUri().contains("?")) {
      return new QueryStringDecoder(req.getContent().toString(HttpUtil.utf8Charset), HttpUtil.utf8Charset, false);
    }
    return new QueryStringDecoder(req.getUri(), HttpUtil.utf8Charset);
  }

  // Utility methods used on file access
  public static RandomAccessFile openRandomAccess(File f) {
    // Returns null instead of throwing when the file cannot be opened, so callers must test for
    // null.
    try {
      return new RandomAccessFile(f, "r");
    } catch(FileNotFoundException e) {
      return null;
    } catch(Exception e) {
      return null;
    }
  }

  public static String getMimeType(String file) {
    // May return null for an unknown extension; both content-type setters then leave the header
    // unset.
    return mimeTypes.lookup(MimeTypeMap.extensionOf(file));
  }

  // Rethrows a checked exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original checked exception propagates as is. The declared
    // RuntimeException return lets callers write "throw sneakyThrow(e)".
    throw (T)thrown;
  }
}
