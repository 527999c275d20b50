package com.dorrinex.lib.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorrinex.lib.util.BillingConsts;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Wraps the in-app billing v3 service for one activity. Call initialize before any request, route
 * onActivityResult through handleActivityResult, and call onDestroy to unbind.
 */
public class DorrinexBilling {

	public static String TAG = "DorrinexBilling";

	private Activity _activity;
	private String _key;

	private boolean _isInitialized;
	private int _requestCode;
	private boolean _operationRunning;

	private IBillingPurchaseListener _purchaseL;

	private ServiceConnection _serviceC;
	private IInAppBillingService _billingS;

	private boolean _isSubscriptionsSupported;
	
	/**
	 * DorrinexBilling constructor.
	 * @param activity		Main activity context (will launch IAB user interface from it).
	 * @param key			Base64 encoded public key from developper console.
	 */
	public DorrinexBilling(Activity activity, String key) {
		_activity = activity;
		_key = key;
		_isInitialized = false;
		_operationRunning = false;
	}

	/**
	 * Initialize the billing.
	 * 
	 * @param initializationListener	The initialization listener to call 
	 * 									on callback "onBillingInitialized".
	 * @param purchaseListener			A purchase listener to notify previously purchased
	 * 									items.
	 */
	public void initialize(IBillingInitializationListener initializationListener, IBillingPurchaseListener purchaseListener) {
		// Defaults to the PROD architecture.
		initialize(initializationListener, purchaseListener, BillingConsts.BillingArchitecture.PROD);
	}
	
	/**
	 * Initialize the billing.
	 *
	 * @param initializationListener	The initialization listener to call 
	 * 									on callback "onBillingInitialized".
	 * @param purchaseListener			A purchase listener to notify previously purchased
	 * 									items.
	 * @param archi						The billing architecture to use.
	 */
	public void initialize(IBillingInitializationListener initializationListener, IBillingPurchaseListener purchaseListener, BillingConsts.BillingArchitecture archi) {

		// ARCH is static, so this choice applies to every instance, not just this one.
		BillingConsts.ARCH = archi;

		if (BillingConsts.debug()) Log.d(TAG, "Initialization - START");

		final BillingInitializationListenerWrapper listener =
				new BillingInitializationListenerWrapper(initializationListener, purchaseListener);

		_serviceC = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				_billingS = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				_billingS = IInAppBillingService.Stub.asInterface(service);
				
				String packageName = _activity.getPackageName();
				try {
					if (BillingConsts.debug()) Log.d(TAG, "Checking for in-app billing 3 support.");
					// check for in-app billing v3 support
					int response = _billingS.isBillingSupported(3, packageName, "inapp");
					// A non-zero code means in-app billing v3 is unsupported, so initialization
					// fails and _isInitialized stays false.
					if (response != 0) {
						if (listener != null) {
							listener.onBillingInitialized(false, "Error checking for billing v3 support.");
						}
						// if in-app purchases aren't supported, neither are subscriptions.
						_isSubscriptionsSupported = false;
						return;
					}
					else {
						if (BillingConsts.debug()) Log.d(TAG, "In-app billing version 3 supported for " + packageName);
					}
					
					// check for v3 subscriptions support
					response = _billingS.isBillingSupported(3, packageName, "subs");
					if (response == 0) {
						if (BillingConsts.debug()) Log.d(TAG, "Subscriptions AVAILABLE.");
						_isSubscriptionsSupported = true;
					}
					else {
						if (BillingConsts.debug()) Log.d(TAG, "Subscriptions NOT AVAILABLE. Response: " + response);
					}
				}
				catch (RemoteException e) {
					if (listener != null) {
						listener.onBillingInitialized(false, "RemoteException while setting up in-app billing.");
					}
					return;
				}
				
				// Set only after the in-app check passed without a RemoteException. Purchase and
				// purchased-items requests are refused until then.
				_isInitialized = true;

				if (listener != null) {
					listener.onBillingInitialized(true, "Setup successful.");
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!_activity.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			// service available to handle that Intent
			_activity.bindService(serviceIntent, _serviceC, Context.BIND_AUTO_CREATE);
		}
		else{
			// no service available to handle that Intent
			if (listener != null) {
				// Without a bind, onServiceConnected never runs and the instance stays
				// uninitialized.
				listener.onBillingInitialized(false, "Billing service unavailable on device.");
			}
		}
	}

	/**
	 * Unbinds the billing service and releases it.
	 */
	public void onDestroy() {
		// _serviceC is nulled after unbinding, so a second call does nothing.
		if (_serviceC != null) {
			if (_activity != null) {
				_activity.unbindService(_serviceC);
			}
			_serviceC = null;
			_billingS = null;
		}
	}

	/**
	 * Launch the Google playstore purchase screen.
	 * @param sku		Item identifier defined in developper console.
	 * @param listener	The purchase listener to notify the result on callback 
	 * 					"onBillingPurchaseFinished".
	 */
	public void purchase(String sku, IBillingPurchaseListener listener) {
		// The listener is replaced on every call, including rejected ones. Later results from
		// handleActivityResult go to whichever listener was passed last.
		_purchaseL = listener;

		if(!_isInitialized) {
			if(_purchaseL != null) {
				_purchaseL.onBillingNotInitialized();
			}
		} else if (_operationRunning) {
			if(_purchaseL != null) {
				_purchaseL.onBillingOperationAlreadyRunning();
			}
		} else {
			try {
				Bundle buyIntentBundle = _billingS.getBuyIntent(3, _activity.getPackageName(), sku, "inapp", null);
				int response = this.getResponseCodeFromBundle(buyIntentBundle);
				// A non-zero code from getBuyIntent ends the call before any launch, and the
				// running flag is left unchanged.
				if (response != 0) {
					if(_purchaseL != null) {
						_purchaseL.onBillingPurchaseFinished(sku, false, "Unable to purchase item");
					}
					return;
				}
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Each launch takes a fresh code from the shared counter and keeps it in
				// _requestCode. Only the most recent launch is recognized by handleActivityResult.
				_requestCode = BillingConsts.REQUEST_CODE++;
				_activity.startIntentSenderForResult(
						pendingIntent.getIntentSender(), _requestCode, new Intent(), 0, 0, 0);
			} catch (RemoteException e) {
				if(_purchaseL != null) { 
					_purchaseL.onBillingPurchaseFinished(sku, false, e.toString());
				}
			} catch (IntentSender.SendIntentException e) {
				if (_purchaseL != null) {
					_purchaseL.onBillingPurchaseFinished(sku, false, e.toString());
				}
			}
			// Reached after a launch attempt, whether the launch succeeded or an exception was
			// reported. The non-zero response branch returns before this and leaves the flag
			// false.
			_operationRunning = true;
		}
	}

	/**
	 * Gather all informations of items.
	 * @param skuList		Items sku stored into an array list.
	 * @param listener		A listener to be notified with the method 
	 * 						"onBillingInformationsRetrieved" called.
	 */
	public void getItemsInformations(ArrayList<String> skuList, IBillingInformationsListener listener) {
		// The constructor starts the work on its own thread, and the request object is not kept.
		new BillingInformationsRequest(skuList, listener);
	}

	/**
	 * Get all the purchased items.
	 * @param listener		A purchase listener to be notified of purchased items
	 * 						with the callback "onBillingPurchaseFinished".
	 */
	public void getPurchasedItems(IBillingPurchaseListener listener) {
		getPurchasedItems(listener, null);
	}
	
	/**
	 * Get all the purchased items.
	 * 
	 * @param listener		A purchase listener to be notified with the callback 
	 * 						"onBillingPurchaseFinished" of purchased items
	 * @param reqListener	A request listener to be notified of request success
	 * 						or failure.
	 */
	public void getPurchasedItems(IBillingPurchaseListener listener, IBillingPurchasedItemsRequestListener reqListener) {
		// The request object is not kept. A not-initialized state is reported synchronously from
		// its constructor, and the request listener gets no callback in that case.
		new BillingPurchasedItemsRequest(listener, reqListener);
	}

	/**
	 * Must be called in activity "onActivityResult", reroute 
	 * IAB results in DorrinexBilling.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("test pigeon", "handle acivit : " + requestCode + " == " + _requestCode);
		
		// Returning false tells the caller the result belongs to some other request, so its own
		// onActivityResult handling should go on.
		if(requestCode != _requestCode) return false;
		
		if(!_isInitialized) {
			if(_purchaseL != null) {
				_purchaseL.onBillingNotInitialized();
			}
			return true;
		}

		// The running flag is cleared only here, and only for a matching, initialized result.
		// Until then, every purchase call reports onBillingOperationAlreadyRunning.
		_operationRunning = false;

		if (data == null) {
			if(_purchaseL != null) {
				_purchaseL.onBillingPurchaseFailed("Null data result");
			}
			return true;
		}

		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			if (purchaseData == null || dataSignature == null) {
				if(_purchaseL != null) {
					_purchaseL.onBillingPurchaseFailed("Null purchaseData or dataSignature");
				}
				return true;
			}

			try {
				// The purchase is parsed before verification, so malformed JSON is reported as a
				// parse failure and the signature is never checked.
				BillingPurchase purchase = new BillingPurchase(purchaseData, dataSignature);
				String sku = purchase.getSku();
				
				// Verification runs on the raw purchaseData string as received, not on the parsed
				// object.
				boolean signatureValid = Security.verifyPurchase(_key, purchaseData, dataSignature);

				if (signatureValid) {
					if(_purchaseL != null) {
						_purchaseL.onBillingPurchaseFinished(sku, true, "Success");
					}
				} else {
					if(_purchaseL != null) {
						_purchaseL.onBillingPurchaseFinished(sku, false, "Signature verification failed");
					}
				}
			} catch (JSONException e) {
				if(_purchaseL != null) {
					_purchaseL.onBillingPurchaseFailed("Failed to parse purchase data");
				}
				return true;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			if(_purchaseL != null) {
				_purchaseL.onBillingPurchaseFailed("User canceled");
			}
		}
		else {
			if(_purchaseL != null) {
				_purchaseL.onBillingPurchaseFailed("Unknown purchase response");
			}
		}

		return true;
	}

	public boolean isSubscriptionsSupported() {
		return _isSubscriptionsSupported;
	}
	

	/**
	 * Accepts the code as Integer or Long, and a missing code counts as 0 (OK). Any other type
	 * throws a RuntimeException, which the RemoteException handlers of the callers do not catch.
	 */
	private int getResponseCodeFromBundle(Bundle bundle) {
		Object responseCode = bundle.get("RESPONSE_CODE");
		if (responseCode == null) {
			// a missing response code is treated as OK
			return 0;
		}
		else if (responseCode instanceof Integer) {
			return ((Integer)responseCode).intValue();
		}
		else if (responseCode instanceof Long) {
			return (int)((Long)responseCode).longValue();
		}
		else {
			throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
		}
	}

	private int getResponseCodeFromIntent(Intent intent) {
		// Called only after handleActivityResult has checked that data is non-null.
		Object responseCode = intent.getExtras().get("RESPONSE_CODE");
		if (responseCode == null) {
			// a missing response code is treated as OK
			return 0;
		}
		else if (responseCode instanceof Integer) {
			return ((Integer)responseCode).intValue();
		}
		else if (responseCode instanceof Long) {
			return (int)((Long)responseCode).longValue();
		}
		else {
			throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
		}
	}
	
	public interface IBillingInitializationListener {
		/**
		 * Called in DorrinexBilling "initialize" process when finished
		 * 
		 * @param success	Define if the initialization was successful or not.
		 * @param message	Error message if there's any.
		 */
		public void onBillingInitialized(boolean success, String message);
	}
	
	/**
	 * Forwards the initialization result, then on success runs one purchased-items request with
	 * itself as request listener. The stored flag is set only on request success, so a failed
	 * restore is tried again on the next successful initialization.
	 */
	private class BillingInitializationListenerWrapper implements IBillingPurchasedItemsRequestListener {
		private IBillingInitializationListener _initializationListener;
		private IBillingPurchaseListener _purchaseListener;
		
		public BillingInitializationListenerWrapper(IBillingInitializationListener initializationListener, IBillingPurchaseListener purchaseListener) {
			_initializationListener = initializationListener;
			_purchaseListener = purchaseListener;
		}
		
		public void onBillingInitialized(boolean success, String message) {
			if (_initializationListener != null) {
				_initializationListener.onBillingInitialized(success, message);
			}
			
			// Once the flag is stored in "dorrinex-billing", later initializations never replay
			// owned items through the purchase listener.
			if (success && !isPurchasedItemsAlreadyRetrieved()) {
				if (BillingConsts.debug()) Log.d(TAG, "Check for purchased items");
				getPurchasedItems(_purchaseListener, this);
			}
		}
		
		private boolean isPurchasedItemsAlreadyRetrieved() {
			SharedPreferences settings = _activity.getSharedPreferences("dorrinex-billing", Context.MODE_PRIVATE);
			return settings.getBoolean("purchasedItemsRetrieved", false);
		}
		
		@Override
		public void onBillingPurchasedItemsRequestFailure() { }
		
		@Override
		public void onBillingPurchasedItemsRequestSuccess() { 
			SharedPreferences settings = _activity.getSharedPreferences("dorrinex-billing", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("purchasedItemsRetrieved", true);
			edit.commit();
		}
	}

	public interface IBillingInformationsListener {
		/**
		 * Called in DorrinexBilling "getItemsInformations" process when finished
		 * 
		 * @param itemsJson	A list of items details stored into an array list in json format.
		 */
		public void onBillingInformationsRetrieved(ArrayList<String> itemsJson);
		
		/**
		 * Called when the getItemsInformations request fails
		 * 
		 * @param message	An error message passed to the callback.
		 */
		public void onBillingInformationsFailed(String message);
	}

	public interface IBillingPurchaseListener {
		/**
		 * Called in "purchase" or "getPurchasedItems" process when finished
		 * 
		 * @param sku			Purchased item sku identifier.
		 * @param success		Returns the state of the purchase, if it wasn't a success
		 * 						no item was purchased.
		 * 
		 * @param message		Error message.
		 */
		public void onBillingPurchaseFinished(String sku, boolean success, String message);
		
		/**
		 * Called when a purchase or a purchased items request fails.
		 * 
		 * @param message	Error message passed to callback.
		 */
		public void onBillingPurchaseFailed(String message);
		
		/**
		 * Called when billing is not initialized at purchase time or still not initialized on 
		 * "getPurchasedItems" call.
		 */
		public void onBillingNotInitialized();
		
		/**
		 * Called when a purchase is already pending while starting a new purchase.
		 */
		public void onBillingOperationAlreadyRunning();
	}
	
	
	
	public interface IBillingPurchasedItemsRequestListener {
		public void onBillingPurchasedItemsRequestSuccess();
		public void onBillingPurchasedItemsRequestFailure();
	}
	

	private class BillingInformationsRequest {

		private IBillingInformationsListener _listener;
		private ArrayList<String> _list;
		/**
		 * A Handler built without a Looper binds to the constructing thread's looper. Results are
		 * posted back to that thread, so the request must be created on a thread that has one.
		 */
		private final Handler _handler = new Handler();

		public BillingInformationsRequest(ArrayList<String> skuList, IBillingInformationsListener listener) {
			_list = skuList;
			_listener = listener;
						
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", _list);
					
					try {
						Bundle skuDetails = _billingS.getSkuDetails(3, _activity.getPackageName(), "inapp", querySkus);

						// A present DETAILS_LIST counts as success without checking the response
						// code. When it is absent, a zero code is still reported as a failure
						// ("Returned bundle is empty.").
						if (skuDetails.containsKey("DETAILS_LIST")) {
							ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
							_handler.post(new Runnable() {
								@Override
								public void run() {
									if (_listener != null) {
										_listener.onBillingInformationsRetrieved(responseList);
									}
								}
							});
						}
						else {
							final int response = getResponseCodeFromBundle(skuDetails);
							if (response != 0) {
								_handler.post(new Runnable() {
									@Override
									public void run() {
										if (_listener != null) {
											_listener.onBillingInformationsFailed("error " + response);
										}
									}
								});
							}
							else {
								_handler.post(new Runnable() {
									@Override
									public void run() {
										if (_listener != null) {
											_listener.onBillingInformationsFailed("Returned bundle is empty.");
										}
									}
								});
							}
						}
					} catch (final RemoteException e) {
						_handler.post(new Runnable() {
							@Override
							public void run() {
								if (_listener != null) {
									_listener.onBillingInformationsFailed(e.toString());
								}
							}
						});
					}
				}
			}).start();
		}
	}

	private class BillingPurchasedItemsRequest {

		private IBillingPurchaseListener _listener;
		private final Handler _handler = new Handler();
		private IBillingPurchasedItemsRequestListener _reqListener;

		public BillingPurchasedItemsRequest(IBillingPurchaseListener listener, IBillingPurchasedItemsRequestListener reqListener) {
			_listener = listener;
			_reqListener = reqListener;

			if(!_isInitialized) {
				if(_listener != null) {
					_listener.onBillingNotInitialized();
				}
			} else {				

				final ArrayList<String> ownedItems = new ArrayList<String>();

				new Thread(new Runnable() {
					// Everything in this loop runs on the worker thread, and callbacks to the
					// listeners are posted through _handler.
					@Override
					public void run() {
						String continuationToken = null;
						// The continuation token from each page feeds the next getPurchases call.
						// The loop ends when the token is null or empty, and ownedItems collects
						// skus across all pages.
						do {
							try {
								Bundle ownedItemsBundle = _billingS.getPurchases(3, _activity.getPackageName(), "inapp", continuationToken);

								final int response = getResponseCodeFromBundle(ownedItemsBundle);
								if (response != 0) {
									_handler.post(new Runnable() {
										@Override
										public void run() {
											if(_listener != null) {
												_listener.onBillingPurchaseFailed("error "+response);
											}
											if (_reqListener != null) {
												_reqListener.onBillingPurchasedItemsRequestFailure();
											}
										}
									});
									return;
								}

								if (!ownedItemsBundle.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
										!ownedItemsBundle.containsKey("INAPP_PURCHASE_DATA_LIST") ||
										!ownedItemsBundle.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
									_handler.post(new Runnable() {
										@Override
										public void run() {
											if(_listener != null) {
												_listener.onBillingPurchaseFailed("Returned Bundle doesn't contain required fields");
											}
											if (_reqListener != null) {
												_reqListener.onBillingPurchasedItemsRequestFailure();
											}
										}
									});
									return;
								}

								ArrayList<String> ownedSkus = ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
								ArrayList<String> purchaseDataList = ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								ArrayList<String> signatureList = ownedItemsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

								// The three lists are parallel by index. Entries whose signature
								// fails verification are dropped without any callback.
								for (int i = 0; i < purchaseDataList.size(); ++i) {
									String purchaseData = purchaseDataList.get(i);
									String signature = signatureList.get(i);
									String sku = ownedSkus.get(i);

									boolean signatureValid = Security.verifyPurchase(_key, purchaseData, signature);

									if (signatureValid) {
										ownedItems.add(sku);
									}
								}

								continuationToken = ownedItemsBundle.getString("INAPP_CONTINUATION_TOKEN");
							}
							catch (final RemoteException e) {
								_handler.post(new Runnable() {
									@Override
									public void run() {
										if(_listener != null) {
											_listener.onBillingPurchaseFailed("error "+e.toString());
										}
										if (_reqListener != null) {
											_reqListener.onBillingPurchasedItemsRequestFailure();
										}
									}
								});
							}
						}
						while (!TextUtils.isEmpty(continuationToken));

						// All verified skus are reported in one posted runnable, each with success
						// true. An empty result produces no purchase callbacks.
						if (ownedItems.size() > 0) {
							_handler.post(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < ownedItems.size(); ++i) {
										if(_listener != null) {
											_listener.onBillingPurchaseFinished(ownedItems.get(i), true, "Success");
										}
									}
								}
							});
						}

						// Success is reported even when no items are owned.
						if (_reqListener != null) {
							_reqListener.onBillingPurchasedItemsRequestSuccess();
						}
					}
				}).start();
			}
		}
	}
}
