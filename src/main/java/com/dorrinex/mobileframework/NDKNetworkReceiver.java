/*
 * Reports connectivity state from the NetworkManager singleton to native code, either on request
 * through update or when the manager signals a change. The constructor must run
 * NetworkManager.init before getNetworkManager, which otherwise throws, and it registers this
 * receiver so networkStatusUpdated pushes a fresh report.
 */
package com.dorrinex.mobileframework;

import android.app.Activity;

import com.dorrinex.lib.network.NetworkManager;
import com.dorrinex.lib.network.NetworkManagerListener;
import com.dorrinex.lib.network.NetworkManagerNotInitializedException;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NDKNetworkReceiver extends NDKReceiver implements NetworkManagerListener {

	public NDKNetworkReceiver( Activity activity ) {
		NetworkManager.init( activity );
		try {
			NetworkManager networkManager = NetworkManager.getNetworkManager();
			networkManager.addListener( this );
		} catch ( NetworkManagerNotInitializedException e ) {
			e.printStackTrace();
		}
	}

	public void update( JSONObject parameters ) {
		if ( parameters == null ) {
			// A null input, as from networkStatusUpdated, becomes an empty object; the caller's
			// keys are kept and returned with the results.
			parameters = new JSONObject();
		}

		String callback = null;
		try {
			// Optional reply message name; when it is absent the exception is swallowed silently
			// and the default name is used below.
			callback = parameters.getString( "connectorCallback" );
		} catch (JSONException e) {
		}
		
		try {
			NetworkManager networkManager = NetworkManager.getNetworkManager();

			// The six flags are written in order; if the manager is not ready or a put throws,
			// later flags are skipped and the partial object is still sent.
			parameters.put( "isConnectedToNetwork", networkManager.isConnectedToNetwork() );
			parameters.put( "isConnectedToNetworkViaWIFI", networkManager.isConnectedToNetworkViaWIFI() );
			parameters.put( "isConnectedToNetworkViaWWAN", networkManager.isConnectedToNetworkViaWWAN() );
			parameters.put( "canReachGoogleHost", networkManager.canReachGoogleHost() );
			parameters.put( "canReachDorrinexWebServiceHost", networkManager.canReachDorrinexWebServiceHost() );
			parameters.put( "canReachFacebookHost", networkManager.canReachFacebookHost() );
		} catch ( NetworkManagerNotInitializedException e ) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if ( callback == null ) {
			callback = "AFNetworkManager::updateCallback";
		}
        AndroidNDKHelper.SendMessageWithParameters( callback, parameters );
	}

	@Override
	public void networkStatusUpdated() {
		this.update( null );
	}

}
