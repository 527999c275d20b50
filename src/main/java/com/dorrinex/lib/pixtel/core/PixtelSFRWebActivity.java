/*
 * Relay screen for web payment that rebuilds the params and handler from the intent extras. On
 * each resume it polls the inbox. If check_unlock returns 1, it forwards the params to the
 * payment-validated screen; otherwise it opens the URL the handler returns for "GAME" in a
 * browser. Both branches finish this screen first, so it does not stay on the back stack.
 */
package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

public class PixtelSFRWebActivity extends Activity {
	private Pxsmsunlock_params _params;
	private Pxsmsunlock_handler	_handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfr_screen);
		
		_params 	= new Pxsmsunlock_params();
		/* Recuperation depuis l'intent */
		_params.get_extra(this);
		_handler 	= new Pxsmsunlock_handler(this, _params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_handler.check_inbox(this);
		if(_handler.check_unlock() == 1) {
			Intent intent = new Intent(this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		} else {
			Intent intent 		= new Intent(Intent.ACTION_VIEW);
			String url_string	= _handler.get_sfr_url("GAME", null);
			Uri url 			= Uri.parse(url_string);
			intent.setData(url);
			finish();
			startActivity(intent);			
		}
	}
}
