/*
 * After onLoginSuccess, FacebookConnector always starts the publish step, which ends in one of the
 * three publish callbacks, either at once or after the screen returns.
 */
package com.dorrinex.lib.facebook;

/**
 * Told by FacebookConnector.login how the session and then the publish permission step end.
 */
public interface IFBAuthenticationCallback {

	public void onLoginSuccess();

	public void onLoginCancel();

	public void onLoginError();

	public void onLogoutSuccess();

	public void onLogoutError();

	public void onPublishPermissionGranted();

	public void onPublishPermissionCancel();

	public void onPublishPermissionError();
}
