/*
 * Shows the phone's contacts in a name-filterable, fast-scrolling list where each row carries a
 * star checkbox for marking favorites, and tapping a row opens NewMessage addressed to that
 * contact. On creation, the stored favorite numbers are matched against every contact's number to
 * pre-check rows. Checkbox changes then add or remove numbers in mSelectedContacts, which the
 * button writes back to TexterDB before closing. The adapter keeps the complete contact set apart
 * from the displayed rows, so each filter pass starts from all contacts, and it rebuilds its
 * letter index after every filter result.
 */
package com.gallalix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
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

public class BrowseContacts extends Activity{

    /**
     * Loaded once in onCreate; the same Contact objects go to the adapter, so setSelected calls
     * here show up as checked rows.
     */
    private ArrayList<Contact> mContactList;
    private ArrayAdapter<Contact> mAdapter;
    /**
     * Read from the "mode" intent extra, defaulting to 0 when the extra is absent.
     */
    private int mMode;
    private Button mFButton;
    private EditText mFilter;
    /**
     * Phone numbers currently starred. It starts as the stored favorites or an empty list, so it
     * is never null after onCreate, and it never holds duplicates because add is guarded by
     * contains.
     */
    private ArrayList<String> mSelectedContacts;
    
    private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		// Every edit re-runs the prefix filter with the whole box text; clearing the box restores
		// the full list.
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			mAdapter.getFilter().filter(s);			
		}

	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The theme has to be applied before setContentView so the layout inflates with it.
        if(TexterPreferenceManager.getInstance(BrowseContacts.this).isFree()){
    		setTheme(Utils.getTheme(BrowseContacts.this));
    	}else{
    		setTheme(R.style.Mattel);
    	}
        // requestWindowFeature must come before setContentView, and the custom title layout can
        // only be installed after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.browse_contacts);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
        
        Utils.setTitle(this, (ViewGroup)getWindow().getDecorView(), getResources().getString(R.string.browse_contacts));
        
        mMode = getIntent().getIntExtra("mode", 0);
        
        ListView browseContactslist = (ListView)findViewById(R.id.browseContactslist);
        mFButton = (Button)findViewById(R.id.btnBrowseContacts);
        
        mFilter = (EditText)findViewById(R.id.listFilter);
        
        mContactList = ContactManager.getPhoneContacts(this);        
        browseContactslist.setFastScrollEnabled(true);
        
        mAdapter = new ContactAdapter(this, R.layout.browse_contacts_list, mContactList);
        
        mSelectedContacts = TexterDB.getInstance().getFavorites();  
        
        // Each stored number is compared with every contact number, ignoring case; every contact
        // sharing a favorite's number is marked selected.
        if(mSelectedContacts != null){
	        Iterator<String> it = mSelectedContacts.iterator();
	        while(it.hasNext()){
	        	String phone = it.next();
	        	Iterator<Contact> contacts = mContactList.iterator();
	        	while(contacts.hasNext()){
	        		Contact contact = contacts.next();
	        		if(contact.getNumber().equalsIgnoreCase(phone)){
	        			contact.setSelected(true);
	        		}	        		
	        	}
	        }
        }else{
        	mSelectedContacts = new ArrayList<String>();
        }
        
        browseContactslist.setAdapter(mAdapter);  
        
        // Keeps row children from taking focus so row taps still reach the item click listener.
        browseContactslist.setItemsCanFocus(false);
        
        browseContactslist.setOnItemClickListener (new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	          	
	            // The contact is looked up again by the number shown in the tapped row rather than
	            // by position, so it still resolves correctly while the list is filtered.
	            TextView txt = (TextView)view.findViewById(R.id.text_phone);
	            Contact c = ContactManager.getContactByPhone(BrowseContacts.this, txt.getText().toString().trim());
	            
	    		String s = Contact.formatNameAndNumber(c.getName(), c.getNumber()) + ",";
	    		
	    		Intent i = new Intent(BrowseContacts.this,NewMessage.class);
	    		Bundle b = new Bundle();

	    		// NewMessage receives the formatted name and number followed by a comma under the
	    		// "favorites" key.
	    		b.putString("favorites", s);
	    		i.putExtras(b);
	    		startActivity(i);
	        }
        });       
       
        mFilter.addTextChangedListener(filterTextWatcher);
        
        mFButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With nothing starred, the stored favorites are cleared instead of written.
				if(mSelectedContacts.size() > 0){
					TexterDB.getInstance().insertFavorites(mSelectedContacts);
				}else{
					TexterDB.getInstance().clearFavorites();
				}
				finish();				
			}
		});
                
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	mFilter.removeTextChangedListener(filterTextWatcher);
    }
    
    @Override
    public void onBackPressed() {
    	// Leaving with back finishes without writing favorites, so star changes are saved only
    	// through the button.
    	finish();
    }
    
    /**
     * contactList is what the list shows and is replaced on each filter result; fullList is the
     * untouched snapshot that filtering always starts from. getCount and getItem read contactList
     * rather than the list given to super.
     */
    class ContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer {
    	
    	/**
    	 * Maps a name's first character to the first position in contactList that starts with it;
    	 * sections holds those characters sorted.
    	 */
    	HashMap<String, Integer> alphaIndexer;
        String[] sections;
        
    	private ArrayList<Contact> contactList = new ArrayList<Contact>();
    	private ArrayList<Contact> fullList = new ArrayList<Contact>();
        public ArrayList<Contact> filtered;
        
        ContactAdapter(Context context, int tvId, ArrayList<Contact> list) {
		super(context, tvId, list);
		 contactList.addAll(list);
		 fullList.addAll(list);
		 createSections(0);
	}

    	/**
    	 * Walking backwards lets earlier positions overwrite later ones: for "Ann", "Bob", "Amy"
    	 * at 0, 1, 2, "A" maps to 2 and then to 0, and "B" to 1, giving sections ["A", "B"]. Every
    	 * name needs at least one character, and letters are case-sensitive, so "a" and "A" form
    	 * separate sections.
    	 */
    	private void createSections(int mode){    		
    		alphaIndexer = new HashMap<String, Integer>();
    		int size = contactList.size();
    		
    		// walk backwards so each letter maps to its first position
    		for (int x = size-1; x >= 0; x--) {
        	    String element = contactList.get(x).getName();
        	    alphaIndexer.put(element.substring(0, 1), x);
        	}    		
    		
    		Set<String> sectionLetters = alphaIndexer.keySet();
    		Iterator<String> it = sectionLetters.iterator();
    		
    		ArrayList<String> sectionList = new ArrayList<String>();
    		
    		while(it.hasNext()){
    			String key = it.next();
    			sectionList.add(key);
    		}    		
    		
    		Collections.sort(sectionList);
    		sections = new String[sectionList.size()];
    		sectionList.toArray(sections);    		
    	}
    	
    	public int getCount() {
    		return contactList.size();
    	}

        public Contact getItem(int position) {
            return contactList.get(position);
        }
                	
        public View getView(final int position, View v, ViewGroup parent) {
            View row = v;
            ViewHolder holder = null;
            
            // A holder is created only when a row is newly inflated; recycled rows reuse the one
            // in their tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.browse_contacts_list, parent, false);
                
                holder = new ViewHolder();                
                row.setTag(holder);
            }
            
            holder = (ViewHolder) row.getTag();
           
            final Contact contact = contactList.get(position);
            
            holder.name = (TextView)row.findViewById(R.id.text_name);
            holder.number = (TextView)row.findViewById(R.id.text_phone);
            holder.selection = (CheckBox)row.findViewById(R.id.star);
            // The tag carries the row's current position so the listener resolves the contact in
            // contactList at the moment of the click.
            holder.selection.setTag(position);
            // The listener is attached before setChecked below, so when binding changes a recycled
            // checkbox's state, the listener runs for this row's contact and keeps
            // mSelectedContacts in line with its flag.
            holder.selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					final CheckBox cb = (CheckBox)btn;
		            final Integer n = (Integer) cb.getTag();
		            contactList.get(n).setSelected(isChecked);
		            if(isChecked){
		            	if(!mSelectedContacts.contains(contactList.get(n).getNumber())){
		            		mSelectedContacts.add(contactList.get(n).getNumber());		            		
		            	}
		            }else{
		            	if(mSelectedContacts.contains(contactList.get(n).getNumber())){
		            		mSelectedContacts.remove(contactList.get(n).getNumber());
		            	}
		            }		
				}
			});
            
            holder.selection.setChecked(contact.isSelected());
            
            row.setBackgroundColor(TexterPreferenceManager.getInstance(BrowseContacts.this).getBGColor());
            holder.name.setTextColor(TexterPreferenceManager.getInstance(BrowseContacts.this).getTextColor());
            holder.number.setTextColor(TexterPreferenceManager.getInstance(BrowseContacts.this).getTextColor());
            
            holder.name.setText(contact.getName());
            holder.number.setText(contact.getNumber());
            return row;
        }

		/**
		 * Returns the first position for the section's letter; with the example above, section 1
		 * ("B") gives position 1.
		 */
		public int getPositionForSection(int section) {
			String letter = sections[section];   
			return alphaIndexer.get(letter);
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return sections;
		}
		
		 private class ContactNameFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				 // Runs on the Filter worker thread. Both sides are lowercased and compared with
				 // startsWith, so "jo" matches "John" and "Joan" but not "Mary Jo".
				 CharSequence filterSeq = constraint.toString().toLowerCase();
                                                     
	             FilterResults result = new FilterResults();
	             
	             final ArrayList<Contact> filt = new ArrayList<Contact>();
	             final ArrayList<Contact> lItems = new ArrayList<Contact>();
	             
                 synchronized(this){
                    // Filtering reads a copy of fullList, never contactList, so narrowing the text
                    // and then widening it again finds contacts hidden by earlier passes.
                    lItems.addAll(fullList);
            	 }
                 if(filterSeq != null && filterSeq.toString().length() > 0){
                	 int l = lItems.size();
                     for (int i = 0; i < l; ++i) {
                         Contact c = lItems.get(i);
                         if(c.getName().toLowerCase().startsWith(filterSeq.toString())){
                        	 filt.add(c);
                         }
                     }
                     
                     result.count = filt.size();
                     result.values = filt;
                    
                 }else{
               	  	synchronized(this){
               			result.values = lItems;
               			result.count = lItems.size();
               	  	}

                 }          
                                   
                 return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread and replaces contactList's contents in place with the
				// result, then rebuilds sections so fast-scroll letters reflect only the matching
				// contacts.
				final ArrayList<Contact> temp = (ArrayList<Contact>) results.values;
				
				notifyDataSetChanged();
			    contactList.clear();
			    
			    int l = temp.size();
			    for (int i = 0; i < l; ++i) {
			    	contactList.add(temp.get(i));
			     }
			    createSections(1);
			    notifyDataSetInvalidated();
			}

	 }
		
		private Filter contactFilter;
		
		/**
		 * The filter is created on first use and reused for every later keystroke.
		 */
		@Override
		public Filter getFilter() {
			if(contactFilter == null){
				contactFilter = new ContactNameFilter();
			}
			return contactFilter;
		}

    }    
    
    /**
     * Caches the row's views in the row's tag.
     */
    static class ViewHolder {
        TextView name;
        TextView number;
        CheckBox selection;
    }
    
}
