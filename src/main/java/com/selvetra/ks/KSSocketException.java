/*
 * Within these classes, only the KSSocket constructor throws it, with host:port and the cause in
 * the message.
 */
package com.selvetra.ks;

/**
 * The CRL server could not be reached.
 */
public class KSSocketException extends Exception {

	public KSSocketException(String message) {
		super(message);
	}
}
