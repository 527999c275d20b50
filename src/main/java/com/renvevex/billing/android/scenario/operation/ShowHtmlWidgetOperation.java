/*
 * Shows a web page from a fixed address inside a dialog whose close button reports cancellation.
 */
package com.renvevex.billing.android.scenario.operation;

import android.view.View;
import android.webkit.WebView;

import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.ResourceLoader;

public class ShowHtmlWidgetOperation extends Operation {
	
	public ShowHtmlWidgetOperation(OperationEventHandler eventHandler,
			ScenarioDataRepository dataModel) {
		super(eventHandler, dataModel);
	}

	@Override
	public void run() {
		// The WebView is created and starts loading before the dialog shows it as custom content.
		final WebView webView = new WebView(getScenarioDataModel().getContext()); 
		webView.loadUrl("http://widget.example");
		
		final RenvevexAlertDialog cad = new RenvevexAlertDialog(getScenarioDataModel().getContext());
		cad.setCustomContent(webView);
		
		View.OnClickListener negativeButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cad.dismiss();
				// Closing is the only exit and it calls onCancel(), never onComplete().
				getOperationEventHandler().onCancel();
			}
		};
		cad.setNegativeButton(ResourceLoader.loadString(getScenarioDataModel().getContext(), "close"), negativeButtonListener);
		
		cad.show();
	}

	/**
	 * Stop, pause and resume do nothing, so the dialog is neither dismissed nor rebuilt when the
	 * screen pauses.
	 */
	@Override
	public void stop() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
