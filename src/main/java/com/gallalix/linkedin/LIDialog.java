/*
 * A title-less Dialog whose whole content is a WebView loading the given url. Its WebViewClient
 * checks each navigation for the callback scheme and reports it through the DialogListener, and a
 * cancel is reported as onCancel.
 */
package com.gallalix.linkedin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallalix.social.DialogListener;

/**
 * Dialog that shows an OAuth authorization page in a WebView. When the page goes to the
 * x-oauthflow-...://callback URL, that URL is handed to the listener under "URI" instead of being
 * loaded.
 */
public class LIDialog extends Dialog {

	private String mUrl;
	private DialogListener mListener;

	public LIDialog(Activity activity, String url, DialogListener listener) {
		super(activity);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView web = new WebView(getContext());
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("x-oauthflow-") && url.contains("://callback")) {
					Log.v("Texter", "OAuth callback: " + url);
					Bundle values = new Bundle();
					values.putString("URI", url);
					mListener.onComplete(values);
					// True stops the WebView from loading the callback, which is not a web page;
					// the dialog is not dismissed here.
					return true;
				}
				return false;
			}
		});
		setContentView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Back or a touch outside cancels the log-in.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mListener.onCancel();
			}
		});

		// Loaded last so the first page and its redirects already pass through the client above.
		web.loadUrl(mUrl);
	}
}
