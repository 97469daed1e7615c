/*
 * Built from the parts of one received SMS. It joins their bodies, takes the sender and message
 * class from the first part, resolves the sender's name through Contact.get, and builds the intent
 * that opens SmsPopupView with the address, name and body.
 */
package com.gallalix.messenger;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.gallalix.app.SmsPopupView;
import com.gallalix.data.Contact;

/**
 * One received SMS, its parts joined, with the sender's number and contact name.
 */
public class SmsMmsMessage {

    /**
     * The only type this class reports; getMessageType always returns it.
     */
    public static final int MESSAGE_TYPE_SMS = 0;

    // Extras of the popup intent
    public static final String EXTRA_ADDRESS = "com.gallalix.ADDRESS";
    public static final String EXTRA_CONTACT_NAME = "com.gallalix.CONTACT_NAME";
    public static final String EXTRA_BODY = "com.gallalix.BODY";

    private Context mContext;
    private String mAddress;
    private String mContactName;
    private String mMessageBody;
    private long mTimestamp;
    private SmsMessage.MessageClass mMessageClass;

    public SmsMmsMessage(Context context, SmsMessage[] messages, long timestamp) {
        mContext = context;
        mTimestamp = timestamp;
        // messages must hold at least one part; an empty array fails here.
        mAddress = messages[0].getDisplayOriginatingAddress();
        mMessageClass = messages[0].getMessageClass();
        // May query the contacts provider on this thread the first time a number is seen; the name
        // is the number itself when no contact matches.
        mContactName = Contact.get(mAddress, true).getName();

        // A long SMS arrives in parts, in order
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : messages) {
            // a part without user data has a null body
            if (part.getDisplayMessageBody() != null) body.append(part.getDisplayMessageBody());
        }
        // An SMS whose parts all lack user data gets an empty body, not null.
        mMessageBody = body.toString();
    }

    public String getAddress() {
        return mAddress;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getMessageType() {
        return MESSAGE_TYPE_SMS;
    }

    public SmsMessage.MessageClass getMessageClass() {
        return mMessageClass;
    }

    /**
     * Opens the popup in a new task (it is started from a service) with what it shows.
     */
    public Intent getPopupIntent() {
        Intent intent = new Intent(mContext, SmsPopupView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ADDRESS, mAddress);
        intent.putExtra(EXTRA_CONTACT_NAME, mContactName);
        intent.putExtra(EXTRA_BODY, mMessageBody);
        return intent;
    }
}
