/*
 * Shows a chain of purchase dialogs over a translucent, undimmed, blurred window. onCreate opens
 * the main buy-page dialog, and each dialog reports back through onDialogFinished, which picks the
 * next dialog or closes the activity. The info and progress dialogs lead back to the main one,
 * while the main dialog's Integer result either cancels or names the next dialog id to show.
 */
package com.renvevex.billing.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.renvevex.billing.android.dialog.RenvevexProgressDialog;
import com.renvevex.billing.android.dialog.InfoDialog;
import com.renvevex.billing.android.dialog.PurchaseDialog;
import com.renvevex.billing.android.spi.DialogParent;
import com.renvevex.billing.android.util.Consts;

public class BuyPageActivity extends Activity implements DialogParent {
	
	private static final String TAG = "BuyPageActivity";
	private boolean firstTime = true;
	final static String FIRST_TIME = "first_time";
	final static String PURCHASE_STATE = "purchaseState";
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built translucent and without a
		// title bar.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);         

		try {
			handler = new Handler();
			
			// Cleared after the first opening; the flag is also written to and read back from the
			// saved instance state.
			if (firstTime) {
				firstTime = false;
				// purchase dialog
				showDialog(Consts.MAIN_BUY_PAGE_DIALOG_ID);
			}
		} catch (Exception e) {
			Log.e(TAG, "BuyPageActivity create failed!", e);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(FIRST_TIME, firstTime);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey(FIRST_TIME))
			firstTime = savedInstanceState.getBoolean(FIRST_TIME);
	}
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids other than the three constants give a null dialog.
		switch(id) {
		case Consts.MAIN_BUY_PAGE_DIALOG_ID: { // purchase dialog
			dialog = new PurchaseDialog(this);
			break;
		}
		case Consts.INFO_PAGE_DIALOG_ID: { // info dialog
			dialog = new InfoDialog(this);
			break;
		}
		case Consts.WAIT_PAGE_DIALOG_ID: { // progress dialog
			dialog = new RenvevexProgressDialog(this);
			break;
		}
		}
		return dialog;
	}
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.i(TAG, "onRetainNonConfigurationInstance called");
		return super.onRetainNonConfigurationInstance();
	}


	
	/**
	 * Closes the given dialog and then the whole activity.
	 */
	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			finish();
		}
	};
	
	
	
	
	@Override
	public void onDialogFinished(final int dialogId, final Object result) {
		// Runs after 100 ms on the handler made in onCreate, so onCreate must have run first; for
		// example a main-dialog result of INFO_PAGE_DIALOG_ID opens the info dialog, whose
		// completion reopens the main dialog.
		handler.postDelayed( new Runnable() {
			public void run() {
				switch (dialogId) {
				case Consts.MAIN_BUY_PAGE_DIALOG_ID: { // purchase dialog
					// result must be an Integer here: any other type fails the cast and null fails
					// unboxing.
					if ((Integer)result == Consts.CANCEL_PURCHASE_ACTION) {
						finish();						
					} else {
						showDialog((Integer)result);
					}
					break;
				}
				case Consts.INFO_PAGE_DIALOG_ID: { // info dialog
					showDialog(Consts.MAIN_BUY_PAGE_DIALOG_ID);
					break;
				}
				case Consts.WAIT_PAGE_DIALOG_ID: { // progress dialog
					showDialog(Consts.MAIN_BUY_PAGE_DIALOG_ID);
					break;
				}
				}
			}
		}, 100);
	}
	

}
