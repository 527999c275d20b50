/*
 * Holds one receiver per feature and routes native calls to them by reflection. When the single
 * instance is created, it registers itself with AndroidNDKHelper as the receiver for native
 * messages. The facebook, device, network, googleanalytics and billing entry points each read the
 * method key from the incoming JSON and invoke the public method of that name, taking one
 * JSONObject, on the matching receiver. Receivers are supplied through setters, and
 * initSharedManager stores the activity that showAlert uses.
 */
package com.dorrinex.mobileframework;

import android.app.Activity;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NDKReceiverManager {

	private Activity _mainActivity = null;

	/**
	 * Each receiver field stays null until its setter is called.
	 */
	private NDKGoogleAnalyticsReceiver _googleAnalyticsReceiver;

	private NDKNetworkReceiver _networkReceiver;

	private NDKDeviceReceiver _deviceReceiver;

	private NDKBillingReceiver _billingReceiver;

	private NDKFacebookReceiver _facebookReceiver;

	/**
	 * The holder class is initialized on the first call, so the instance and its registration are
	 * created then and only once.
	 */
	public static NDKReceiverManager sharedManager() {
		return SingletonHolder.sharedManager;
	}

	/**
	 * Only stores the activity; a second call replaces it but keeps the same instance.
	 */
	public static NDKReceiverManager initSharedManager(Activity mainActivity) {
		sharedManager()._mainActivity = mainActivity;
		return sharedManager();
	}

	/**
	 * Private so the holder's field is the only instance; registering here lets native messages
	 * reach it as soon as it exists.
	 */
	private NDKReceiverManager() {
		AndroidNDKHelper.SetNDKReciever(this);
	}

	public NDKFacebookReceiver getFacebookReceiver() {
		return _facebookReceiver;
	}

	public void setFacebookReceiver(NDKFacebookReceiver facebookReceiver) {
		this._facebookReceiver = facebookReceiver;
	}
	public void webservice_setFBToken(JSONObject parameters) {
		try {
			String provenance = parameters.getString("provenance");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: {method: "share", link: ...} calls _facebookReceiver.share with this same object,
	 * so the receiver also sees the method key. A name with no matching method is printed as
	 * NoSuchMethodException, and an exception thrown inside the target arrives wrapped in
	 * InvocationTargetException and is printed too.
	 */
	public void facebook(JSONObject parameters) {
		if ( parameters != null) {
			String methodName = null;
			try {
				methodName = parameters.getString("method");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// getMethod finds only public methods, inherited ones included, so only public
				// receiver methods can be reached this way.
				Method m = _facebookReceiver.getClass().getMethod(methodName, JSONObject.class);
				m.invoke(_facebookReceiver, parameters);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}
	}

	public NDKDeviceReceiver getDeviceReceiver() {
		return _deviceReceiver;
	}

	public void setDeviceReceiver(NDKDeviceReceiver deviceReceiver) {
		this._deviceReceiver = deviceReceiver;
	}

	/**
	 * Same dispatch as facebook, aimed at the device receiver, e.g. method update.
	 */
	public void device( JSONObject parameters ) {
		if ( parameters != null) {
			String methodName = null;
			try {
				methodName = parameters.getString("method");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Method m = _deviceReceiver.getClass().getMethod(methodName, JSONObject.class);
				m.invoke(_deviceReceiver, parameters);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}

	}

	// Fonction appelée depuis le C++
	public void showAlert( JSONObject parameters ) {
		// Uses the activity stored by initSharedManager.
		Toast.makeText(_mainActivity, "Test C++ <-> Java", Toast.LENGTH_LONG).show();
	}

	public NDKNetworkReceiver getNetworkReceiver() {
		return _networkReceiver;
	}

	public void setNetworkReceiver(NDKNetworkReceiver networkReceiver) {
		this._networkReceiver = networkReceiver;
	}

	/**
	 * Same dispatch, aimed at the network receiver.
	 */
	public void network( JSONObject parameters ) {
		if ( parameters != null) {
			String methodName = null;
			try {
				methodName = parameters.getString("method");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Method m = _networkReceiver.getClass().getMethod(methodName, JSONObject.class);
				m.invoke(_networkReceiver, parameters);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}
	}

	public NDKGoogleAnalyticsReceiver getGoogleAnalyticsReceiver() {
		return _googleAnalyticsReceiver;
	}

	public void setGoogleAnalyticsReceiver(
			NDKGoogleAnalyticsReceiver googleAnalyticsReceiver) {
		this._googleAnalyticsReceiver = googleAnalyticsReceiver;
	}

	/**
	 * Same dispatch, aimed at the analytics receiver.
	 */
	public void googleanalytics( JSONObject parameters ) {
		if ( parameters != null) {
			String methodName = null;
			try {
				methodName = parameters.getString("method");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Method m = _googleAnalyticsReceiver.getClass().getMethod(methodName, JSONObject.class);
				m.invoke(_googleAnalyticsReceiver, parameters);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Same dispatch, aimed at the billing receiver, e.g. method purchase with productId.
	 */
	public void billing( JSONObject parameters ) {
		if ( parameters != null) {
			String methodName = null;
			try {
				methodName = parameters.getString("method");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Method m = _billingReceiver.getClass().getMethod(methodName, JSONObject.class);
				m.invoke(_billingReceiver, parameters);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}
	}

	public NDKBillingReceiver getBillingReceiver() {
		return _billingReceiver;
	}

	public void setBillingReceiver(NDKBillingReceiver billingReceiver) {
		this._billingReceiver = billingReceiver;
	}

	// Instance unique créée au premier appel de sharedManager()
	private static class SingletonHolder {
		private static final NDKReceiverManager sharedManager = new NDKReceiverManager();
	}

}
