/*
 * Stand-in for the ad service's ad sizes. It is not the real library.
 */
package com.google.ads;

public class AdSize {

	/** A 320x50 dp banner; the stand-in uses only the height. */
	public static final AdSize BANNER = new AdSize(50);

	private final int mHeight;

	private AdSize(int heightDp) {
		mHeight = heightDp;
	}

	/** Height in dp. */
	public int getHeight() {
		return mHeight;
	}
}
