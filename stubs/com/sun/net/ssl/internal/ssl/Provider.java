/*
 * Stand-in for JDK 8's com.sun.net.ssl.internal.ssl.Provider, which is gone from Java 17.
 * On JDK 8 that class was only an alias of the built-in JSSE provider ("SunJSSE"); this one is
 * the same: it copies the built-in provider's services, so installing it changes nothing.
 */
package com.sun.net.ssl.internal.ssl;

import java.security.Security;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", 1.0, "Stand-in for the JDK 8 alias of the built-in JSSE provider");
		putAll(Security.getProvider("SunJSSE"));
	}
}
