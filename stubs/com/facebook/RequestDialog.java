/*
 * Stand-in for Facebook's "apprequests" dialog: an AlertDialog showing the title and message, with
 * Send, which records the request through GraphService and completes with its values (an error if
 * the service refuses it), and Cancel (or back), which cancels. Any other action is an error.
 */
package com.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class RequestDialog {

	public interface Listener {
		void onComplete(Bundle values);

		void onError(String message);

		void onCancel();
	}

	public static void show(Context context, final String token, String action, final Bundle params,
			final Listener listener) {
		if (!"apprequests".equals(action)) {
			listener.onError("unknown dialog " + action);
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(params.getString("title"))
				.setMessage(params.getString("message"))
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							listener.onComplete(GraphService.appRequest(token, params));
						} catch (GraphService.GraphException e) {
							listener.onError(e.getMessage());
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.show();
	}
}
