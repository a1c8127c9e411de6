/*
 * Fetches only urls[0] with HttpURLConnection in doInBackground and parses the whole body as UTF-8
 * JSON.
 */
package com.norlavik.ptchsmartapp;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads one address of the hospital's server on a background thread. The callers wait with
 * execute(url).get() and get the page's body as a JSONObject, or null when it cannot be read or
 * is no JSON object.
 */
public class jsonParser extends AsyncTask<String, Void, JSONObject> {

	@Override
	protected JSONObject doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads in 4096-byte chunks until the end of the stream, so the full body is in
				// memory before parsing.
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Every failure ends here as null: a bad URL, an error status from getInputStream, a
			// read error, or text that is no JSON object.
			e.printStackTrace();
			return null;
		}
	}
}
