package unnamed;

/**
 * Marker interface that adds no members to HandlerMarker.
 */
public interface ExtendedHandler extends HandlerMarker {

}
