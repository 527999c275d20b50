package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

/**
 * Waiting screen after the payment is started. It checks the payment state every second for up to
 * 45 seconds, then replaces itself with the validated, send-impossible or buy-with-code screen.
 */
public class PixtelSendActivity extends Activity {

	private Button									_cancelBtn;
	private Pxsmsunlock_handler 		_handler;
	private Pxsmsunlock_params 			_params;
	private CountDownTimer 					_countDown;	// Comptage pour chaque seconde.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_screen);
		
		// Pixtel
		_params = new Pxsmsunlock_params();
		// Parameters travel between the Pixtel screens through the intent. Each screen forwards
		// them with put_extra before starting the next.
		_params.get_extra(this);
		_handler = new Pxsmsunlock_handler(this, _params);
		
		 // Cancel
		_cancelBtn = (Button) findViewById(R.id.send_cancelBtn); 
		_cancelBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) { finish(); } 
		});
		
		 // Chechk si on a le paiement toutes les secondes.
        _countDown = new CountDownTimer(45000, 1000) {
        	
			// An extension_id whose extension is 0 follows the unlock checks; any other value
			// follows the in-app checks. Each matching branch closes this screen and starts the
			// next one.
			public void onTick(long millisUntilFinished) {
				
				// Unlock
				if (_handler.get_extension(_params.extension_id) == 0 && _handler.check_unlock() == 1) { 
					Intent intent = new Intent(PixtelSendActivity.this, PixtelPaymentValidatedActivity.class);
					_params.put_extra(intent);
					finish();
					startActivity(intent);
				}
						
				// In App
				if (_handler.get_extension(_params.extension_id) != 0 && _handler.check_inapp(_params.extension_id) == 1) { 
					Intent intent = new Intent(PixtelSendActivity.this, PixtelPaymentValidatedActivity.class);
					_params.put_extra(intent);
					finish();
					startActivity(intent);
				}
				
				// Unlock
				else if (_handler.get_extension(_params.extension_id) == 0 &&
				   				(_handler.check_unlock_sent() == -1 || _handler.check_unlock_received() == -1)) {
					Intent intent = new Intent(PixtelSendActivity.this, PixtelSendImpossibleActivity.class);
					_params.put_extra(intent);
					finish();
					startActivity(intent);
				}
				
				// In App
				else if (_handler.get_extension(_params.extension_id) != 0 &&
				   				(_handler.check_inapp_sent(_params.extension_id) == -1 || _handler.check_inapp_received(_params.extension_id) == -1)) {
					Intent intent = new Intent(PixtelSendActivity.this, PixtelSendImpossibleActivity.class);
					_params.put_extra(intent);
					finish();
					startActivity(intent);
				}
			}
			
			// Reached when 45 seconds pass without any tick switching screens. The user is then
			// offered to pay with a code instead.
			public void onFinish() {
				Intent intent = new Intent(PixtelSendActivity.this, PixtelBuyWithCodeActivity.class);
				_params.put_extra(intent);
				finish();
				startActivity(intent);
			}
		};
			
	    _countDown.start();
	}

	/**
	 * Runs on every return to the foreground. When the status is neither paid (1) nor in progress
	 * (-1), the unlock or in-app purchase is initiated again, and a negative result leads to the
	 * send-impossible screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// On test avant tout le inbox pour qu'il update le status de paiement si on l'a.
		_handler.check_inbox(this);
		
		// On test si on a un déblocage ou if a pas déjà payé, on va directement dans l'écran "Paiement validé".
		int ret;
		
		// Unlock
		if (_handler.get_extension(_params.extension_id) == 0) {
			ret = _handler.check_unlock();
		}
		// In App
		else {
			ret = _handler.check_inapp(_params.extension_id);
		}
		
		// On a payé & envoyé le bon code, donc on est validé.
		if (ret == 1) {
			Intent intent = new Intent(PixtelSendActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
		
		// Paiement en cours.
		else if (ret == -1) {
			Intent intent = new Intent(PixtelSendActivity.this, PixtelPaymentInProgressActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
		
		// Si on a pas encore payé, on lance l'Unlock/InApp ; en cas d'échec on va dans l'écran "Envoi impossible".
		else if (_handler.get_extension(_params.extension_id) == 0 && _handler.initiate_unlock(_params.extension_id) < 0) {
			Intent intent = new Intent(PixtelSendActivity.this, PixtelSendImpossibleActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
		
		// In app
		else if (_handler.get_extension(_params.extension_id) != 0 &&
		   				(_handler.initiate_inapp(_params.extension_id) < 0)) {
			Intent intent = new Intent(PixtelSendActivity.this, PixtelSendImpossibleActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
		
		// Sinon on reste sur l'écran actuel.
	}

	/**
	 * Cancelling the timer stops later ticks from starting screens after this one is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_handler.unregister();
		_countDown.cancel();
	}
}
