/*
 * FacebookConnector.validateToken always passes true first, so only isTokenValid varies.
 */
package com.dorrinex.lib.facebook;

/**
 * Told by FacebookConnector.validateToken whether the check could be made and whether the
 * current token is still valid.
 */
public interface IFBValidateTokenCallback {

	public void onValidateTokenDone( boolean isTokenValidationDone, boolean isTokenValid );
}
