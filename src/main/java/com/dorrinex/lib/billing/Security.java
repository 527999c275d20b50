/*
 * Decides whether purchase data is authentic. The Base64 public key is rebuilt as an RSA key, the
 * data's UTF-8 bytes are fed to a SHA1withRSA verifier, and the Base64 signature is checked
 * against them. Every failure, from missing input to a decoding or crypto error, is logged and
 * ends in false, so callers only need to check the boolean.
 */
package com.dorrinex.lib.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature the billing service puts on purchase data, against the app's public key
 * from the developer console.
 */
public class Security {

	private static final String TAG = "DorrinexBillingSecurity";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Verifies that signedData was signed with the private key matching base64PublicKey.
	 * Nothing is thrown: a key that cannot be decoded, an empty or undecodable signature and a
	 * signature that does not match all give false.
	 *
	 * @param base64PublicKey	Base64 encoded X.509 RSA public key.
	 * @param signedData		The purchase data as received.
	 * @param signature			Base64 encoded signature of signedData.
	 * @return true only if the signature verifies.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Only null rejects signedData, while the key and the signature are also rejected when
		// empty, so a blank key never reaches KeyFactory.
		if (TextUtils.isEmpty(base64PublicKey) || signedData == null || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}

		try {
			byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));

			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			// The bytes must be the exact UTF-8 encoding of the received text; any changed
			// character or different encoding makes verify return false.
			sig.update(signedData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e(TAG, "Signature verification failed.");
				return false;
			}
			return true;
		} catch (IllegalArgumentException e) {
			// Base64 could not decode the key or the signature.
			Log.e(TAG, "Base64 decoding failed.");
		} catch (GeneralSecurityException e) {
			// Not an X.509 RSA key, or a malformed signature.
			Log.e(TAG, "Purchase verification failed: " + e);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Purchase verification failed: " + e);
		}
		return false;
	}
}
