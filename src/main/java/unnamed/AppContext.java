/*
 * Pairs one XmlWriter with one XmlDecoder. getInstance hands back the shared instance from
 * InstanceHolder, and both getters return the objects fixed at construction, since no setter
 * replaces them.
 */
package unnamed;

/**
 * Process-wide holder of the XML writer and decoder, reached through getInstance.
 */
public final class AppContext {
  private XmlWriter _xmlWriter;

  private XmlDecoder _xmlDecoder;

  public static AppContext getInstance() {
    return InstanceHolder.instance;
  }

  AppContext() {
    this(new XmlWriter(), new XmlDecoder());
  }

  private AppContext(XmlWriter xmlWriter, XmlDecoder xmlDecoder) {
    this._xmlWriter = xmlWriter;
    this._xmlDecoder = xmlDecoder;
  }

  public final XmlWriter getXmlWriter() {
    return _xmlWriter;
  }

  public final XmlDecoder getXmlDecoder() {
    return _xmlDecoder;
  }
}
