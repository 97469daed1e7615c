/*
 * Shows contacts in an expandable list with four fixed groups: the phone book, loaded through
 * ContactManager, and Facebook, Twitter and LinkedIn, each filled with five placeholder contacts.
 * The adapter maps each group position to its backing list through the same switch in getChild,
 * getChildId and getChildrenCount, so those three must stay in step with the groups array. Child
 * rows are inflated from a layout, and a ViewHolder is kept in each row's tag while rows are
 * reused. Only phone book children can be selected.
 */
package com.gallalix.app;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.gallalix.data.Contact;
import com.gallalix.data.ContactManager;

import java.util.ArrayList;

public class Scheduler extends ExpandableListActivity {

	ExpandableListAdapter mAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter builds all its lists in its constructor, so the contacts are read once for
        // each creation of the activity.
        mAdapter = new TexterListAdapter(this);
        setListAdapter(mAdapter);
	}
	
	public class TexterListAdapter extends BaseExpandableListAdapter { 
		private Context mContext; 
		private ArrayList<Contact> mContactList;
		private ArrayList<Contact> mFaceBook;
		private ArrayList<Contact> mTwitter;
		private ArrayList<Contact> mLinkedIn;
		
		/**
		 * The order here fixes the group positions 0 to 3 that every switch below relies on.
		 */
		private String[] groups = { "Phone Book", "Facebook", "Twitter", "LinkedIn" };
	 
		public TexterListAdapter(Context context) {
			mContext = context; 
			mContactList = ContactManager.getPhoneContacts(mContext);
			mFaceBook = new ArrayList<Contact>();
			mTwitter = new ArrayList<Contact>();
			mLinkedIn = new ArrayList<Contact>();
			
			// The same Contact object goes into all three social lists, so a change to Facebook
			// child 2 also shows in Twitter and LinkedIn child 2. Their IDs are "0" to "4".
			for(int i = 0; i < 5; i++){
				Contact c = new Contact();
				c.setID(""+i);
				c.setName("Account"+i);
				c.setNumber("None");
				mFaceBook.add(c);
				mTwitter.add(c);
				mLinkedIn.add(c);
			}
		} 
		
		@Override 
		public Object getChild(int groupPosition, int childPosition) { 
			Contact returnVal = null;
			// A group outside 0 to 3 leaves the result null.
			switch(groupPosition){
				case 0:
					returnVal = mContactList.get(childPosition);
					break;
				case 1:
					returnVal = mFaceBook.get(childPosition);
					break;
				case 2:
					returnVal = mTwitter.get(childPosition);
					break;
				case 3:
					returnVal = mLinkedIn.get(childPosition);
					break;
			}
			return returnVal; 
		} 
	 
		@Override 
		public long getCombinedChildId(long groupId, long childId) { 
			// The base combines the group id with the child id, so the social groups' shared
			// contact IDs stay apart.
			return super.getCombinedChildId(groupId, childId); 
		} 
	 
		@Override 
		public long getChildId(int groupPosition, int childPosition) { 
			Contact ret = null;
			switch(groupPosition){
				case 0:
					ret = mContactList.get(childPosition);
					break;
				case 1:
					ret = mFaceBook.get(childPosition);
					break;
				case 2:
					ret = mTwitter.get(childPosition);
					break;
				case 3:
					ret = mLinkedIn.get(childPosition);
					break;
			}
			
			// Contact IDs are parsed as longs, so an ID that is not numeric throws
			// NumberFormatException. For example, Twitter child 3 has ID "3" and returns 3. The
			// child position is the fallback only when no contact was found.
			return ret == null ? childPosition : Long.parseLong(ret.getID()); 
		} 
	 
		public Object getChildById(long id) {
			return null; 
		} 
	 
		
		@Override 
		public int getChildrenCount(int groupPosition) { 
			int returnVal = 0;
			// Any group outside 0 to 3 reports no children.
			switch(groupPosition){
				case 0:
					returnVal = mContactList.size();
					break;
				case 1:
					returnVal = mFaceBook.size();
					break;
				case 2:
					returnVal = mTwitter.size();
					break;
				case 3:
					returnVal = mLinkedIn.size();
					break;
			}
			return returnVal;
		} 
		public TextView getGenericView() { 
			// Layout parameters for the ExpandableListView 
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams( 
			ViewGroup.LayoutParams.FILL_PARENT, 
			64); 
	
			TextView textView = new TextView(Scheduler.this); 
			textView.setLayoutParams(lp); 
			// Center the text vertically 
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); 
			// Set the text starting position 
			textView.setPadding(36, 0, 0, 0);
			return textView; 
		} 
				
		@Override 
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
		View convertView, ViewGroup parent) { 
			// Inflation happens only for a new row. Reused rows keep the holder set here, though
			// its views are looked up again below on each bind.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.contacts, parent, false);

				final ViewHolder vh = new ViewHolder();
				convertView.setTag(vh);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			Contact contact = (Contact)getChild(groupPosition, childPosition);
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.number = (TextView) convertView.findViewById(R.id.text_phone);
			holder.selection = (CheckBox) convertView.findViewById(R.id.cbSelect);
			// The checkbox carries the child's id so the listener can tell which contact it
			// belongs to.
			holder.selection.setTag(Long.valueOf(getChildId(groupPosition, childPosition)));
			holder.selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView,
						final boolean isChecked) {
					final CheckBox cb = (CheckBox) buttonView;
					final Long id = (Long) cb.getTag();
					
				}

			});

			// The listener is attached before this call, so setting the state can trigger it for
			// the newly bound contact.
			holder.selection.setChecked(contact.isSelected());

			holder.name.setText(contact.getName());
			holder.number.setText(contact.getNumber());
			
			return convertView; 
		} 
	 
		@Override 
		public Object getGroup(int groupPosition) { 
			return groups[groupPosition]; 
		} 
	 
		@Override 
		public int getGroupCount() { 
			return groups.length; 
		} 
	 
		@Override 
		public long getGroupId(int groupPosition) { 
			return groupPosition; 
		} 
	 
		@Override 
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, 
		ViewGroup parent) { 
			// convertView is ignored, so each group header is a new TextView.
			TextView textView = getGenericView(); 
			textView.setText(getGroup(groupPosition).toString());
			if(groupPosition !=0) textView.setClickable(false); 
			// The tag records which group the header belongs to.
			textView.setTag(Integer.valueOf(groupPosition));
			return textView; 
		} 
	 
		@Override 
		public boolean isChildSelectable(int groupPosition, int childPosition) { 
			 return groupPosition == 0;
		} 
	 
		@Override 
		public boolean hasStableIds() { 
			// Child ids come from contact IDs and are combined with the group id by the base
			// class, so they stay the same across refreshes.
			return true; 
		} 
	 
	}
	
	/**
	 * Holds a row's views so a reused row can be rebound.
	 */
	static class ViewHolder {
		CheckBox selection;
		TextView name;
		TextView number;
	}
}
