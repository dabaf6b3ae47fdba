package com.alsara.core.msn;

/**
 * An <code>MsnAuthException</code> indicates an attempt of passport authentication failed.
 * 
 * <p>
 * A {@link PassportAuthenticator} may put other information in the exception messages, and the information it the most useful for debugging purpose only.
 * Instead, the calling code shall use value of <code>code</code> as the primary information to make decision. In the mean time, calling code may take the
 * <code>message</code> as debugging aid information.
 * </p>
 * <p>
 * If an IOException occurs during the authentication process, the exception has the code 0. The message part is filled with the
 * exception message.
 * </p>
 * 
 * 
 */
@SuppressWarnings("serial")
public final class MsnAuthException extends Exception {
    /**
     * The primary outcome of a failed authentication; 0 marks an I/O failure and 401 marks
     * rejected credentials.
     */
    private final int code;

    /**
     * Constructs an <code>MsnAuthException</code> with the specified detail message and code.
     * 
     * @param code the error code
     * @param message the detail message.
     */
    public MsnAuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
