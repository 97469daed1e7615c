/*
 * Holds a contact's fields and keeps a process-wide lookup cache: get asks ContactManager once per
 * address string and keeps the answer, falling back to a contact named by its number.
 */
package com.gallalix.data;

import com.gallalix.app.TexterApp;

import java.util.HashMap;

/**
 * A phone contact: id, name, number and whether it is selected in a list.
 */
public class Contact {

	/** Contacts already looked up by number. */
	private static final HashMap<String, Contact> sCache = new HashMap<String, Contact>();

	private String mID;
	private String mName;
	private String mNumber;
	private boolean mIsSelected;

	public Contact() {
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean selected) {
		mIsSelected = selected;
	}

	/**
	 * The form a recipient field carries, e.g. "Ann <5556>".
	 */
	public static String formatNameAndNumber(String name, String number) {
		return name + " <" + number + ">";
	}

	/**
	 * The contact for a number, looked up once and remembered. When no contact matches, the
	 * contact is named by the number itself. canBlock is kept for the callers; the lookup always
	 * runs on the calling thread.
	 */
	public static Contact get(String address, boolean canBlock) {
		// The lookup runs while the lock is held, so a second thread asking for any number waits,
		// and one number is never looked up twice at once.
		synchronized (sCache) {
			Contact contact = sCache.get(address);
			if (contact == null) {
				contact = ContactManager.getContactByPhone(TexterApp.sTexterApp, address);
				if (contact == null) {
					contact = new Contact();
					contact.setName(address);
					contact.setNumber(address);
				}
				// Misses are cached too, so a contact added later is not seen for that number
				// until sCache is cleared; keys are exact strings, so 5551234 and +15551234 are
				// separate entries.
				sCache.put(address, contact);
			}
			return contact;
		}
	}
}
