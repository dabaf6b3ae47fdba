/*
 * Converts Message trees to XML, either as UTF-8 bytes built from a hand-written string or as a
 * JDOM Element. Static helpers decode UTF-8 buffers and frame encoded bytes in one of three ways:
 * a trailing NUL, or deflate compression with or without a length prefix. Element and attribute
 * names are written as given; only attribute values and content are escaped.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Element;

public final class XmlWriter {

    private static final Charset utf8 = Charset.forName("utf-8");

    /**
     * Escapes only ", &, < and >. The apostrophe and other characters pass through unchanged. For
     * example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeXml(String text) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        int size = text.length();

        while (true) {
            if (i >= size) {
                return buffer.toString();
            }

            char ch = text.charAt(i);
            switch (ch) {
                case '\"':
                    buffer.append("&quot;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '\n':
                    buffer.append('\n');
                    break;
                case '\r':
                    buffer.append('\r');
                    break;
                default:
                    buffer.append(ch);
            }

            ++i;
        }
    }

    public final ByteBuffer encode(Message message) {
        // The encoder's buffer may have a backing array longer than its limit. Exactly limit bytes
        // are therefore copied into a fresh buffer, which is rewound to position 0 for reading.
        ByteBuffer buffer = utf8.encode(buildXmlString(message).toString());
        if (buffer == null) {
            return null;
        }

        int len = buffer.limit();
        ByteBuffer r = ByteBuffer.allocate(len);
        r.put(buffer.array(), 0, len);
        r.rewind();
        return r;
    }

    private static final byte[] crlf = new byte[] { '\r', '\n' };

    public static String decode(ByteBuffer buffer) {
        // Decodes from position to limit and leaves the buffer's position at its limit.
        return utf8.decode(buffer).toString();
    }

    public static ByteBuffer appendNul(ByteBuffer buffer) {
        ByteBuffer r = ByteBuffer.allocate(buffer.limit() + 1);
        // Copies the input from position to limit and then the NUL. The result is left positioned
        // after the NUL, so it must be flipped before reading.
        r.put(buffer);
        r.put((byte) 0);
        return r;
    }

    public static ByteBuffer frameGzip(ByteBuffer buffer) {
        // array() takes the whole backing array regardless of position and limit. nowrap false
        // gives zlib-wrapped deflate, prefixed by its length in ASCII digits and CRLF: 42
        // compressed bytes give "42\r\n" then the data, 46 bytes in all.
        byte[] compressed = Compressor.deflateCompress(buffer.array(), false);
        byte[] lenBytes = String.valueOf(compressed.length).getBytes();
        ByteBuffer r = ByteBuffer.allocate(lenBytes.length + crlf.length + compressed.length);
        r.put(lenBytes);
        r.put(crlf);
        r.put(compressed);
        return r;
    }

    public static ByteBuffer frameDeflate(ByteBuffer buffer) {
        // nowrap true gives raw deflate with no header, checksum or length prefix.
        byte[] compressed = Compressor.deflateCompress(buffer.array(), true);
        ByteBuffer r = ByteBuffer.allocate(compressed.length);
        r.put(compressed);
        return r;
    }

    private StringBuffer buildXmlString(Message message) {
        StringBuffer xml = new StringBuffer();
        xml.append("<");
        xml.append(message.getMessageName());
        List attrs = message.getParamValues();

        // The loop's update step closes each value's quote, so params id=1 and tp=2 on message m
        // render as <m id="1" tp="2">.
        for (Iterator attrIterator = attrs.iterator(); attrIterator.hasNext(); xml.append("\"")) {
            XmlAttribute attr = (XmlAttribute) attrIterator.next();
            xml.append(" ");
            xml.append(attr.getName());
            xml.append("=\"");
            xml.append(escapeXml(attr.getValue()));
        }

        xml.append(">");
        if (message.getContent().length() > 0) {
            xml.append(escapeXml(message.getContent()));
        }

        List children = message.getChildren();

        Message child;
        // Children are appended recursively after the content, in list order. Sequence ids are not
        // written in this form.
        for (Iterator childIterator = children.iterator(); childIterator.hasNext(); xml.append(buildXmlString(child))) {
            child = (Message) childIterator.next();
        }

        xml.append("</");
        xml.append(message.getMessageName());
        xml.append(">");
        return xml;
    }

    public final Element toJdomElement(Message message) {
        Element e = new Element(message.getMessageName());
        String content = message.getContent();
        if (content.length() > 0) {
            e.setText(content);
        }

        List attrs = message.getParamValues();
        int size = attrs.size();

        for (int i = 0; i < size; ++i) {
            XmlAttribute attr = (XmlAttribute) attrs.get(i);
            e.setAttribute(attr.getName(), attr.getValue());
        }

        Iterator iterator = message.getChildren().iterator();
        while (true) {
            while (iterator.hasNext()) {
                Message child = (Message) iterator.next();
                // A child with a non-empty sequence id is preceded by an XML comment holding that
                // id.
                if (child.getSequenceId().length() > 0) {
                    e.addContent(new Comment(child.getSequenceId()));
                }

                Element jdomElement = this.toJdomElement(child);
                e.addContent(jdomElement);
            }

            return e;
        }
    }

}
