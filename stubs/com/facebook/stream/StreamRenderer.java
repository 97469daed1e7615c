/*
 * Stand-in for the stream example's StreamRenderer: a small replacement, not the original. Gives
 * simple HTML for one post: author (from.name), text (message, or story) and time (created_time).
 */
package com.facebook.stream;

import android.text.TextUtils;

import org.json.JSONObject;

public class StreamRenderer {

	public static String renderSinglePost(JSONObject post) {
		JSONObject from = post.optJSONObject("from");
		String name = from != null ? from.optString("name") : "";
		String text = post.optString("message", post.optString("story"));
		String time = post.optString("created_time");
		return "<html><body>"
				+ "<div><b>" + TextUtils.htmlEncode(name) + "</b></div>"
				+ "<div>" + TextUtils.htmlEncode(text) + "</div>"
				+ "<div><small>" + TextUtils.htmlEncode(time) + "</small></div>"
				+ "</body></html>";
	}
}
