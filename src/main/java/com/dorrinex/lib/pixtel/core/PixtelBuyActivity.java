/*
 * Purchase screen for either a demo unlock or an in-app pack, with the price in its title. It
 * rebuilds the params from the intent extras, builds a handler on them, and uses get_extension to
 * choose the title. Buy hands the params to PixtelConfirmActivity, the terms button opens
 * PixtelCGVActivity on top, and cancel closes the screen. On each resume it polls the inbox and
 * moves on to the payment-validated screen once the matching status reports success.
 */
package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

public class PixtelBuyActivity extends Activity {
	private Button 						_cgvBtn;
	private Button 						_buyBtn;
	private Button 						_cancelBtn;
	private Pxsmsunlock_params			_params;
	private Pxsmsunlock_handler			_handler;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_screen);
		
		_params 	= new Pxsmsunlock_params();
		/* Recuperation depuis l'intent */
		_params.get_extra(this);
		_handler 	= new Pxsmsunlock_handler(this, _params);

		String title;
		
		// Extension 0 uses the unlock title with only %value% replaced. Otherwise %pack% gets the
		// extension number and %value% the displayed price, so extension 3 turns %pack% into "3".
		if(_handler.get_extension(_params.extension_id) == 0) {
			title = getString(R.string.buy_unlock_title).replace("%value%", _handler.display_prix(_params.extension_id));
		} else {
			title = getString(R.string.buy_item_title).replace("%pack%", String.valueOf(_handler.get_extension(_params.extension_id)));
			title = title.replace("%value%", _handler.display_prix(_params.extension_id));
		}
		
		((TextView) findViewById(R.id.buy_titleText)).setText(title);
		
		_buyBtn 	= (Button) 			findViewById(R.id.buy_buyBtn);
		_cgvBtn 	= (Button) 			findViewById(R.id.buy_cgvBtn);
		_cancelBtn 	= (Button) 			findViewById(R.id.buy_cancelBtn);
		
		/* Callback sur les boutons */
		_buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PixtelBuyActivity.this, PixtelConfirmActivity.class);
				_params.put_extra(intent);
				finish();
				startActivity(intent);
			}
		});
		_cgvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PixtelBuyActivity.this, PixtelCGVActivity.class);
				_params.put_extra(intent);
				// This screen is not finished here, so it remains beneath the terms page.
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
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		_handler.check_inbox(this);
		// An extension of 0 needs check_unlock to return 1, and any other extension needs
		// check_inapp to return 1. Finishing first keeps this screen off the back stack.
		if( (_handler.get_extension(_params.extension_id) == 0 ) && (_handler.check_unlock() == 1) ) { 	
			Intent intent = new Intent(PixtelBuyActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		} else if((_handler.get_extension(_params.extension_id) != 0) && (_handler.check_inapp(_params.extension_id) == 1)) {
			Intent intent = new Intent(PixtelBuyActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
	}
}
