/*
 * Stand-in for the Facebook Android client's FacebookError (an error reported by the service).
 * It is not the real library.
 */
package com.facebook.android;

/**
 * Extends Throwable, so it is checked here; the real FacebookError extends RuntimeException.
 */
public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
