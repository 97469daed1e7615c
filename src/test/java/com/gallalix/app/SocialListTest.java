/*
 * Robolectric tests of the social-network list screen, with Facebook answered by the stub runner
 * from local JSON files. graph writes those files, open starts SocialList for the network named in
 * its "show" extra, and loggedInFacebook clicks the single login row so the stub sign-in and the
 * feed load complete. The tests cover the saved session, the feed rows and their cache file, the
 * friend cache and name-to-id sending, logout, LinkedIn updates, Twitter refresh preferences and
 * the settings screen.
 */
package com.gallalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.stream.FileIO;
import com.facebook.stream.Session;
import com.gallalix.TexterTest;
import com.gallalix.data.ContactManager;
import com.gallalix.data.SocialContacts;
import com.gallalix.linkedin.LISession;
import com.gallalix.messenger.FacebookSender;
import com.gallalix.preferences.SocialPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class SocialListTest extends TexterTest {

	/**
	 * The stub AsyncFacebookRunner reads <files dir>/graph/<path>.json with '/' replaced by '_',
	 * so the "me/home" request is answered by graph("me_home", ...).
	 */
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
		return loggedInFacebook("{\"data\":[{\"from\":{\"name\":\"Ann\"},\"message\":\"Hello all\",\"created_time\":\"2026-12-01\"},"
				+ "{\"from\":{\"name\":\"Bob\"},\"message\":\"Second\",\"created_time\":\"2026-12-02\"}]}");
	}

	/**
	 * Friends are written with Bob before Ann. Before sign-in the list must hold only the login
	 * row; clicking it runs the stub authorize at once, and idleAll lets the me, feed and friend
	 * requests finish.
	 */
	private SocialList loggedInFacebook(String feed) throws Exception {
		graph("me", "{\"id\":\"42\",\"name\":\"Me\"}");
		graph("me_home", feed);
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

		// Friends come back sorted by name: Ann is at index 0 even though Bob comes first in
		// me_friends.
		List<SocialContacts> friends = ContactManager.getFacebookContacts();
		assertEquals(2, friends.size());
		assertEquals("Ann", friends.get(0).getName());

		final List<String> ids = new ArrayList<String>();
		// The single-profile override records what the array overload passes it: each "Name<FB>"
		// becomes that friend's id, in input order, and Nobody, having no id, is skipped, giving
		// [200:hi, 100:hi].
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
		// Index 0 is Facebook here, as 2 is LinkedIn below; after logout only the login row is
		// left.
		SocialList.logoutSocialApp(0);
		idleAll();
		assertNull(Session.restore(app));
		assertTrue(ContactManager.getFacebookContacts().isEmpty());
		assertEquals(1, list(a).getAdapter().getCount());
	}

	@Test
	public void facebookPostThatIsNoObjectGetsAnErrorRow() throws Exception {
		// The second post is the string "gone", not an object, so row 1 must show an error rather
		// than the whole feed failing.
		SocialList a = loggedInFacebook("{\"data\":[{\"from\":{\"name\":\"Ann\"},\"message\":\"Hi\"},\"gone\"]}");
		ListView lv = list(a);
		View row = lv.getAdapter().getView(1, null, lv);
		assertTrue(((TextView) row.findViewById(R.id.facebookTitle)).getText().toString().startsWith("Error : "));
	}

	@Test
	public void linkedInRefreshShowsEachUpdateOnceAndLogoutDropsTheToken() throws Exception {
		// A saved token and secret make the screen open already signed in; proxy answers /network
		// with one STAT and one SHAR update.
		app.getSharedPreferences("texter-linkedin-session", 0).edit().putString("oauth_token", "t").putString("oauth_token_secret", "s").commit();
		proxy("/network", "<network><updates><update><update-type>STAT</update-type><update-content><person><first-name>Ann</first-name>"
				+ "<last-name>Lee</last-name><current-status>Busy</current-status></person></update-content></update>"
				// A share without title or link shows its comment.
				+ "<update><update-type>SHAR</update-type><update-content><person><first-name>Ann</first-name><last-name>Lee</last-name>"
				+ "<current-share><comment>Look</comment></current-share></person></update-content></update></updates></network>");
		SocialList a = open("linkedin").get();
		ListView lv = list(a);
		// Menu.FIRST + 1 starts the fetch; two rows afterwards show each update appears once, the
		// STAT one with a leading space.
		a.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
		idleAll();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(" Current Status Ann Lee Busy", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		assertEquals("Ann Lee has shared a message \n  Comment : Look\n", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());

		// The session is restored before logout; afterwards that same object has no client.
		LISession session = LISession.restore(app);
		SocialList.logoutSocialApp(2);
		assertNull(session.getClient());
	}

	@Test
	public void linkedInLoginFailureShowsInItsRow() throws Exception {
		// With proxy given no paths, the login started from row 0 fails and its error text shows
		// in that row's socialStatus view.
		proxy();
		SocialList a = open("linkedin").get();
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		idleAll();
		String row = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.socialStatus)).getText().toString();
		assertTrue(row, row.startsWith("Error : "));
	}

	@Test
	public void preferenceChangeGivesAnAdapterItsOwnNetworksValues() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString(app.getString(R.string.pref_twitter_refresh_time_key), "5").commit();
		TwitterAdapter twitter = new TwitterAdapter(app);
		twitter.startRefresh();
		Timer running = twitter.mRefreshTimer;
		// The Facebook feed size of 20 is set in the same commit; the Twitter adapter must keep
		// its own value of 3.
		prefs.edit().putString(app.getString(R.string.pref_twitter_refresh_time_key), "1")
				.putString(app.getString(R.string.pref_twitter_tweets_key), "3")
				.putString(app.getString(R.string.pref_facebook_feed_key), "20").commit();
		// Naming only the refresh key still rereads the tweet count, giving mListSize 3. Minutes
		// become milliseconds, so 1 gives 60 * 1000, and a new Timer object shows the refresh was
		// rescheduled.
		twitter.onSharedPreferenceChanged(prefs, app.getString(R.string.pref_twitter_refresh_time_key));
		Timer rescheduled = twitter.mRefreshTimer;
		twitter.stopRefresh();
		assertEquals(3, twitter.mListSize);
		assertEquals(60 * 1000, twitter.mRefreshTime);
		assertNotSame(running, rescheduled);
	}

	@Test
	public void networkWithoutSessionShowsLoginRowAndItsSettings() throws Exception {
		SocialList a = open("twitter").get();
		ListView lv = list(a);
		assertEquals(1, lv.getAdapter().getCount());
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.socialStatus);
		assertTrue(row.getText().toString().contains("login to Twitter"));

		// Menu.FIRST opens SocialPreferences with mode 1 and login 0 for Twitter without a
		// session.
		a.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(SocialPreferences.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("mode", -1));
		assertEquals(0, settings.getIntExtra("login", -1));
	}

	@Test
	public void socialPreferencesLogoutLogsThatNetworkOut() throws Exception {
		loggedInFacebook();
		// With mode 0 and login 1, the first category ends with the logout entry; clicking it
		// clears the saved Facebook session and finishes the screen.
		SocialPreferences prefs = Robolectric.buildActivity(SocialPreferences.class,
				new Intent().putExtra("mode", 0).putExtra("login", 1)).setup().get();
		PreferenceCategory category = (PreferenceCategory) prefs.getPreferenceScreen().getPreference(0);
		Preference logout = category.getPreference(category.getPreferenceCount() - 1);
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		assertNull(Session.restore(app));
		assertTrue(prefs.isFinishing());
	}
}
