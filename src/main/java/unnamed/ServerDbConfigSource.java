package unnamed;

/**
 * Marker interface; it adds nothing beyond DbConfigSource.
 */
public interface ServerDbConfigSource extends DbConfigSource {
}
