package unnamed;

/**
 * Marker type of the handlers (ExtendedHandler); it declares nothing.
 */
public interface HandlerMarker {
}
