/*
 * Screen shown when an SMS unlock or in-app send cannot go ahead; it offers a retry that leads
 * back to PixtelConfirmActivity and a cancel that just closes it. The payment parameters are read
 * from the launching intent into _params and copied onto each outgoing intent, so the next screen
 * gets the same values. On each resume the handler's inbox is checked first, and a paid unlock
 * skips straight to the validated screen.
 */
package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

public class PixtelSendImpossibleActivity extends Activity {

	private Button									_cancelBtn;
	private Button									_retryBtn;
	private Pxsmsunlock_handler			_handler;
	private Pxsmsunlock_params		  _params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_impossible_screen);
		
		// Pixtel
		_params = new Pxsmsunlock_params();
		_params.get_extra(this);
		_handler = new Pxsmsunlock_handler(this, _params);
		
		// Retry
		_retryBtn = (Button) findViewById(R.id.send_impossible_retryBtn); 
		_cancelBtn = (Button) findViewById(R.id.send_impossible_cancelBtn); 
		
		_retryBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {   
		    	Intent intent = new Intent(PixtelSendImpossibleActivity.this, PixtelConfirmActivity.class);
				_params.put_extra(intent);
				// Calling finish() before startActivity removes this screen from the back stack,
				// so pressing Back on the confirm screen does not return here.
				finish();
				startActivity(intent);
		    } 
		});
		
		// Cancel
		_cancelBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) { finish(); } 
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On test avant tout le inbox pour qu'il update le status de paiement si on l'a.
		_handler.check_inbox(this);
		
		// Si le déblocage est déjà payé, on va directement dans l'écran "Paiement validé".
		if (_handler.get_extension(_params.extension_id) == 0 && _handler.check_unlock() == 1) { 
			// Reached only when get_extension reports 0 for this extension id; for any other
			// extension this screen stays shown after resume, whatever the payment state.
			Intent intent = new Intent(PixtelSendImpossibleActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
	}
}
