/*
 * A Gallery subclass with no behaviour of its own.
 */
package com.gallalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery that GalleryLayout shows its social adapter in.
 */
public class GalleryWidget extends Gallery {

	public GalleryWidget(Context context) {
		super(context);
	}

	/**
	 * This two-argument form is the one a layout inflater calls, so the widget can be named in
	 * xml.
	 */
	public GalleryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
