/*
 * Stand-in for the Facebook Android client's AsyncFacebookRunner. It is not the real library: a
 * graph request is answered synchronously, on the caller's thread, from a JSON file in the app's
 * files folder: <files dir>/graph/<path with '/' replaced by '_'>.json ("me/home" -> me_home.json).
 */
package com.facebook.android;

import android.content.Context;

import com.gallalix.app.TexterApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);
	}

	private final Facebook mFb;

	public AsyncFacebookRunner(Facebook fb) {
		mFb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		Context context = mFb.getContext();
		if (context == null) {
			context = TexterApp.sTexterApp;
		}
		File file = new File(new File(context.getFilesDir(), "graph"),
				graphPath.replace('/', '_') + ".json");
		String response;
		try {
			response = readAll(file);
		} catch (FileNotFoundException e) {
			listener.onFileNotFoundException(e);
			return;
		} catch (IOException e) {
			listener.onIOException(e);
			return;
		}
		listener.onComplete(response);
	}

	private static String readAll(File file) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}
}
