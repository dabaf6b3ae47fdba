package unnamed;

public final class SessionHolder extends SimpleHandlerBase {
	private ChatGroup session;

	public final ChatGroup getSession() {
		return session;
	}

	public SessionHolder(final ChatGroup session) {
		this.session = session;
	}
}
