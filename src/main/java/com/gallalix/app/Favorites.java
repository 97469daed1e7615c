/*
 * Shows the phone contacts whose numbers match stored favorites as a checkable list and hands the
 * checked picks back to the caller. onCreate matches each stored favorite against the phone
 * contacts to build the rows. The adapter's checkbox listeners then add or remove "name and
 * number" strings in mSelectedContacts. The mode extra picks the layout. In mode 0 the activity
 * has a title and a send button, and it returns picks through setSelectedContacts. In mode 1 it
 * has no title or button, shares its pick list with TabContacts.FAVContacts, and on back reports
 * TabContacts.getSelectedContacts to the parent activity.
 */
package com.gallalix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallalix.common.Utils;
import com.gallalix.data.Contact;
import com.gallalix.data.ContactManager;
import com.gallalix.data.TexterDB;
import com.gallalix.preferences.TexterPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Favorites extends Activity {

	/**
	 * Rows shown by the adapter, in the order of the stored favorites list.
	 */
	private ArrayList<Contact> mContactList;
	private ArrayAdapter<Contact> mAdapter;
	private Button mFButton;
	/**
	 * Picks as strings from Contact.formatNameAndNumber; in mode 1 this is the same list object as
	 * TabContacts.FAVContacts, so checks change that list directly.
	 */
	private ArrayList<String> mSelectedContacts;
	/**
	 * 0 when the launching intent has no "mode" extra.
	 */
	private int mMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// The theme is set before any view exists so it applies to the layout inflated below.
    	if(TexterPreferenceManager.getInstance(this).isFree())
    		setTheme(Utils.getTheme(this));
		else
			setTheme(R.style.Mattel);
    	
    	mMode = this.getIntent().getIntExtra("mode", 0);
    	// requestWindowFeature has to run before setContentView, and the custom title layout can
    	// only be set after it, so the mode test is repeated after setContentView.
    	if(mMode == 0)
    		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	else
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		setContentView(R.layout.favorites);

		if(mMode == 0)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
			Utils.setTitle(this, (ViewGroup)getWindow().getDecorView(), this.getResources().getString(R.string.favorites_contacts));
		}

		ListView browseContactslist = (ListView) findViewById(R.id.favlist);
		mFButton = (Button)findViewById(R.id.btnfavsend);
		
		if(mMode == 1)
			mFButton.setVisibility(View.GONE);

		// Working copy of the phone contacts; matched entries are removed from it so each contact
		// is added at most once, even if a number appears twice among the favorites.
		final ArrayList<Contact> clist = ContactManager.getPhoneContacts(this);
		mContactList = new ArrayList<Contact>();
	
		browseContactslist.setFastScrollEnabled(true);

		mSelectedContacts = TexterDB.getInstance().getFavorites();

		if(mSelectedContacts != null)
		{
			// filter out the selected contacts and show them in the beginning
			// of the list
			for (String nameNum : mSelectedContacts) 
			{
				Iterator<Contact> itr= clist.iterator();
				while(itr.hasNext())
				{
					Contact c = itr.next();
				
					// A favorite matches by number, ignoring case, and only the first match is
					// taken; the break stops the walk right after clist.remove, so the iterator is
					// never advanced over the changed list.
					if (c.getNumber().equalsIgnoreCase(nameNum)) 
					{
						mContactList.add(c);
						clist.remove(c);
						break;
					}
				}
			}
		} 
		else 
		{
			// this info is read from the DB, so if it is null, initialize it
			mSelectedContacts = new ArrayList<String>();
		}

		// reset the list
		mSelectedContacts.clear();

		// if mode is 1, then we start with the list of favorites
		// identified by the Contact Tab's List of the favorites
		if(mMode == 1)
			mSelectedContacts = TabContacts.FAVContacts;
		
		// The adapter holds mContactList itself, so an empty list yields one placeholder row.
		mAdapter = new ContactAdapter(this, R.layout.favorites_item, mContactList);
		browseContactslist.setAdapter(mAdapter);

		mFButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// With no picks the activity finishes without setting a result, so the caller gets
				// the default canceled result.
				if(mSelectedContacts.size() > 0)
				{
					// will write the selected contacts
					setSelectedContacts();
				}

				finish();
			}
		});
	}
	
	public void onBackPressed()
	{
		// In mode 1 the activity runs inside a parent, so the result is set on the parent and
		// comes from TabContacts rather than from this list.
		if(mMode == 1)
		{
			getParent().setResult(RESULT_OK,TabContacts.getSelectedContacts()); 
			finish();
		}
		else
			setSelectedContacts();
	}
	
	private void setSelectedContacts()
	{
		Intent returnIntent = new Intent();

		// "NONE" is the single entry sent when nothing is picked, so the extra is never an empty
		// array.
		String[] favContacts = new String[]{"NONE"};
		
		if (mSelectedContacts.size() > 0) {
			favContacts = new String[mSelectedContacts.size()];
			mSelectedContacts.toArray(favContacts);
		}

		returnIntent.putExtra("SelectedContacts", favContacts);

		// Finishing here also ends the activity on back in mode 0, since onBackPressed does not
		// call the superclass.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Row views kept on each row through its tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView number;
		CheckBox selection;
	}

	/**
	 * Also serves fast-scroll sections: each section is the first letter of a contact name and
	 * points at the first row starting with it.
	 */
	class ContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer { // this
																					// class
																					// renders
																					// the
																					// rows
		private ArrayList<Contact> contactList;
		/**
		 * First letter of a name mapped to the lowest row index with that letter.
		 */
		HashMap<String, Integer> alphaIndexer;
		String[] sections;
		
		ContactAdapter(Context context, int tvrid, ArrayList<Contact> objects) {
			super(context, tvrid, objects);
			contactList = objects;
			alphaIndexer = new HashMap<String, Integer>();
			int size = contactList.size();

			// fill hash map with the first letter of each of the contacts
			for (int x = size-1; x>=0; x--) {
				Contact c = contactList.get(x);
				String ch = c.getName();
				
				// Walking from the end lets earlier rows overwrite later ones: for Ann, Bob, Amy
				// at 0, 1, 2 the loop stores A to 2, B to 1, then A to 0. Letters are
				// case-sensitive, so "a" and "A" are separate sections.
				alphaIndexer.put(ch.substring(0, 1), x);
			}
			
			Set<String> sectionLetters = alphaIndexer.keySet();
		      
		      // create a list from the set to sort
		      Iterator<String> itr = sectionLetters.iterator();
		      ArrayList<String> sectionList = new ArrayList<String>();
		      
		      while(itr.hasNext())
		      {
		    	  String str = itr.next();
		    	  sectionList.add(str);
		      }
		      
		      // String order sorts by character code, so uppercase letters come before lowercase
		      // ones.
		      Collections.sort(sectionList);
			 sections = new String[sectionList.size()];

		      sectionList.toArray(sections);
		}

		public int getCount() {
			// Reports one row when there are no contacts so the "no favorites" message can be
			// drawn.
			return contactList.size() > 0 ? contactList.size() : 1;
		}
		
		public Contact getItem(int position) {
			Contact c;
			// With no contacts, position 0 gets a blank contact instead of an index error.
			if(contactList.size() > 0)
				c = contactList.get(position);
			else
			{
				c = new Contact();
				c.setName("");
				c.setNumber("");
			}

			return c;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when nothing is recycled; the holder's views are looked
			// up again on every call.
			if (convertView == null) {
				convertView = ((LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.favorites_item, parent, false);
			
				ViewHolder holder = new ViewHolder();
				convertView.setTag(holder);
			} 
			
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.name = (TextView) convertView
					.findViewById(R.id.fav_name);

			holder.number = (TextView) convertView
					.findViewById(R.id.fav_phone);

			holder.selection = (CheckBox) convertView
					.findViewById(R.id.favSelect);

			// The row position rides on the checkbox so the listener knows which contact it
			// changes.
			holder.selection.setTag(position);
			
			if(mMode == 0)
			{
				// Mode 0 colors rows from the user's preferences; mode 1 keeps the layout's
				// colors.
				convertView.setBackgroundColor(TexterPreferenceManager.getInstance(Favorites.this).getBGColor());
				holder.name.setTextColor(TexterPreferenceManager.getInstance(Favorites.this).getTextColor());
				holder.number.setTextColor(TexterPreferenceManager.getInstance(Favorites.this).getTextColor());
			}
			
			if(contactList.size() == 0)
			{
				holder.selection.setVisibility(View.INVISIBLE);
				holder.name.setText("No Favorites Found. \n Please add favorites through contacts");
				holder.number.setText("");
			}
			else
			{
				final Contact contact = contactList.get(position);
				// The recycled box's listener is taken off while its state is restored, so only the
				// user's own checks change the picks.
				holder.selection.setOnCheckedChangeListener(null);
				holder.selection.setChecked(contact.isSelected());
				holder.selection
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton btn,
									boolean isChecked) {
								CheckBox cb = (CheckBox) btn;
								Integer n = (Integer) cb.getTag();
							
								// The checked state is kept on the Contact too, so a recycled row
								// restores it at setChecked above.
								contactList.get(n).setSelected(isChecked);
				
								// Example: checking Ann adds her formatted name-and-number string;
								// unchecking removes one copy if the list holds it.
								String numName = Contact.formatNameAndNumber(contactList
										.get(n).getName(), contactList.get(n)
										.getNumber());
							
								// add the contact to the selected list if it is
								// selected, if not selected and in the contacts
								// list, then remove it
								if (isChecked) {
										mSelectedContacts.add(numName);
								} else if (mSelectedContacts.contains(numName)) {
									mSelectedContacts.remove(numName);
								}
							}
						});

				holder.name.setText(contact.getName());
				holder.number.setText(contact.getNumber());
			}

			return (convertView);
		}

		public int getPositionForSection(int section) {
			
			String letter = sections[section];
 
             // Example: with sections A and B, section 1 gives "B" and the row stored for it in
             // alphaIndexer.
             return alphaIndexer.get(letter);
 
     }


     public int getSectionForPosition(int position) {
             return 0;
     }


     public Object[] getSections() {
             return sections;
     }
	}
}
