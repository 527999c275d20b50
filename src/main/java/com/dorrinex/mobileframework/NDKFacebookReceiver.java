/*
 * Carries login, sharing, invite and Graph API requests from native code to a FacebookConnector
 * and reports outcomes back under the message names declared below. Each request method wraps the
 * JSON that native code sent in a small inner callback object. When the connector answers, that
 * callback adds result keys to the same JSON object and sends it, so the reply echoes every key
 * the caller passed. setActiveSession can replace the connector at run time, and requests and
 * callbacks read whichever connector is current when they run.
 */
package com.dorrinex.mobileframework;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrinex.lib.facebook.FacebookConnector;
import com.dorrinex.lib.facebook.IFBAuthenticationCallback;
import com.dorrinex.lib.facebook.IFBDialogCallback;
import com.dorrinex.lib.facebook.IFBRequestCallback;
import com.dorrinex.lib.facebook.IFBValidateTokenCallback;
import com.easyndk.classes.AndroidNDKHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NDKFacebookReceiver extends NDKReceiver {
	
	/**
	 * Message names that the callback classes and logout send.
	 */
	static final String kAFFacebookConnectorLoginCallback = "AFFacebookConnector::loginCallback";
	static final String kAFFacebookConnectorLogoutCallback = "AFFacebookConnector::logoutCallback";
	static final String kAFFacebookConnectorValidateTokenCallback = "AFFacebookConnector::validateTokenCallback";
	static final String kAFFacebookConnectorShareCallback = "AFFacebookConnector::shareCallback";
	static final String kAFFacebookConnectorInviteCallback = "AFFacebookConnector::inviteCallback";
	static final String kAFFacebookConnectorRequestCallback = "AFFacebookConnector::requestCallback";

	/**
	 * Reports login and publish-permission outcomes on the login message: cancel and error paths
	 * set isSessionOpen false, and only a granted publish permission sets it true and adds the
	 * access token.
	 */
	class FacebookConnectorAuthenticationCallback implements IFBAuthenticationCallback {
		
		
		public FacebookConnectorAuthenticationCallback( JSONObject parameters ) {
			this._parameters = parameters;
			String provenance = parameters.optString( "provenance" );
			if ( provenance == null ) {
				provenance = "unknown";
			}
			this._provenance = provenance;
		}
		
		/**
		 * Only logs; the login reply comes later from the publish-permission callbacks.
		 */
		@Override
		public void onLoginSuccess() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onLoginSuccess " );
		}

		@Override
		public void onLoginCancel() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onLoginCancel " );
			try {
				// A failed put is ignored, so the message is sent even without the flag.
				this._parameters.put( "isSessionOpen", false );
			} catch (JSONException e) {
			}
	        AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLoginCallback, this._parameters );
		}
		
		@Override
		public void onLoginError() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onLoginError " );
			try {
				this._parameters.put( "isSessionOpen", false );
			} catch (JSONException e) {
			}
	        AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLoginCallback, this._parameters );
		}

		/**
		 * Sends a null payload, unlike logout, which echoes the caller's parameters.
		 */
		@Override
		public void onLogoutSuccess() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onLogoutSuccess " );
			
			AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLogoutCallback, null );
		}

		/**
		 * Only logs; native code is not told of a logout failure.
		 */
		@Override
		public void onLogoutError() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onLogoutError " );
		}

		@Override
		public void onPublishPermissionGranted() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onPublishPermissionGranted " );
			try {
				this._parameters.put( "isSessionOpen", true );
			} catch (JSONException e) {
			}
			try {
				// The token comes from the receiver's connector at the moment the permission is
				// granted.
				this._parameters.put( "accessToken", _connector.getAccessToken() );
			} catch (JSONException e1) {
			}
	        AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLoginCallback, this._parameters );
		}

		@Override
		public void onPublishPermissionCancel() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onPublishPermissionCancel " );
			try {
				this._parameters.put( "isSessionOpen", false );
			} catch (JSONException e) {
			}
	        AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLoginCallback, this._parameters );
		}
		@Override
		public void onPublishPermissionError() {
			Log.d( "test pigeon", "FacebookConnectorAuthenticationCallback onPublishPermissionError " );
			try {
				this._parameters.put( "isSessionOpen", false );
			} catch (JSONException e) {
			}
	        AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLoginCallback, this._parameters );
		}
		
		private JSONObject _parameters;
		private String _provenance;
	}

	public FacebookConnector getConnector() {
		return _connector;
	}


	public void setConnector(FacebookConnector connector) {
		this._connector = connector;
	}

	/**
	 * Adds isValidationDone, isValid and accessToken to the caller's JSON and sends the
	 * validate-token message; putOpt leaves out a key whose value is null, so a null token leaves
	 * accessToken absent.
	 */
	class FacebookValidateTokenCallback implements IFBValidateTokenCallback {
		
		public FacebookValidateTokenCallback( JSONObject parameters ) {
			this._parameters = parameters;
		}

		@Override
		public void onValidateTokenDone( boolean isTokenValidationDone, boolean isTokenValid ) {
			Log.d( "test pigeon", "onValidateTokenDone " );
			try {
				this._parameters.putOpt( "isValidationDone", isTokenValidationDone );
			} catch (JSONException e) {
			}
			try {
				this._parameters.putOpt( "isValid", isTokenValid );
			} catch (JSONException e) {
			}
			try {
				this._parameters.putOpt( "accessToken", _connector.getAccessToken() );
			} catch (JSONException e) {
			}
	        AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorValidateTokenCallback, this._parameters );
		}
		
		private JSONObject _parameters;
	}
	
	/**
	 * Success sends the caller's JSON unchanged and drops the response text; failure only logs and
	 * sends nothing.
	 */
	class FacebookShareCallback implements IFBRequestCallback {
		
		
		public FacebookShareCallback( JSONObject parameters ) {
			this._params = parameters;
		}

		@Override
		public void onSuccess( String response ) {
			Log.d( "test pigeon", "FacebookShareCallback onSuccess " );
			AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorShareCallback, this._params );

		}
		@Override
		public void onFailure() {
			Log.d( "test pigeon", "FacebookShareCallback onFailure " );
			
		}
		
		JSONObject _params;
	}
	
	/**
	 * Every outcome sends the invite message: success is true on completion and false on error or
	 * cancel.
	 */
	class FacebookInviteCallback implements IFBDialogCallback {
		
		
		public FacebookInviteCallback( JSONObject parameters ) {
			this._params = parameters;
		}

		@Override
		public void onComplete( Bundle values ) {
			Log.d( "test pigeon", "FacebookInviteCallback onComplete " + values.toString() );
			try {
				this._params.putOpt( "success",  true );
			} catch (JSONException e) {
			}
			AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorInviteCallback, this._params );
			
		}

		@Override
		public void onError() {
			Log.d( "test pigeon", "FacebookInviteCallback onError " );
			try {
				this._params.putOpt( "success", false );
			} catch (JSONException e) {
			}
			AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorInviteCallback, this._params );
		}

		@Override
		public void onCancel() {
			Log.d( "test pigeon", "FacebookInviteCallback onCancel " );
			try {
				this._params.putOpt( "success", false );
			} catch (JSONException e) {
			}
			AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorInviteCallback, this._params );
		}

		JSONObject _params;

	}

	
	/**
	 * Success stores the raw response string under result; failure only logs and sends nothing.
	 */
	class FacebookRequestCallback implements IFBRequestCallback {
		
		public FacebookRequestCallback( JSONObject parameters ) {
			this._params = parameters;
		}

		@Override
		public void onSuccess( String response ) {
			Log.d( "test pigeon", "FacebookRequestCallback onSuccess " +  response);
			try {
				this._params.putOpt( "result",  response );
			} catch (JSONException e) {
			}
			AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorRequestCallback, this._params );
			
		}
		@Override
		public void onFailure() {
			Log.d( "test pigeon", "FacebookRequestCallback onFailure " );
			
		}

		private JSONObject _params;
	}



	private FacebookConnector _connector;
	
	private Activity _activity;


	public NDKFacebookReceiver( FacebookConnector connector, Activity activity) {
		this._connector = connector;
		this._activity = activity;
	}
	/**
	 * Null parameters do nothing; isWithUI is false when absent, and the whole parameters object
	 * becomes the later reply payload.
	 */
	public void loginWithUI(JSONObject parameters) {
		if (parameters != null) {
			boolean isWithUI = parameters.optBoolean("isWithUI");
			FacebookConnectorAuthenticationCallback authcallback = new FacebookConnectorAuthenticationCallback(parameters);
			this._connector.login(isWithUI, authcallback);
		}
	}

	/**
	 * Needs appId and a permissions array; if either is missing the method returns and keeps the
	 * current connector, and a two-entry array gives a two-element permissions list.
	 */
	public void setActiveSession(JSONObject parameter) {
		if (parameter != null) {
			String appId;
			String[] permissions;
			try {
				appId = parameter.getString("appId");
				JSONArray array = parameter.getJSONArray("permissions");
				permissions = new String[array.length()];

				for (int i = 0 ; i < array.length() ; i++) {
					permissions[i] = array.getString(i);
				}
				
			} catch (JSONException e) {
				return;
			}
			// Replaces the connector for all later requests; callbacks already waiting read
			// _connector when they fire, so they use this one.
			this._connector = new FacebookConnector(this._activity, appId, permissions);
		}
	}
	
	public void validateToken( JSONObject parameters ) {
		if ( parameters != null) {

			FacebookValidateTokenCallback validateTokenCallback = new FacebookValidateTokenCallback( parameters );

			// Null parameters do nothing; the answer arrives in FacebookValidateTokenCallback.
			this._connector.validateToken( validateTokenCallback );
		}
		
	}
	
	public void share( JSONObject parameters ) {
		String link = parameters.optString("link");
		String picture = parameters.optString("picture");
		String caption = parameters.optString("caption");
		String description = parameters.optString("description");


		// optString turns missing keys into empty strings, so the Bundle always holds all four
		// keys.
		Bundle keyParam = new Bundle();
		keyParam.putString("link", link);
		keyParam.putString("picture", picture);
		keyParam.putString("caption", caption);
		keyParam.putString("description", description);
		// Posts to the user's feed; the reply echoes the original parameters.
		this._connector.request("POST", "me/feed", keyParam, new FacebookShareCallback(parameters));

	}

	public void invite( JSONObject parameters ) {
		String title = parameters.optString("title");
		String message = parameters.optString("message");
		String to = parameters.optString("to");
		
		Bundle keyParam = new Bundle();

		keyParam.putString("title", title);
		keyParam.putString("message", message);
		keyParam.putString("to", to);
		
		// Opens the apprequests dialog; absent title, message or to are passed as empty strings.
		this._connector.dialog("apprequests", keyParam, new FacebookInviteCallback(parameters));

	}
	
	public void request( JSONObject parameters ) {
		String graphPath = parameters.optString("graphPath");
		JSONObject requestParameters = parameters.optJSONObject("parameters");
		String httpMethod = parameters.optString("httpMethod");
		
		Bundle keyParam = new Bundle();
		// Copies each key of the nested object as a string, so {limit: 10} becomes limit with the
		// text 10; an absent httpMethod or graphPath is passed as an empty string.
		if (requestParameters != null) {

			Iterator<String> iterator = requestParameters.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = requestParameters.optString(key);
				keyParam.putString(key, value);
			}
		}
		
		this._connector.request(httpMethod, graphPath, keyParam, new FacebookRequestCallback(parameters));

	}
	
	public void logout( JSONObject parameters ) {
		this._connector.logout();
		// The reply goes out at once with the caller's parameters, without waiting for any result
		// from the connector.
		AndroidNDKHelper.SendMessageWithParameters( kAFFacebookConnectorLogoutCallback, parameters );
	}
}
