/*
 * Holds a target URL and an ordered list of parameters; Execute opens one HttpURLConnection,
 * encodes the parameters into the query or the body, and stores the body it reads back. The
 * instance keeps its parameters after Execute, so a second call sends them again, and getResponse
 * reflects only the last successful read.
 */
package com.renvevex.billing.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Small REST client for the billing API. Parameters are sent in the query string for GET and as
 * a form-encoded body for POST; the response body is kept for {@link #getResponse()}.
 * 
 * When the system property "renvevex.api.base" is set (for example "http://127.0.0.1:8080"), the
 * scheme and host of the URL are replaced by it and the path is kept.
 */
public class InfobipRestClient {

	public static final int GET = 1;
	public static final int POST = 2;

	private static final String API_BASE_PROPERTY = "renvevex.api.base";

	private static final int TIMEOUT_MILLIS = 15000;

	private String url;
	/**
	 * Pairs of name and value kept in insertion order; when a name appears more than once, every
	 * pair is sent.
	 */
	private List<String[]> params = new ArrayList<String[]>();
	private String response;

	public InfobipRestClient(Context context, String url) {
		this.url = url;
		String base = System.getProperty(API_BASE_PROPERTY);
		if (base != null && base.length() > 0) {
			try {
				// getPath leaves out the query and fragment, so an overridden URL loses any query
				// it had. The base's trailing slash is dropped so that joining it to the path
				// gives a single slash.
				String path = new URL(url).getPath();
				this.url = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
			} catch (Exception e) {
				// A malformed url is only logged and kept as given.
				Utils.LogDebug(e);
			}
		}
	}

	/**
	 * A parameter with a null value is not sent.
	 */
	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	/**
	 * Sends the request ({@link #GET} or {@link #POST}) and reads the response, also for an error status.
	 */
	public void Execute(int method) throws Exception {
		String query = encodeParams();
		String target = url;
		// Only GET carries the parameters in the URL; any method value other than POST is sent as
		// GET, but without them.
		if (method == GET && query.length() > 0) {
			target += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestProperty("Accept", "application/json");
			if (method == POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			} else {
				connection.setRequestMethod("GET");
			}

			// getResponseCode sends the request and waits for the status, within the timeouts set
			// above.
			int responseCode = connection.getResponseCode();
			// From status 400 up, the body is read from the error stream, which can be null and
			// then leaves response null. If the request throws, response keeps its previous value.
			InputStream in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
			response = in == null ? null : readAll(in);
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}

	private String encodeParams() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			if (param[1] == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			// Names and values are form-encoded: a name "a b" with value "x&y" becomes
			// "a+b=x%26y".
			sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
