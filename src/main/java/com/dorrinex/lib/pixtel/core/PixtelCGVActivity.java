/*
 * Relay screen that opens the terms page in a browser. It reads the params from the intent and
 * builds a handler. On resume it asks the handler for the "CGV" URL, finishes itself and starts an
 * ACTION_VIEW intent, so Back from the browser returns to the screen below.
 */
package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

public class PixtelCGVActivity extends Activity {
	private Pxsmsunlock_params			_params;
	private Pxsmsunlock_handler			_handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgv_screen);
	
		_params 	= new Pxsmsunlock_params();
		/* Recuperation depuis l'intent */
		_params.get_extra(this);
		_handler 	= new Pxsmsunlock_handler(this, _params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent browserSfr 	= new Intent(Intent.ACTION_VIEW);
		String url_string	= _handler.get_sfr_url("CGV", null);
		Uri url 			= Uri.parse(url_string);
		browserSfr.setData(url);
		finish();
		startActivity(browserSfr);
	}
}
