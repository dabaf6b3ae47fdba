package unnamed;

/**
 * Marker interface; it adds nothing beyond DbConfigSource.
 */
public interface CommandHandler2 extends DbConfigSource {
}
