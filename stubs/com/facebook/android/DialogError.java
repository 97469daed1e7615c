/*
 * Stand-in for the Facebook Android client's DialogError (an error from the sign-in dialog).
 * It is not the real library.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the real DialogError also takes an error code and the failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
