/*
 * Confirmation step between PixtelBuyActivity and PixtelSendActivity. It restores the params from
 * the intent extras. On confirm it finishes itself and hands the params on to PixtelSendActivity;
 * cancel closes it with no further screen. It builds no handler and checks no status.
 */
package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

public class PixtelConfirmActivity extends Activity {
	/* Elements de l'interface */
	private Button 						_confirmBtn;
	private Button 						_cancelBtn;
	private Pxsmsunlock_params			_params;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_screen);
		
		_params 	= new Pxsmsunlock_params();
		/* Recuperation depuis l'intent */
		_params.get_extra(this);

		_confirmBtn = (Button) 	findViewById(R.id.confirm_confirmBtn);
		_cancelBtn 	= (Button) 	findViewById(R.id.confirm_cancelBtn);
		
		/* Callback sur les boutons */
		_confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing this screen keeps it off the back stack once the send screen opens, so
				// Back does not return to this prompt.
				Intent intent = new Intent(PixtelConfirmActivity.this, PixtelSendActivity.class);
				_params.put_extra(intent);
				finish();
				startActivity(intent);
			}
		});
		_cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
