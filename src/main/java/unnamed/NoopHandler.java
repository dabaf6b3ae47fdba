package unnamed;

/**
 * Adds nothing to BanListEntry.
 */
public final class NoopHandler extends BanListEntry {	

}
