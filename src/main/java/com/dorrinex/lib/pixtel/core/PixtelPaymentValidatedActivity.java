package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrinex.lib.R;
import com.dorrinex.lib.util.PixtelConsts;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

/**
 * Ecran de réussite du paiement
 */

public class PixtelPaymentValidatedActivity extends Activity {
	private Pxsmsunlock_params					_params;
	private Pxsmsunlock_handler	 				_handler;
	private Button 								_quitBtn;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_validated_screen);
		
		/* Instanciation des parametres et des handler */
		_params			= new Pxsmsunlock_params();
		/* Recuperation depuis l'intent */
		_params.get_extra(this);
		_handler	= new Pxsmsunlock_handler(this, _params);
				
		/* Recuperation des elements de l'interface */
		_quitBtn 	= (Button) findViewById(R.id.payment_validated_quitBtn);
		
		_quitBtn.setOnClickListener(new View.OnClickListener() {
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
		// Only in-app extensions are reported here; an unlock is reported by
		// DorrinexPixtel.onResume. PixtelConsts.listener must already be set by an DorrinexPixtel
		// constructor.
		if(_handler.get_extension(_params.extension_id) != 0) {
			int result = _handler.get_and_clear_inapp();
			// Only positive values are reported, on this and any later resume that returns one.
			if(result>0){
				PixtelConsts.listener.onPurchaseComplete(String.valueOf(result));				
			}
		}
	
	}
}
