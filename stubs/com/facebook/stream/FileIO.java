/*
 * Stand-in for the stream example's FileIO: a small replacement, not the original. Reads and
 * writes text files in the app's private files folder.
 */
package com.facebook.stream;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileIO {

	public static void write(Context context, String text, String fileName) throws IOException {
		OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the file's text, or null when the file is missing.
	 */
	public static String read(Context context, String fileName) throws IOException {
		InputStream in;
		try {
			in = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			return null;
		}
		return readAll(in);
	}

	/**
	 * The whole stream as UTF-8 text; the stream is closed.
	 */
	public static String readAll(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}
}
