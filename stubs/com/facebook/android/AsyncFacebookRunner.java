/*
 * Stand-in for the Facebook Android client's AsyncFacebookRunner. It is not the real library: a
 * graph request is answered synchronously, on the caller's thread, from a JSON file in the app's
 * files folder: <files dir>/graph/<path with '/' replaced by '_'>.json ("me/home" -> me_home.json).
 */
package com.facebook.android;

import android.content.Context;

import com.facebook.stream.FileIO;
import com.gallalix.app.TexterApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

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
		// With no context set yet, TexterApp.sTexterApp locates the files; the real runner uses no
		// context.
		if (context == null) {
			context = TexterApp.sTexterApp;
		}
		File file = new File(new File(context.getFilesDir(), "graph"),
				graphPath.replace('/', '_') + ".json");
		String response;
		try {
			response = FileIO.readAll(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			listener.onFileNotFoundException(e);
			return;
		} catch (IOException e) {
			listener.onIOException(e);
			return;
		}
		listener.onComplete(response);
	}
}
