/*
 * Stand-in for the stream example's AsyncRequestListener: a small replacement, not the original.
 * Parses a graph response into a JSONObject for onComplete(JSONObject); failures are logged.
 */
package com.facebook.stream;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onComplete(String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
		} catch (JSONException e) {
			Log.e("Texter", "graph response is not JSON: " + e.getMessage());
			return;
		}
		onComplete(obj);
	}

	public abstract void onComplete(JSONObject obj);

	public void onIOException(IOException e) {
		Log.e("Texter", "graph request failed: " + e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e) {
		Log.e("Texter", "graph path not found: " + e.getMessage());
	}
}
