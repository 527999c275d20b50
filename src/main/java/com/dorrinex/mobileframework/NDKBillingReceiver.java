/*
 * Bridges in-app billing between native code and a billing library object. Requests arrive as JSON
 * calls and start library operations, and the library's asynchronous results go back to native
 * code as named messages through AndroidNDKHelper. The constructor builds the billing object once.
 * The receiver registers itself as the listener for initialization, purchase and
 * product-information events, so each request method only starts an operation and the matching
 * callback delivers the answer. If initialization or a product-information query fails, the same
 * operation is started again at once. A purchase failure is reported with a null payload.
 */
package com.dorrinex.mobileframework;

import android.app.Activity;
import android.util.Log;

import com.dorrinex.lib.billing.DorrinexBilling;
import com.easyndk.classes.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NDKBillingReceiver extends NDKReceiver implements DorrinexBilling.IBillingInitializationListener, DorrinexBilling.IBillingPurchaseListener, DorrinexBilling.IBillingInformationsListener {
	
	private DorrinexBilling _dorrinexBilling;
	private Activity _activity;
	/**
	 * Product identifiers to query; while null, getProductsInformations does nothing and no
	 * products message is sent.
	 */
	private ArrayList<String> _products;
	
	public NDKBillingReceiver( ArrayList<String> products, String publicKey, Activity activity ) {
		this._products = products;
		this._activity = activity;
		
		// Created once with the public key and reused by every request method.
		this._dorrinexBilling = new DorrinexBilling( this._activity, publicKey );
	}
	
	/**
	 * The parameters are ignored; the receiver is passed as both the initialization and the
	 * purchase listener, and the outcome arrives in onBillingInitialized.
	 */
	public void initialize( JSONObject parameters ) {
		this.getDorrinexBilling().initialize( this, this );
	}
	
	public void getProductsInformations( JSONObject parameters ) {
		if ( this._products != null ) {
			this.getDorrinexBilling().getItemsInformations( this._products, this );
		}
	}
	
	public void purchase( JSONObject parameters ) {
		try {
			// The product identifier must be under productId; if it is missing, getString throws,
			// the exception is printed and no purchase starts, so no purchase message follows for
			// this request.
			String sku = parameters.getString( "productId" );
			
			this.getDorrinexBilling().purchase( sku, this );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void restore( JSONObject parameters ) {
		this._dorrinexBilling.getPurchasedItems( this );
	}
	
	// Callback de tentative de proposition d'achat
    @Override
	public void onBillingPurchaseFinished( String sku, boolean hasPurchaseSucceeded, String errorMessage ) {
    	JSONObject callbackParameters = new JSONObject();

    	// The error message is dropped on both paths: success sends only productId, and failure
    	// sends a null payload.
    	if ( hasPurchaseSucceeded ) {
    		try {
    			callbackParameters.put( "productId", sku );
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		AndroidNDKHelper.SendMessageWithParameters( "AFBillingManager::purchaseSucceededCallback", callbackParameters );
    	} else {
    		AndroidNDKHelper.SendMessageWithParameters( "AFBillingManager::purchaseFailedCallback", null );
    	}
	}
    
    // Callback d'échec de la proposition d'achat
    @Override
	public void onBillingPurchaseFailed( String errorMessage ) {
        AndroidNDKHelper.SendMessageWithParameters( "AFBillingManager::purchaseFailedCallback", null );
	}
    
    // Callback de récupération des informations sur les produits
    @Override
	public void onBillingInformationsRetrieved( ArrayList<String> productsList ) {
    	JSONArray products = new JSONArray();
    	
    	Iterator<String> i = productsList.iterator();
    	
    	while ( i.hasNext() ) {
    		try {
				// Each entry must be the text of a JSON object; one that fails to parse is printed
				// and skipped, so three strings with one malformed entry give an array of two.
				JSONObject productInfo = new JSONObject( i.next() );
				
				products.put( productInfo );
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}

    	JSONObject callbackParameters = new JSONObject();
    	try {
			callbackParameters.put( "products", products );
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	// Sent even when the array is empty.
    	AndroidNDKHelper.SendMessageWithParameters( "AFBillingManager::getProductsInformationsCallback", callbackParameters );
	}
    
    // Callback d'échec de récupèration des informations sur les produits : nouvelle tentative
    @Override
	public void onBillingInformationsFailed( String errorMessage ) {
    	// Retries at once with the stored product list; no count is kept, so each failure issues
    	// one more query.
    	this.getProductsInformations( null );
	}
    
    // Callback d'initialisation des achats intégrés (nouvelle tentative en cas d'échec)
    @Override
	public void onBillingInitialized( boolean isBillingInitialized, String errorMessage ) {
		if ( isBillingInitialized ) {
			JSONObject callbackParameters = new JSONObject();
	    	
			// The payload is an empty object.
			AndroidNDKHelper.SendMessageWithParameters( "AFBillingManager::initializeCallback", callbackParameters );
		} else {
			Log.i( "Adicitiz_mobile_framework", "Retry billing initialization" );
			// Same call as initialize, so each failure starts one more attempt and native code
			// hears nothing until an attempt succeeds.
			this.getDorrinexBilling().initialize( this, this );
		}
	}

    /**
     * Both states are acknowledged without any message to native code.
     */
    @Override
	public void onBillingNotInitialized() {
	}

    @Override
	public void onBillingOperationAlreadyRunning() {
	}
    
    public DorrinexBilling getDorrinexBilling() {
    	return this._dorrinexBilling;
    }
    
}
