/*
 * StreamInfo subtype whose only code is a constructor that forwards its arguments to the parent,
 * leaving the received messageType and intParam1 unused.
 */
package unnamed;

public final class StoredOfflineMessage extends StreamInfo {

	/**
	 * 构造函数，messageType 与 intParam1 固定以 0 传给父类
	 */
	public StoredOfflineMessage(final long longParam1, final String session, final long longParam2,
			final String str2, final int messageType, final String str3,
			final int intParam1, final int intParam2, final Message message) {
		super(longParam1, session, longParam2, str2, 0, str3, 0, intParam2, message);

	}

}
