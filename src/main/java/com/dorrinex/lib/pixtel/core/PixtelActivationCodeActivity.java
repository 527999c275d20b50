/*
 * Screen where the user types an activation code. Params arrive as intent extras and back a
 * handler built for this screen. The validate button submits the code with check_code, then
 * re-reads the statuses to choose between the payment-validated screen and an error shown in the
 * title. Back returns to PixtelBuyWithCodeActivity with the same params, cancel just closes, and
 * onResume jumps to the validated screen when an unlock is already present.
 */
package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinex.lib.R;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_handler;
import com.pixtel.pxsmsunlock2.Pxsmsunlock_params;

/**
 * Ecran de récupération du code d'activation
 */

public class PixtelActivationCodeActivity extends Activity {
	/* Elements de l'interface */
	private Button 						_validBtn;
	private Button 						_cancelBtn;
	private Button 						_backBtn;
	private EditText 					_codeText;
	private Pxsmsunlock_params			_params;
	private Pxsmsunlock_handler			_handler;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_screen);
		

		/* Creation des parametres */
		_params 	= new Pxsmsunlock_params();

		/* Recuperation depuis l'intent */
		_params.get_extra(this);
		// Built after get_extra has filled _params, so the handler gets the extension_id carried
		// over from the previous screen.
		_handler 	= new Pxsmsunlock_handler(this, _params);
		
		/* Recuperation des elements de l'interface */
		_codeText 	= (EditText) 	findViewById(R.id.codeText);
		_validBtn	= (Button) 		findViewById(R.id.activation_validBtn);
		_cancelBtn	= (Button) 		findViewById(R.id.activation_cancelBtn);
		_backBtn	= (Button) 		findViewById(R.id.activation_backBtn);
		
		/* Callback sur les boutons */
		_validBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = _codeText.getText().toString();
				_handler.check_code(code);
				// Extension 0 is the demo-unlock case and needs check_unlock to return 1; a
				// non-zero extension needs check_inapp to return 1. Either success finishes this
				// screen before opening the next one, so Back skips it.
				if((_handler.get_extension(_params.extension_id) == 0) && (_handler.check_unlock() == 1)){
					Intent intent = new Intent(PixtelActivationCodeActivity.this, PixtelPaymentValidatedActivity.class);
					_params.put_extra(intent);
					finish();
					startActivity(intent);
				} else if((_handler.get_extension(_params.extension_id) != 0) && (_handler.check_inapp(_params.extension_id) == 1)) {
					Intent intent = new Intent(PixtelActivationCodeActivity.this, PixtelPaymentValidatedActivity.class);
					_params.put_extra(intent);
					finish();
					startActivity(intent);
				}else {
					// On failure the rejected code is echoed above the normal title and the field
					// is cleared; for example, entering 1234 shows a warning that names 1234.
					String title = "Attention le code " + code + " n'est pas valide !\n\n" + getString(R.string.activation_title);
					((TextView) findViewById(R.id.activation_titleText)).setText(title);
					_codeText.setText("");
				}
			}
		});
		_cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PixtelActivationCodeActivity.this, PixtelBuyWithCodeActivity.class);
				_params.put_extra(intent);
				finish();
				startActivity(intent);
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
		// Re-checked on each resume after polling the inbox, so an unlock that is already recorded
		// skips the code entry.
		if( (_handler.get_extension(_params.extension_id) == 0 ) && (_handler.check_unlock() == 1) ) { 	
			Intent intent = new Intent(PixtelActivationCodeActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
	}

}
