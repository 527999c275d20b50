/*
 * Each RequestDialog outcome maps to one method here; onError carries no message, because
 * FacebookConnector only logs it.
 */
package com.dorrinex.lib.facebook;

import android.os.Bundle;

/**
 * Told by FacebookConnector.dialog how a Facebook dialog ended; onComplete gets the values the
 * dialog returned.
 */
public interface IFBDialogCallback {

	public void onComplete( Bundle values );

	public void onError();

	public void onCancel();
}
