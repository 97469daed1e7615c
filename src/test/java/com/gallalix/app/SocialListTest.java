package com.gallalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.stream.FileIO;
import com.facebook.stream.Session;
import com.gallalix.TexterTest;
import com.gallalix.data.ContactManager;
import com.gallalix.data.SocialContacts;
import com.gallalix.messenger.FacebookSender;
import com.gallalix.preferences.SocialPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class SocialListTest extends TexterTest {

	private void graph(String path, String json) throws Exception {
		File dir = new File(app.getFilesDir(), "graph");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, path + ".json"));
		w.write(json);
		w.close();
	}

	private ActivityController<SocialList> open(String show) {
		ActivityController<SocialList> c = Robolectric.buildActivity(SocialList.class,
				new Intent(app, SocialList.class).putExtra("show", show)).setup();
		idleAll();
		return c;
	}

	private ListView list(SocialList a) {
		return (ListView) a.findViewById(R.id.social_list);
	}

	private SocialList loggedInFacebook() throws Exception {
		graph("me", "{\"id\":\"42\",\"name\":\"Me\"}");
		graph("me_home", "{\"data\":[{\"from\":{\"name\":\"Ann\"},\"message\":\"Hello all\",\"created_time\":\"2026-12-01\"},"
				+ "{\"from\":{\"name\":\"Bob\"},\"message\":\"Second\",\"created_time\":\"2026-12-02\"}]}");
		graph("me_friends", "{\"data\":[{\"name\":\"Bob\",\"id\":\"200\"},{\"name\":\"Ann\",\"id\":\"100\"}]}");
		SocialList a = open("facebook").get();
		ListView lv = list(a);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		idleAll();
		return a;
	}

	@Test
	public void facebookLoginSavesSessionShowsFeedAndCachesFriends() throws Exception {
		SocialList a = loggedInFacebook();
		assertNotNull(Session.restore(app));
		assertEquals(2, list(a).getAdapter().getCount());
		assertTrue(FileIO.read(app, "Facebook.txt").contains("Hello all"));

		List<SocialContacts> friends = ContactManager.getFacebookContacts();
		assertEquals(2, friends.size());
		assertEquals("Ann", friends.get(0).getName());

		final List<String> ids = new ArrayList<String>();
		new FacebookSender() {
			@Override
			public void sendMessage(String profile, String message) {
				ids.add(profile + ":" + message);
			}
		}.sendMessage(new String[] { "Bob<FB>", "Ann<FB>", "Nobody<FB>" }, "hi");
		assertEquals("[200:hi, 100:hi]", ids.toString());
	}

	@Test
	public void facebookLogoutClearsSessionCacheAndFeed() throws Exception {
		SocialList a = loggedInFacebook();
		SocialList.logoutSocialApp(0);
		idleAll();
		assertNull(Session.restore(app));
		assertTrue(ContactManager.getFacebookContacts().isEmpty());
		assertEquals(1, list(a).getAdapter().getCount());
	}

	@Test
	public void networkWithoutSessionShowsLoginRowAndItsSettings() throws Exception {
		SocialList a = open("twitter").get();
		ListView lv = list(a);
		assertEquals(1, lv.getAdapter().getCount());
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.socialStatus);
		assertTrue(row.getText().toString().contains("login to Twitter"));

		a.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(SocialPreferences.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("mode", -1));
		assertEquals(0, settings.getIntExtra("login", -1));
	}

	@Test
	public void socialPreferencesLogoutLogsThatNetworkOut() throws Exception {
		loggedInFacebook();
		SocialPreferences prefs = Robolectric.buildActivity(SocialPreferences.class,
				new Intent().putExtra("mode", 0).putExtra("login", 1)).setup().get();
		PreferenceCategory category = (PreferenceCategory) prefs.getPreferenceScreen().getPreference(0);
		Preference logout = category.getPreference(category.getPreferenceCount() - 1);
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		assertNull(Session.restore(app));
		assertTrue(prefs.isFinishing());
	}
}
