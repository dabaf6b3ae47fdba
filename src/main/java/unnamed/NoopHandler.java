package unnamed;

/**
 * Adds nothing to UserSession2.
 */
public final class NoopHandler extends UserSession2 {	

}
