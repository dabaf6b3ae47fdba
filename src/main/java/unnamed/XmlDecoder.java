/*
 * Turns a parsed JDOM document into a tree of Message objects, one per element, copying the
 * element name, trimmed text and attributes and recursing into child elements. convert ignores
 * comments, while convertWithComments stores the text of the comments just before an element as
 * that child's sequence id. A null document yields null.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;

public class XmlDecoder {
	
	private static final Logger logger = Logger.getLogger(XmlDecoder.class);
	
	public final Message decode(byte[] data) {
	    // Byte input always goes through the comment-dropping mode.
	    return decode(XmlUtil.parseBytes(data), true);
	}
	
	public final Message decode(Document doc, boolean shouldFilterComments) {
		Message out = null;
		if (doc != null) {
			if (shouldFilterComments) {
				out = convert(doc.getRootElement());
			} else {
				out = convertWithComments(doc.getRootElement(), "");
			}
		}
		return out;
	}
	
	/**
	 * Converts an JDOM element representation to a <code>Message</code> object.
	 * 
	 * @param element The JDOM element representing the message
	 * @return The Message object created from this element
	 */
	private Message convert(Element element) {
		Message out = null;
		try {
			out = new Message(element.getName());
			String body = element.getTextTrim();
			// Empty or whitespace-only text leaves the content unset.
			if (body.length() > 0) {
				out.setContent(body);
			}
			List attributes = element.getAttributes();
			for (Iterator ad = attributes.iterator(); ad.hasNext();) {
				Attribute a = (Attribute)ad.next();
				out.putParam(a.getName(), a.getValue());
			}
			List children = element.getChildren();
			for (Iterator cd = children.iterator(); cd.hasNext(); ) {
				Element childElement = (Element)cd.next();
				out.addChild(convert(childElement));
			}
		} catch (Exception e) {
		    LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
                    "decode message error: " + e, 2));
		    out = null;
		}
		return out;
	}
	
	private Message convertWithComments(Element element, String prevComment) {
		Message out = null;
		try {
			StringBuffer buffer = new StringBuffer();
			out = new Message(element.getName());
			// The root is given an empty sequence id, since no comment can precede it here.
			out.setSequenceId(prevComment);
			String body = element.getTextTrim();
			if (body.length() > 0) {
				out.setContent(body);
			}
			List attributes = element.getAttributes();
			for (Iterator ad = attributes.iterator(); ad.hasNext();) {
				Attribute a = (Attribute)ad.next();
				out.putParam(a.getName(), a.getValue());
			}
			
			// getContent keeps elements and comments in document order, which is what lets each
			// comment be tied to the element that follows it.
			List content = element.getContent();
			for (Iterator cd = content.iterator(); cd.hasNext(); ) {
				Object o = cd.next();
				if (o instanceof Element) {
					// Consecutive comments are joined with no separator; for <!--a--><!--b--><x/>,
					// x gets the id ab. The buffer is then reset, so the next sibling starts
					// empty, and comments after the last child element are dropped.
					out.addChild(convertWithComments((Element)o, buffer.toString()));
					if (buffer.length() > 0) {
						buffer = new StringBuffer();
					}
				} else if (o instanceof Comment) {
					buffer.append(((Comment)o).getValue());
				}
			}
		} catch (Exception e) {
		    LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
                    "decode message error: " + e, 2));
		    out = null;
		}
		return out;
	}
}
