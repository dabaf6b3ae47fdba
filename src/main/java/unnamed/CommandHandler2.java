package unnamed;

/**
 * Marker interface; it adds nothing beyond ColorSource.
 */
public interface CommandHandler2 extends ColorSource {
}
