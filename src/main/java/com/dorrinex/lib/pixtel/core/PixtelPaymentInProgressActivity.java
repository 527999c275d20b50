package com.dorrinex.lib.pixtel.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrinex.lib.R;

/**
 * Ecran d'attente de la réponse du serveur
 */

public class PixtelPaymentInProgressActivity extends Activity {
	/* Elements de l'interface */
	private Button _closeBtn;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Waiting screen. It takes no params, and closing it only finishes it without checking any
		// status.
		super.onCreate(savedInstanceState);
		
		/* Traitement du layout */
		setContentView(R.layout.in_progress_screen);
		_closeBtn = (Button)findViewById(R.id.in_progress_quitBtn);
		_closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
