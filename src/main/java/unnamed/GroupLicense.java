package unnamed;

/**
 * A group's own licence. This build has no group licence file or key, so every group licence
 * fails closed: the status and the user limit are -1, which the callers treat as refused.
 */
public final class GroupLicense extends VersionAwareHandler {

	/**
	 * The group argument is ignored. No state is kept, so reset has nothing to clear.
	 */
	public GroupLicense(ChatGroup group) {
	}

	@Override
	public final void reset() {
	}

	@Override
	public final int getStatus() {
		return -1;
	}

	public final int getStatusCode() {
		return -1;
	}

	public final int getLimit() {
		return -1;
	}
}
