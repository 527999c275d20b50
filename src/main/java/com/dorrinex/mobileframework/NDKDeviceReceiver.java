/*
 * Sends device identifiers, user agent and locale from the DeviceManager singleton to native code,
 * either when native code calls update or when the manager reports a change. The constructor runs
 * DeviceManager.init before getDeviceManager, which otherwise throws
 * DeviceManagerNotInitializedException. It then registers this receiver as a listener, so
 * DeviceUpdated pushes a fresh report.
 */
package com.dorrinex.mobileframework;

import android.app.Activity;

import com.dorrinex.lib.device.DeviceListener;
import com.dorrinex.lib.device.DeviceManager;
import com.dorrinex.lib.device.DeviceManagerNotInitializedException;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NDKDeviceReceiver extends NDKReceiver implements DeviceListener {
	
	public NDKDeviceReceiver( Activity activity ) {
		DeviceManager.init( activity );
		try {
			DeviceManager deviceManager = DeviceManager.getDeviceManager();
			deviceManager.addDeviceListener( this );
		} catch (DeviceManagerNotInitializedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null input, as from DeviceUpdated, becomes an empty object; the same object is filled and
	 * sent, so keys the caller passed, such as method, come back in the reply.
	 */
	public void update( JSONObject parameters ) {
		if ( parameters == null ) {
			parameters = new JSONObject();
		}
		
		String callback = null;
		try {
			// Optional name for the reply message; when it is absent the exception is printed and
			// the default name below is used.
			callback = parameters.getString( "connectorCallback" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			DeviceManager deviceManager = DeviceManager.getDeviceManager();

			// If the manager is not ready or a put throws, the remaining keys are skipped and the
			// partial object is still sent.
			parameters.put( "deviceIdentifier", deviceManager.getDeviceId() );
			parameters.put( "userAgent", deviceManager.getUserAgent() );
			parameters.put( "locale", deviceManager.getLocale() );
			parameters.put( "ODIN", deviceManager.getOdin1() );
			parameters.put( "openUDID", deviceManager.getOpenUDID() );
		} catch (DeviceManagerNotInitializedException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if ( callback == null ) {
			callback = "AFDevice::updateCallback";
		}
        AndroidNDKHelper.SendMessageWithParameters( callback, parameters );
	}
	
	@Override
	public void DeviceUpdated() {
		this.update(null);
	}
	
}
