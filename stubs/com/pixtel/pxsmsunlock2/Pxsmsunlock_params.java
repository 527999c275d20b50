/*
 * Stand-in for the Pixtel SMS unlock library's payment parameters (com.pixtel.pxsmsunlock2):
 * the application's keys, the debug flag and the extension being paid, carried from screen to
 * screen on the intents.
 */
package com.pixtel.pxsmsunlock2;

import android.app.Activity;
import android.content.Intent;

public class Pxsmsunlock_params {
	static final String EXTRA_PUBLIC_KEY	= "pxsmsunlock2.public_key";
	static final String EXTRA_PRIVATE_KEY	= "pxsmsunlock2.private_key";
	static final String EXTRA_DEBUG			= "pxsmsunlock2.debug";
	static final String EXTRA_EXTENSION_ID	= "pxsmsunlock2.extension_id";

	public String extension_id;
	String public_key;
	String private_key;
	boolean debug;

	/** Empty params, filled by get_extra. */
	public Pxsmsunlock_params() {
	}

	public Pxsmsunlock_params(String public_key, String private_key, boolean debug) {
		this.public_key		= public_key;
		this.private_key	= private_key;
		this.debug			= debug;
	}

	public void put_extra(Intent intent) {
		intent.putExtra(EXTRA_PUBLIC_KEY, public_key);
		intent.putExtra(EXTRA_PRIVATE_KEY, private_key);
		intent.putExtra(EXTRA_DEBUG, debug);
		intent.putExtra(EXTRA_EXTENSION_ID, extension_id);
	}

	public void get_extra(Activity activity) {
		Intent intent	= activity.getIntent();
		public_key		= intent.getStringExtra(EXTRA_PUBLIC_KEY);
		private_key		= intent.getStringExtra(EXTRA_PRIVATE_KEY);
		debug			= intent.getBooleanExtra(EXTRA_DEBUG, false);
		extension_id	= intent.getStringExtra(EXTRA_EXTENSION_ID);
	}
}
