package com.gallalix.data;

/**
 * The Class SocialContacts.
 */
public class SocialContacts {
	
	/** The m is selected. */
	private boolean mIsSelected;
	
	/** The m type. */
	private int mType;
	
	/** The m id. */
	private String mID;
	
	/** The m name. */
	private String mName;
	
	/** The m status message. */
	private String mStatusMessage;
	
	/**
	 * Instantiates a new social contacts.
	 *
	 * @param name the name
	 * @param id the id
	 * @param type the type
	 */
	public SocialContacts(String name, String id, int type){
		// The selection flag is not set here, so a new contact starts unselected.
		mID = id;
		mName = name;
		mType = type;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName(){
		return mName;
	}
	
	/**
	 * Gets the iD.
	 *
	 * @return the iD
	 */
	public String getID(){
		return mID;
	}
	
	/**
	 * Checks if is selected.
	 *
	 * @return true, if is selected
	 */
	public boolean isSelected(){
		return mIsSelected;
	}
	
	/**
	 * Sets the selected.
	 *
	 * @param status the new selected
	 */
	public void setSelected(boolean status){
		// Only the selection flag is mutable after construction.
		mIsSelected = status;
	}

}
