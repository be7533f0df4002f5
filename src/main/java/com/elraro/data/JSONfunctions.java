package com.elraro.data;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP access to the content server.
 */
public class JSONfunctions {

	/**
	 * GETs url and returns the body stream of a 200 reply; the caller reads and closes it. Any
	 * other reply or any failure returns null, which callers take as a lost connection.
	 */
	public static InputStream getJSONInputStreamfromURLMethodGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
