/*
 * Sends LinkedIn messages to contacts chosen by display name, or queues them for later delivery.
 * The constructor restores the stored session and takes its client. The name-array overload strips
 * any "<LI>" marker, maps each name to a LinkedIn id through the contact list, and passes each id
 * to the single-id overload, which calls the client. The Calendar overload writes to the schedule
 * table instead of sending.
 */
package com.gallalix.messenger;

import android.util.Log;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.gallalix.app.TexterApp;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.ContactManager;
import com.gallalix.data.SocialContacts;
import com.gallalix.data.TexterDB;
import com.gallalix.linkedin.LISession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class LinkedinSender {
    LinkedInApiClient mClient;
    private boolean mInit = false;

    public LinkedinSender() {
        LISession session = LISession.restore(TexterApp.getApplication().getBaseContext());
        if (session != null) {
            // mInit reports only that a session was restored; mClient can still be null, in which
            // case each send returns without doing anything.
            mInit = true;
            mClient = session.getClient();
        }
    }

    public boolean isLIInit() {
        return mInit;
    }

    public void sendMessage(String profile[], String message) {


        //contact names are mapped to LinkedIn ids

        if (profile.length == 0) {
            return;
        }

        ArrayList<SocialContacts> contacts = ContactManager.getLIContacts();
        HashMap<String, String> hash = new HashMap<String, String>();
        for (int i = 0; i < contacts.size(); i++) {

            hash.put(contacts.get(i).getName(), contacts.get(i).getID());
        }
        for (int i = 0; i < profile.length; i++) {
            String name = profile[i];
            if (profile[i].indexOf("<LI>") > -1) {
                name = profile[i].replaceAll("<LI>", "");
            }
            // A name with no matching contact gives a null id, which the single-id overload
            // ignores.
            String id = hash.get(name);

            sendMessage(id, message);
        }
    }

    public void sendMessage(String profile[], String message, Calendar calendar) {

        if (profile.length == 0) {
            return;
        }
        TexterDB.getInstance().open();
        // Stores the message for later delivery under TYPE_LINKEDIN rather than sending it now.
        TexterDB.getInstance().insertSchedule(profile, message, null, calendar, TexterConstants.TYPE_LINKEDIN);
    }

    public void sendMessage(String profileId, String message) {
        if (mClient == null || profileId == null) {
            return;
        }
        try {
            // Each call sends to one recipient with the fixed subject "Message"; any failure is
            // only logged.
            mClient.sendMessage(Arrays.asList(profileId), "Message", message);
        } catch (Exception e) {
            Log.v("Texter", String.valueOf(e.getMessage()));
        }
    }
}
