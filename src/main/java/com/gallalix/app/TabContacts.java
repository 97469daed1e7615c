package com.gallalix.app;

import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.gallalix.common.TexterConstants;
import com.gallalix.common.Utils;
import com.gallalix.data.ContactManager;
import com.gallalix.data.SocialContacts;
import com.gallalix.preferences.TexterPreferenceManager;

import java.util.ArrayList;

/**
 * Picks recipients on five tabs: phone contacts, favourites, and the Facebook, Twitter and
 * LinkedIn contacts that the feeds cached. The tabs fill the static lists, and on back they set
 * getSelectedContacts() as this activity's result.
 */
public class TabContacts extends TabActivity {

	public static final ArrayList<String> PhoneContacts = new ArrayList<String>();
	public static final ArrayList<String> FAVContacts = new ArrayList<String>();
	public static final ArrayList<String> FBContacts = new ArrayList<String>();
	public static final ArrayList<String> TWContacts = new ArrayList<String>();
	public static final ArrayList<String> LIContacts = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TexterPreferenceManager.getInstance(this).isFree()) {
			setTheme(Utils.getTheme(this));
		} else {
			setTheme(R.style.Mattel);
		}

		// Emptied before the first tab starts, as ScheduleContacts and Favorites hold these lists
		PhoneContacts.clear();
		FAVContacts.clear();
		FBContacts.clear();
		TWContacts.clear();
		LIContacts.clear();

		addTab("sms", R.string.sms, new Intent(this, ScheduleContacts.class).putExtra("mode", 0));
		addTab("favorites", R.string.favorites_contacts, new Intent(this, Favorites.class).putExtra("mode", 1));
		addTab("facebook", R.string.facebook, new Intent(this, SocialTab.class).putExtra("type", TexterConstants.FACEBOOK_CONTACTS));
		addTab("twitter", R.string.twitter, new Intent(this, SocialTab.class).putExtra("type", TexterConstants.TWITTER_CONTACTS));
		addTab("linkedin", R.string.linkedIn, new Intent(this, SocialTab.class).putExtra("type", TexterConstants.LINKEDIN_CONTACTS));
	}

	private void addTab(String tag, int label, Intent content) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(content));
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, getSelectedContacts());
		finish();
	}

	/**
	 * The picked contacts: phone and favourite ones as "Name <number>", social names tagged <FB>,
	 * <TW> or <LI>.
	 */
	public static Intent getSelectedContacts() {
		Intent intent = new Intent();
		intent.putExtra(TexterConstants.SELECTED_PHONE_CONTACTS, PhoneContacts.toArray(new String[0]));
		intent.putExtra(TexterConstants.SELECTED_FAV_CONTACTS, FAVContacts.toArray(new String[0]));
		intent.putExtra(TexterConstants.SELECTED_FB_CONTACTS, FBContacts.toArray(new String[0]));
		intent.putExtra(TexterConstants.SELECTED_TW_CONTACTS, TWContacts.toArray(new String[0]));
		intent.putExtra(TexterConstants.SELECTED_LI_CONTACTS, LIContacts.toArray(new String[0]));
		return intent;
	}

	/**
	 * One social network's cached contacts ("type" is a TexterConstants *_CONTACTS code), each with
	 * a check box; a checked name goes into that network's list with its tag.
	 */
	public static class SocialTab extends ListActivity {

		private ArrayList<SocialContacts> mContacts;
		private ArrayList<String> mSelected;
		private String mTag;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int type = getIntent().getIntExtra("type", TexterConstants.FACEBOOK_CONTACTS);
			if (type == TexterConstants.TWITTER_CONTACTS) {
				mContacts = ContactManager.getTWContacts();
				mSelected = TWContacts;
				mTag = "<TW>";
			} else if (type == TexterConstants.LINKEDIN_CONTACTS) {
				mContacts = ContactManager.getLIContacts();
				mSelected = LIContacts;
				mTag = "<LI>";
			} else {
				mContacts = ContactManager.getFacebookContacts();
				mSelected = FBContacts;
				mTag = "<FB>";
			}

			ArrayList<String> names = new ArrayList<String>();
			for (SocialContacts contact : mContacts) {
				names.add(contact.getName());
			}
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			SocialContacts contact = mContacts.get(position);
			contact.setSelected(l.isItemChecked(position));
			if (contact.isSelected()) {
				mSelected.add(contact.getName() + mTag);
			} else {
				mSelected.remove(contact.getName() + mTag);
			}
		}

		@Override
		public void onBackPressed() {
			getParent().setResult(RESULT_OK, getSelectedContacts());
			finish();
		}
	}
}
