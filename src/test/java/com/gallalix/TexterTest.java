package com.gallalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.gallalix.app.ConversationList;
import com.gallalix.app.SmsPopupView;
import com.gallalix.app.SocialList;
import com.gallalix.common.TexterConstants;
import com.gallalix.data.Contact;
import com.gallalix.data.TexterDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.provider.ContactsProviderStub;
import stubs.provider.SmsProviderStub;

/**
 * Base of the app's tests: the stand-in SMS and contacts providers registered, and the static state
 * that a real process would start without (the database singleton, the contact cache) reset, since
 * Robolectric keeps statics from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TexterTest {

	protected Application app;

	@Before
	public void setUpTexter() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The same stub answers both the sms and mms-sms authorities.
		Robolectric.setupContentProvider(SmsProviderStub.class, "sms");
		Robolectric.setupContentProvider(SmsProviderStub.class, "mms-sms");
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		// The old database is closed before its singleton is dropped; init and open then build a
		// new one over this test's application.
		TexterDB.getInstance().close();
		setStatic(TexterDB.class, "mTexterInstance", null);
		((Map<?, ?>) getStatic(Contact.class, "sCache")).clear();
		setStatic(ConversationList.class, "sVisible", false);
		setStatic(SmsPopupView.class, "sPopupVisible", false);
		setStatic(SocialList.class, "mInstance", null);
		// AsyncTasks then run at once on the calling thread, so their results are ready when
		// execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Drops what earlier tests sent, so checks of the last sent message see only this test's.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		TexterDB.init(app);
		TexterDB.getInstance().open();
		TexterDB.ScheduleCache.invalidate();
	}

	private ServerSocket mProxy;

	/**
	 * Points the HTTP and HTTPS proxies at a server on this machine, so no request leaves it. Each
	 * request, kept whole in the list returned, gets 200 with the body after the first of paths
	 * that its request line contains, or 404 (which also refuses an HTTPS tunnel).
	 */
	protected List<String> proxy(final String... pathsAndBodies) throws IOException {
		// Port 0 lets the system pick a free port; binding to loopback keeps the server off the
		// network.
		mProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final ServerSocket server = mProxy;
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					// ISO-8859-1 maps each byte to one char, so a Content-Length in bytes is also
					// a count of chars.
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
					StringBuilder request = new StringBuilder();
					int length = 0;
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						request.append(line).append('\n');
						if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
					}
					char[] body = new char[length];
					// read may return fewer chars than asked, so it is repeated until the whole
					// body is in.
					for (int n = 0; n < length; n += in.read(body, n, length - n));
					requests.add(request.append(body).toString());
					String answer = null;
					for (int i = 0; answer == null && i < pathsAndBodies.length; i += 2) {
						if (request.substring(0, request.indexOf("\n")).contains(pathsAndBodies[i])) answer = pathsAndBodies[i + 1];
					}
					byte[] bytes = (answer == null ? "" : answer).getBytes("UTF-8");
					// Connection: close, with the socket closing at the end of the try, gives one
					// request per connection.
					socket.getOutputStream().write(("HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK")
							+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					socket.getOutputStream().write(bytes);
				} catch (IOException e) {
					// Closing the server makes accept throw, which ends the thread; a failure on
					// one connection only skips that request.
					if (server.isClosed()) return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", server.getInetAddress().getHostAddress());
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
		}
		return requests;
	}

	@After
	public void closeProxy() throws IOException {
		if (mProxy != null) {
			mProxy.close();
			for (String scheme : new String[] { "http", "https" }) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	protected void addContact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
	}

	protected void addSms(String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put(TexterConstants.SMS.ADDRESS, address);
		v.put(TexterConstants.SMS.BODY, body);
		v.put(TexterConstants.SMS.DATE, date);
		v.put(TexterConstants.SMS.TYPE, type);
		v.put(TexterConstants.SMS.READ, 0);
		app.getContentResolver().insert(TexterConstants.SMS_CONTENT_URI, v);
	}

	/** Runs what is queued on every looper, the services' worker threads included. */
	protected static void idleAll() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		// The main looper goes last, so work that background loopers posted to it runs in the same
		// call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts, as Android would, each service that the app asked to start, and runs its work. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		idleAll();
		Intent intent;
		int startId = 0;
		// Polled again after each service runs, so a service started by another is started too;
		// start ids count 1, 2, 3.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(c, intent).create().startCommand(0, ++startId);
			idleAll();
		}
	}

	/**
	 * An SMS-DELIVER PDU (3GPP) from a number, in the GSM 7-bit alphabet (plain ASCII letters,
	 * digits and spaces); a flash message has class 0.
	 */
	protected static byte[] pdu(String from, String text, boolean flash) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(0x00); // no service centre
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write(from.length());
		out.write(0x81);
		// Address digits go two per byte, low nibble first, with F padding an odd count: 5551234
		// becomes 55 15 32 F4.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			out.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
		}
		out.write(0x00); // protocol
		out.write(flash ? 0x10 : 0x00); // 7-bit, class 0 when flash
		byte[] time = {0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00};
		out.write(time, 0, time.length);
		out.write(text.length());
		int bits = 0, acc = 0;
		for (int i = 0; i < text.length(); i++) {
			// Packs 7 bits per character, low bits first: "hi" (68, 69 hex) gives E8 34.
			acc |= (text.charAt(i) & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc & 0xff);
		}
		return out.toByteArray();
	}

	protected static Intent smsReceived(String from, String text, boolean flash) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The same pdus and format extras that Utils.getMessagesFromIntent reads.
		intent.putExtra("pdus", new Object[] { pdu(from, text, flash) });
		intent.putExtra("format", "3gpp");
		return intent;
	}
}
