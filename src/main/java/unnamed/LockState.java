package unnamed;

/**
 * The full licence: the licensed profile, its daily re-check and the lock value sent to clients.
 * This build carries no full licence: nothing creates one, so the server runs as the free edition
 * that ZipFileTemplate describes, and the full-licence branches stay unreachable.
 */
public abstract class LockState extends VersionAwareHandler {

	/**
	 * The profile now in force; refresh takes it and returns the one to use next.
	 */
	public abstract ClientProfile getCurrent();

	/**
	 * Checks the licence again and returns the profile it grants; throws ProcessingException when
	 * it has expired, InternalException for a wrong address, ServerException when it is missing.
	 */
	public abstract ClientProfile refresh(ClientProfile current) throws Exception;

	public abstract void update(ClientProfile profile);

	/**
	 * Derived from the time passed in, so the caller chooses the moment it is computed for.
	 */
	public abstract String computeLockValue(long currentTime);
}
