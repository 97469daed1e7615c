/*
 * A RelativeLayout subclass that adds only a context constructor.
 */
package com.gallalix.app;

import android.content.Context;
import android.widget.RelativeLayout;

public class QueueListItem extends RelativeLayout {

    public QueueListItem(Context context) {
        super(context);
    }

}
