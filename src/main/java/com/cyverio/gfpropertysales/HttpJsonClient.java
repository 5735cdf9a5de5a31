/*
 * Sends one JSON request per call over HttpURLConnection and returns the parsed reply. Every
 * failure, from connecting to parsing, ends as null, and the connection is always released.
 */
package com.cyverio.gfpropertysales;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body to the web service and parses the reply.
 */
public class HttpJsonClient {

	/**
	 * In milliseconds, applied separately to connecting and to each read, so a whole call can take
	 * longer than this.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Returns the reply as a JSON object, or null when there is no reply, the status is not 200 or
	 * the body is not a JSON object.
	 */
	public static JSONObject SendHttpPost(String url, JSONObject jsonObjSend) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");

			OutputStream out = connection.getOutputStream();
			out.write(jsonObjSend.toString().getBytes("UTF-8"));
			out.close();

			// Any other status ends here, before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded only once complete, so a UTF-8 character split between two
			// 4096-byte reads still decodes correctly. A body that is not a JSON object throws
			// here and becomes null below.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
