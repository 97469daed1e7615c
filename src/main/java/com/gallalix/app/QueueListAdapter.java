/*
 * Binds each row of an outbox cursor to an inflated queue_list_item view, showing the formatted
 * schedule time, the contact name for the recipient and the message text. It neither requeries nor
 * observes the data itself; the owning activity refreshes it by swapping in a new cursor.
 */
package com.gallalix.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.common.MessageUtils;
import com.gallalix.data.Contact;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QueueListAdapter extends CursorAdapter {
    private static final String LOG_TAG = "TexterQueueListAdapter";

    private static final boolean LOCAL_LOGV = false;

    private TextView mTo, mMessage, mDate;

    private ImageView mStatus;
    
    private boolean mUnsent = false;

    private SimpleDateFormat mFormat;

    private final LayoutInflater mFactory;

    public QueueListAdapter(Context context, Cursor cursor) {
        // Passing false turns off automatic requery, so content changes show only when the
        // activity hands over a new cursor.
        super(context, cursor, false);
        mFactory = LayoutInflater.from(context);
        
        mFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    }
    
    // 0 = scheduled list, 1 = unsent list
    public void setListType(int type) {
        // Any value other than 0 or 1 leaves the current list type unchanged.
        if(type == 0)
            mUnsent = false;
        if(type == 1)
            mUnsent = true;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // SCHEDULE_TIME holds epoch milliseconds, which are loaded into a Calendar for
        // MessageUtils to format.
        long time = cursor.getLong(cursor.getColumnIndex("SCHEDULE_TIME"));
        mDate = (TextView) view.findViewById(R.id.outbox_date);
        mMessage = (TextView) view.findViewById(R.id.outbox_message);
        mStatus = (ImageView) view.findViewById(R.id.outbox_status);
        mTo = (TextView) view.findViewById(R.id.outbox_to);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String s = MessageUtils.getFormattedDateTime(c, context);
        mDate.setText(s);

        s = cursor.getString(cursor.getColumnIndex("MESSAGE_TO"));
        // The row shows the name of the contact that Contact.get returns for the MESSAGE_TO value.
        mTo.setText(Contact.get(s, true).getName());
        
        s = cursor.getString(cursor.getColumnIndex("MESSAGE"));
        if(mUnsent) {
            cursor.getInt(cursor.getColumnIndex("ERROR_CODE"));
        }
        mMessage.setText(s);
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getCursor().getCount();
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false, because the ListView adds each row view to itself.
        return mFactory.inflate(R.layout.queue_list_item, parent, false);
    }

}
