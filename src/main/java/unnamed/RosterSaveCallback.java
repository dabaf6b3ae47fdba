package unnamed;

/**
 * The callback of a friend-list save (RosterSync.saveRoster): nothing waits on its result.
 */
public final class RosterSaveCallback extends AsyncAuthUrlParser {

	public RosterSaveCallback(final ChatGroup server, final UserSession user, final AbstractSession context,
			final String owner, final String prefix, final boolean secure) {
		super(server, user, context, prefix);
	}

	@Override
	public final void handleResponse(final UserState state) {
	}
}
