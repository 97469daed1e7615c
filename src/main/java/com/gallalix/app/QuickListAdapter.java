/*
 * Binds each cursor row to a list item: newView inflates quicktext_list_item, and bindView puts
 * the row's library_text value into its quick_text view.
 */
package com.gallalix.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class QuickListAdapter extends CursorAdapter {

	private final LayoutInflater mFactory;
	TextView mText;
	Context mContext;

	public QuickListAdapter (Context context, Cursor cursor){
		super(context, cursor);
		mContext = context;
		mFactory = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		mText = (TextView) view.findViewById(R.id.quick_text);

		String text = cursor.getString(cursor.getColumnIndex("library_text"));
		mText.setText(text);

	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list itself adds the returned view to its parent.
		return mFactory.inflate(R.layout.quicktext_list_item, parent, false);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

}
