/*
 * Purchase-choice screen offering a direct buy, code entry and, for demo unlocks only, a web
 * payment option. Params come from the intent extras and are passed on to whichever screen the
 * user picks, and each button finishes this screen first. onResume polls the inbox and forwards to
 * the payment-validated screen when the unlock or in-app status reports success. onActivityResult
 * closes the screen when the code screen returns 1 or RESULT_OK.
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

public class PixtelBuyWithCodeActivity extends Activity {
	private Pxsmsunlock_params			_params;
	private Pxsmsunlock_handler			_handler;
	private Button 						_cancelBtn;
	private Button 						_wapBtn;
	private Button 						_buyBtn;
	private Button 						_codeBtn;
	private TextView 					_wapText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_with_code_screen);
		
		/* Recuperation depuis l'intent */
		_params = new Pxsmsunlock_params();
		_params.get_extra(this);
		_handler 	= new Pxsmsunlock_handler(this, _params);
		
		_buyBtn 	= (Button) 	findViewById(R.id.buy_with_code_buyBtn);
		_codeBtn 	= (Button) 	findViewById(R.id.buy_with_code_codeBtn);
		_wapBtn 	= (Button) 	findViewById(R.id.buy_with_code_wapBtn);
		_cancelBtn 	= (Button) 	findViewById(R.id.buy_with_code_cancelBtn);
		_wapText	= (TextView) findViewById(R.id.buy_with_code_wapText);
		
		
		// The web option appears only when the extension is 0; INVISIBLE hides it but keeps its
		// space in the layout.
		if (_handler.get_extension(_params.extension_id) == 0) {
			_wapBtn.setVisibility(View.VISIBLE);
			_wapText.setVisibility(View.VISIBLE);
		} else {
			_wapBtn.setVisibility(View.INVISIBLE);
			_wapText.setVisibility(View.INVISIBLE);
		}
		
		/* Callback sur les boutons */
		_buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PixtelBuyWithCodeActivity.this, PixtelPaymentValidatedActivity.class);
				_params.put_extra(intent);
				finish();
				startActivity(intent);
			}
		});
		_codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PixtelBuyWithCodeActivity.this, PixtelActivationCodeActivity.class);
				_params.put_extra(intent);
				finish();
				// Request code 1 tags the code screen and 2 tags the web screen; only 1 is acted
				// on in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		_wapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PixtelBuyWithCodeActivity.this, PixtelSFRWebActivity.class);
				_params.put_extra(intent);
				finish();
				startActivityForResult(intent, 2);
			}
		});
		_cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		_handler.check_inbox(this);
		// Extension 0 needs check_unlock to return 1, and any other extension needs check_inapp to
		// return 1, matching the test in the other buy screens.
		if( (_handler.get_extension(_params.extension_id) == 0 ) && (_handler.check_unlock() == 1) ) { 	
			Intent intent = new Intent(PixtelBuyWithCodeActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		} else if((_handler.get_extension(_params.extension_id) != 0) && (_handler.check_inapp(_params.extension_id) == 1)) {
			Intent intent = new Intent(PixtelBuyWithCodeActivity.this, PixtelPaymentValidatedActivity.class);
			_params.put_extra(intent);
			finish();
			startActivity(intent);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result -10 is excluded first. Then 1 or RESULT_OK (-1) finishes this screen, and any
        // other result leaves it open.
        if(requestCode == 1){
        	if(resultCode != -10) {
        		if((resultCode == 1) || (resultCode == Activity.RESULT_OK)) {
        			finish();
        		}
        	}
        }
    }
}
