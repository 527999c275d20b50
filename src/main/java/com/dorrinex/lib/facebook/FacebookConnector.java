/*
 * Runs a two-step Facebook session. login gets a token, either from preferences or from
 * LoginActivity, and then askPublishPermission makes sure the token carries the publish
 * permission. Results from the login screen arrive only through onActivityResult, which the owning
 * activity must forward and which uses the callback stored by the last login call. Graph requests
 * and dialogs use whatever token is current, which is null before any login and after logout. The
 * token is kept under the app id, so connectors with different app ids do not share one.
 */
package com.dorrinex.lib.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphService;
import com.facebook.LoginActivity;
import com.facebook.RequestDialog;

/**
 * Facebook session of one app: login through the Facebook login screen (started for a result that
 * the activity hands back through onActivityResult), then the publish permission step; Graph
 * requests and dialogs with the session's token. The token is kept in the activity's preferences
 * so that a later login without UI reopens the session.
 */
public class FacebookConnector {

	static final String TAG = "FacebookConnector";

	/** Request codes of the login screen; results with other codes are not for the connector. */
	static final int LOGIN_REQUEST_CODE = 0xface;
	/**
	 * Must stay different from LOGIN_REQUEST_CODE, because onActivityResult tells the login step
	 * from the publish step only by this code.
	 */
	static final int PUBLISH_REQUEST_CODE = 0xfacf;

	static final String PUBLISH_PERMISSION = "publish_actions";

	static final String PREFERENCES = "facebook_connector";

	private Activity _activity;
	private String _appId;
	private String[] _permissions;
	private String _accessToken;
	/**
	 * Set by login and read by onActivityResult and askPublishPermission; screen results that
	 * arrive before any login are dropped.
	 */
	private IFBAuthenticationCallback _authenticationCallback;

	public FacebookConnector( Activity activity, String appId, String[] permissions ) {
		this._activity = activity;
		this._appId = appId;
		this._permissions = permissions;
	}

	/**
	 * Opens the session: from the kept token if there is one, else through the login screen when
	 * isWithUI (no screen and no kept token is a login error). Once open, asks for the publish
	 * permission, through the screen only when isWithUI and the token lacks it.
	 */
	public void login( boolean isWithUI, IFBAuthenticationCallback callback ) {
		// Stored first because askPublishPermission, called below, reports through this field and
		// not through the parameter.
		this._authenticationCallback = callback;
		String keptToken = preferences().getString( this._appId, null );
		if ( keptToken != null ) {
			this._accessToken = keptToken;
			callback.onLoginSuccess();
			// The publish step also runs after a kept-token login, so onLoginSuccess is followed
			// either at once by a publish callback or later by the publish screen's result.
			askPublishPermission( isWithUI );
		} else if ( isWithUI ) {
			startLoginScreen( LOGIN_REQUEST_CODE, this._permissions, null );
		} else {
			callback.onLoginError();
		}
	}

	public String getAccessToken() {
		return this._accessToken;
	}

	/**
	 * Asks the service whether the current token is one it issued and has not revoked.
	 */
	public void validateToken( IFBValidateTokenCallback callback ) {
		// The first argument is always true here; the second is whatever GraphService.isValid
		// returns for the current token, even when that token is null.
		callback.onValidateTokenDone( true, GraphService.isValid( this._accessToken ) );
	}

	public void request( String httpMethod, String graphPath, Bundle parameters, IFBRequestCallback callback ) {
		String response;
		try {
			// GraphService.request returns the response directly, so the callback fires on the
			// caller's thread before request returns, on success and on failure alike.
			response = GraphService.request( this._accessToken, httpMethod, graphPath, parameters );
		} catch (GraphService.GraphException e) {
			Log.d( TAG, "request " + httpMethod + " " + graphPath + " failed: " + e.getMessage() );
			callback.onFailure();
			return;
		}
		callback.onSuccess( response );
	}

	public void dialog( String action, Bundle parameters, final IFBDialogCallback callback ) {
		RequestDialog.show( this._activity, this._accessToken, action, parameters, new RequestDialog.Listener() {
			public void onComplete( Bundle values ) {
				callback.onComplete( values );
			}

			public void onError( String message ) {
				Log.d( TAG, "dialog failed: " + message );
				callback.onError();
			}

			public void onCancel() {
				callback.onCancel();
			}
		} );
	}

	/**
	 * Closes the session and forgets the kept token.
	 */
	public void logout() {
		this._accessToken = null;
		preferences().edit().remove( this._appId ).commit();
	}

	/**
	 * Takes the login screen's results; every other result is left alone.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( requestCode != LOGIN_REQUEST_CODE && requestCode != PUBLISH_REQUEST_CODE ) {
			return;
		}
		IFBAuthenticationCallback callback = this._authenticationCallback;
		if ( callback == null ) {
			return;
		}
		// A null Intent counts as no token, so an OK result without data is reported as an error,
		// not as a success.
		String token = ( data == null ) ? null : data.getStringExtra( LoginActivity.EXTRA_TOKEN );
		if ( requestCode == LOGIN_REQUEST_CODE ) {
			if ( resultCode == Activity.RESULT_OK && token != null ) {
				this._accessToken = token;
				// The token is kept only after a successful screen login; a later login(false, …)
				// reuses it without showing the screen.
				preferences().edit().putString( this._appId, token ).commit();
				callback.onLoginSuccess();
				// Always true here, so a token that lacks the publish permission sends the user
				// straight to the screen again with PUBLISH_REQUEST_CODE.
				askPublishPermission( true );
			} else if ( resultCode == Activity.RESULT_CANCELED ) {
				callback.onLoginCancel();
			} else {
				callback.onLoginError();
			}
		} else {
			// The token returned by the publish step is only tested for presence; _accessToken
			// keeps the login token.
			if ( resultCode == Activity.RESULT_OK && token != null ) {
				callback.onPublishPermissionGranted();
			} else if ( resultCode == Activity.RESULT_CANCELED ) {
				callback.onPublishPermissionCancel();
			} else {
				callback.onPublishPermissionError();
			}
		}
	}

	private void askPublishPermission( boolean isWithUI ) {
		// Checked against the current token; when the permission is missing and isWithUI is false,
		// the step ends at once in onPublishPermissionError.
		if ( GraphService.hasPermission( this._accessToken, PUBLISH_PERMISSION ) ) {
			this._authenticationCallback.onPublishPermissionGranted();
		} else if ( isWithUI ) {
			startLoginScreen( PUBLISH_REQUEST_CODE, new String[] { PUBLISH_PERMISSION }, this._accessToken );
		} else {
			this._authenticationCallback.onPublishPermissionError();
		}
	}

	private void startLoginScreen( int requestCode, String[] permissions, String token ) {
		Intent intent = new Intent( this._activity, LoginActivity.class );
		intent.putExtra( LoginActivity.EXTRA_APP_ID, this._appId );
		intent.putExtra( LoginActivity.EXTRA_PERMISSIONS, permissions );
		intent.putExtra( LoginActivity.EXTRA_TOKEN, token );
		this._activity.startActivityForResult( intent, requestCode );
	}

	private SharedPreferences preferences() {
		return this._activity.getSharedPreferences( PREFERENCES, Activity.MODE_PRIVATE );
	}
}
