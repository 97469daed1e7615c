/*
 * Lists the phone's contacts with a checkbox each and collects the checked ones. Each check adds a
 * formatted entry to mSelectedContacts and a "name - number" string to mTextContacts, and
 * unchecking removes both. The intent's mode extra (default 0) decides where the picks go. In mode
 * 0 they are written straight into the shared TabContacts.PhoneContacts list, and back sets the
 * parent's result from TabContacts; in mode 1 back returns the strings as the TextContacts array.
 * The adapter also gives fast scroll one section per initial letter.
 */
package com.gallalix.app;

import android.app.ListActivity;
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

import com.gallalix.data.Contact;
import com.gallalix.data.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ScheduleContacts extends ListActivity {

	private ArrayAdapter<Contact>	mAdapter;
	private ArrayList<Contact>		mContactList;
	private ArrayList<String>		mSelectedContacts;
	private ArrayList<String>		mTextContacts;
	private int						mMode;
	private Button					mSend;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	// Window features have to be requested before any content view is set, so this comes
    	// first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mMode = getIntent().getIntExtra("mode", 0);

        // load the phone's contacts
        mContactList = ContactManager.getPhoneContacts(ScheduleContacts.this);

        // Fast scroll takes its letter sections from the adapter's SectionIndexer methods.
        getListView().setFastScrollEnabled(true);

        mAdapter = new ContactAdapter(this, R.layout.contacts, mContactList);
        
        if (mMode == 0) 
        	mSelectedContacts = TabContacts.PhoneContacts;
        else
        	mSelectedContacts = new ArrayList<String>();

        mTextContacts = new ArrayList<String>();

        setListAdapter(mAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		if (mMode == 0) {
			// In mode 0 the result is set on the parent activity rather than this one, built from
			// TabContacts' selection.
			getParent().setResult(RESULT_OK, TabContacts.getSelectedContacts());
		} 
		else if (mMode == 1) {
			// When nothing is checked the result holds the single entry "NONE" instead of an empty
			// array.
			String contactsArray[] = {"NONE"};
			if(mTextContacts.size() > 0) {
			    contactsArray = new String[mTextContacts.size()];
			    contactsArray = mTextContacts.toArray(contactsArray);
			}
			returnIntent.putExtra("TextContacts", contactsArray);
			setResult(RESULT_OK, returnIntent);   
		}
		// The result is already set, so finishing directly replaces the default back handling.
		finish();
	}
    
    class ContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer{

        private ArrayList<Contact> contactList;
        HashMap<String, Integer> alphaIndexer;
        String[] sections;
    	
    	ContactAdapter(Context context, int textViewResourceId, ArrayList<Contact> objects) {
			super(context, textViewResourceId, objects);
            this.contactList = objects;
            
            alphaIndexer = new HashMap<String, Integer>();
            int size = contactList.size();

            // Walk backwards so each initial maps to its first position
            for (int i = size-1; i >= 0; i--) {
            	String element = contactList.get(i).getName();
                // Each name must be non-empty, or substring(0, 1) throws; initials are
                // case-sensitive, so "a" and "A" form separate sections.
                alphaIndexer.put(element.substring(0, 1), i);
            }
            
            Set<String> keys = alphaIndexer.keySet();
            
            Iterator<String> it = keys.iterator();
            ArrayList<String> keyList = new ArrayList<String>();

            while (it.hasNext()) {
                    String key = it.next();
                    keyList.add(key);
            }
            
            // Sorting gives the sections in String order, which is the index getPositionForSection
            // uses.
            Collections.sort(keyList);
            sections = new String[keyList.size()];
            keyList.toArray(sections);
		}
    	
        public int getCount() {
            return this.contactList.size();
        }

        public Contact getItem(int position) {
            return this.contactList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A ViewHolder keeps references to children views to avoid unnecessary calls
                // to findViewById() on each row.
                ViewHolder holder;

                // When convertView is not null, we can reuse it directly, there is no need
                // to re-inflate it. We only inflate a new View when the widget is null.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.contacts, parent, false);
                    holder = new ViewHolder();
                    convertView.setTag(holder);
                } else {
                    // Get the ViewHolder back
                    holder = (ViewHolder) convertView.getTag();
                }

 	            final Contact contact = contactList.get(position);

                // Bind the data with the holder.
                final CheckBox cb = (holder.selection = (CheckBox) convertView.findViewById(R.id.cbSelect));
                // The position tag lets the shared listener find which contact a recycled box
                // belongs to.
                cb.setTag(Integer.valueOf(position));

                // The recycled box's listener is taken off while its state is restored, so only the
                // user's own checks change the picks.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(contact.isSelected());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                        final CheckBox cb = (CheckBox) btn;
                        final Integer index = (Integer) cb.getTag();
                        // Storing the state on the Contact lets setChecked restore it when this
                        // row's view is reused.
                        contactList.get(index).setSelected(isChecked);
                        if(isChecked) {
                        	mSelectedContacts.add(Contact.formatNameAndNumber(contactList.get(index).getName(), contactList.get(index).getNumber()));
                        	mTextContacts.add(contactList.get(index).getName()+" - "+contactList.get(index).getNumber());
                        }
                        else if (mSelectedContacts.contains(Contact.formatNameAndNumber(contactList.get(index).getName(), contactList.get(index).getNumber()))) {
                        	mSelectedContacts.remove(Contact.formatNameAndNumber(contactList.get(index).getName(), contactList.get(index).getNumber()));
                        	mTextContacts.remove(contactList.get(index).getName()+" - "+contactList.get(index).getNumber());
                        }
					}
				});
                
                holder.name = (TextView)convertView.findViewById(R.id.text_name);	            
                holder.number = (TextView)convertView.findViewById(R.id.text_phone);

                holder.name.setText(contact.getName());
                holder.number.setText(contact.getNumber());

                return convertView;
        }

		public int getPositionForSection(int section) {
			String letter = sections[section];
	        // Maps a section index to the first row whose name starts with that letter.
	        return alphaIndexer.get(letter);
		}

		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		public Object[] getSections() {
			return sections;
		}
    }

    /**
     * Caches a row's child views on its tag, so a recycled row brings its holder with it.
     */
    static class ViewHolder {
        TextView name;
        TextView number;
        CheckBox selection;
    }

}
