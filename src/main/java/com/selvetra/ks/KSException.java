/*
 * Carries a failure as message text; an integer code is stored as its decimal string, e.g. -401
 * becomes "-401".
 */
package com.selvetra.ks;

/**
 * A failure of the certificate library, with a message or one of the KSResult codes.
 */
public class KSException extends Exception {

	public KSException(int code) {
		super(String.valueOf(code));
	}

	public KSException(String message) {
		super(message);
	}
}
