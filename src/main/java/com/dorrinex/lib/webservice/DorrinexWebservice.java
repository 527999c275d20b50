/*
 * Sends form-encoded POSTs to the Dorrinex web service, one new thread per call, so the caller
 * returns at once and never learns the outcome. Both public calls go through post, which builds
 * the body, sends it, logs any non-200 status or exception, and closes the connection.
 */
package com.dorrinex.lib.webservice;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Client du web service Dorrinex.
 * <br>
 * L'instance est créée avec l'adresse du service (par exemple "http://127.0.0.1:8080/"). Chaque appel
 * part dans son propre thread, hors du thread UI, et n'attend pas la réponse.
 */
public class DorrinexWebservice {

	// CONST
	
	public static String TAG = "DorrinexWebservice";
	
	public static final String	NOTIFICATION_REGISTRATION	= "notification/registration";
	public static final String	TRACKER_HIT					= "tracker/hit";
	
	// PRIVATE
	
	private String		_address;
	
	// CONSTRUCTORS
	
	/**
	 * @param address L'adresse du web service Dorrinex.
	 */
	public DorrinexWebservice(String address)
	{
		// A missing trailing slash is added, so appending a service path such as tracker/hit
		// always puts one separator between the two parts.
		_address = address.endsWith("/") ? address : address + "/";
	}
	
	// CALLS
	
	/**
	 * Transmet l'identifiant d'enregistrement GCM du device au web service.
	 * @param regId L'identifiant donné par GCM.
	 */
	public void setNotificationRegistrationId(String regId)
	{
		Map<String, String> params = new TreeMap<String, String>();
		params.put("registrationId", regId);
		post(NOTIFICATION_REGISTRATION, params);
	}
	
	/**
	 * Envoie un hit de tracking au web service.
	 * @param hit Les paramètres du hit.
	 */
	public void track(Map<String, String> hit)
	{
		post(TRACKER_HIT, hit);
	}
	
	// HTTP
	
	private void post(final String service, final Map<String, String> params)
	{
		// Each call gets its own thread, so two posts may reach the server in either order, and
		// nothing retries a failed one.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				HttpURLConnection connection = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> param : params.entrySet()) {
						if (body.length() > 0) body.append('&');
						// Null values go out as empty fields; a map {a=1, b=null} gives the body
						// a=1&b=.
						String value = param.getValue() == null ? "" : param.getValue();
						body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
					}
					byte[] data = body.toString().getBytes("UTF-8");
					
					connection = (HttpURLConnection) new URL(_address + service).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// 10 seconds for the connect and 10 for each read, so a stalled server ends in
					// a logged exception instead of a thread that waits without end.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(data);
					out.close();
					
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) Log.w(TAG, service + " - HTTP " + code);
					// Codes of 400 and above use the error stream, which may be null; the response
					// body is closed unread in both cases.
					InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
					if (in != null) in.close();
				} catch (Exception e) {
					// Everything is caught here, including encoding and malformed URL errors, so a
					// bad address shows up only in the log.
					Log.w(TAG, service + " - " + e);
				} finally {
					if (connection != null) connection.disconnect();
				}
			}
		}).start();
	}
}
