/*
 * Entry point a host Activity uses to start the Pixtel SMS-unlock screens and receive their
 * results. A constructor stores the architecture and listener in static PixtelConsts fields, then
 * builds one Pxsmsunlock_params and one handler bound to the activity. unlockDemo and purchase set
 * extension_id on those params, ask the handler for a status, and then either notify the listener
 * or launch a buy screen that carries the params as intent extras. onResume polls the handler so
 * that results arriving later still reach the listener.
 */
package com.dorrinex.lib.pixtel;

import android.app.Activity;
import android.content.Intent;

import com.dorrinex.lib.pixtel.core.PixtelBuyActivity;
import com.dorrinex.lib.pixtel.core.PixtelBuyWithCodeActivity;
import com.dorrinex.lib.util.PixtelConsts;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

public class DorrinexPixtel {
	private Activity _activity;
	private Pxsmsunlock_params _params;
	private Pxsmsunlock_handler _handler;
	
	public DorrinexPixtel(Activity activity, String public_key, String private_key, IPixtelListener listener, PixtelConsts.PArchitecture archi){
		initialize(activity, public_key, private_key, listener, archi);
	}

	/**
	 * Same as the full constructor, with the architecture defaulted to PROD.
	 */
	public DorrinexPixtel(Activity activity, String public_key, String private_key, IPixtelListener listener) {
		initialize(activity, public_key, private_key, listener, PixtelConsts.PArchitecture.PROD);
	}

	/**
	 * A status of 1 reports the unlock at once, -1 opens the screen that also accepts a code, and
	 * -2 opens the plain buy screen; any other value starts nothing. extension_id is set first so
	 * the params copied into the intent name this demo.
	 */
	public void unlockDemo(String demoId) {
		_params.extension_id			= demoId;
		int check_unlock_status = _handler.check_unlock();
		if(check_unlock_status==1) {
			PixtelConsts.listener.onDemoUnlocked();
		} else if(check_unlock_status==-1) {
			Intent intent = new Intent(_activity, PixtelBuyWithCodeActivity.class);
			_params.put_extra(intent);
			_activity.startActivity(intent);
		} else if(check_unlock_status==-2) {
			Intent intent = new Intent(_activity, PixtelBuyActivity.class);
			_params.put_extra(intent);
			_activity.startActivity(intent);
		}
	}

	/**
	 * Only -1 from check_inapp picks the screen with the code option; every other status opens
	 * PixtelBuyActivity.
	 */
	public void purchase(String purchaseId) {
		_params.extension_id	= purchaseId;
		int inappStatus = _handler.check_inapp(_params.extension_id);
		if (inappStatus == -1) {
			Intent intent = new Intent(_activity, PixtelBuyWithCodeActivity.class);
			_params.put_extra(intent);
			_activity.startActivity(intent);
		} else {
			Intent intent = new Intent(_activity, PixtelBuyActivity.class);
			_params.put_extra(intent);
			_activity.startActivity(intent);
		}
	}

	public void onResume() {
		_handler.check_inbox(_activity);
		int check_unlock_status = _handler.check_unlock();
		int inapp_status = _handler.get_and_clear_inapp();
		if(inapp_status>0) {
			// A positive in-app status is passed on as its decimal string, so 5 becomes "5".
			PixtelConsts.listener.onPurchaseComplete(String.valueOf(inapp_status));
		}
		if(check_unlock_status==1) {
			PixtelConsts.listener.onDemoUnlocked();
		}
	}

	/**
	 * Initialisation des composants de la librairie
	 */
	private void initialize(Activity activity, String public_key, String private_key, IPixtelListener listener, PixtelConsts.PArchitecture archi) {
		// These are static, so a later instance overwrites what an earlier one set, and
		// PixtelPaymentValidatedActivity reads this same listener.
		PixtelConsts.ARCH = archi;
		_activity = activity;
		PixtelConsts.listener = listener;
		// ARCH is assigned before this line, so debug() already sees the chosen architecture.
		_params = new Pxsmsunlock_params(public_key, private_key, PixtelConsts.debug());
		_handler = new Pxsmsunlock_handler(_activity, _params);
	}
}
