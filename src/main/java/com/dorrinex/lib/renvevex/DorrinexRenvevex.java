package com.dorrinex.lib.renvevex;

import android.app.Activity;
import android.util.Log;

import com.dorrinex.lib.util.RenvevexConsts;
import com.renvevex.billing.android.PurchaseListener;
import com.renvevex.billing.android.PurchaseManager;
import com.renvevex.billing.android.PurchaseRequest;

/**
 * Gestion des achats via Renvevex.
 * 
 * @see PurchaseListener
 */
public class DorrinexRenvevex {

	// DONNEES MEMBRE
	private Activity	_activity;

	// CONSTRUCTEURS
	/**
	 * Initialise une nouvelle instance d'DorrinexRenvevex en production.
	 * 
	 * @param activity
	 *            Une instance d'Activity destinée à être utilisée afin de contextualiser les achats
	 *            via Renvevex.
	 * @param purchaseListener
	 *            Une instance d'implémentation de l'interface PurchaseListener destinée à notifier
	 *            le lancement du dialogue d'achat et la fermeture du dialogue avec deux résultats
	 *            possibles : achat réussi, annulation.
	 */
	public DorrinexRenvevex(Activity activity,
			PurchaseListener purchaseListener) {
		initialize(activity, purchaseListener, RenvevexConsts.CArchitecture.PROD);
	}

	/**
	 * Initialise une nouvelle instance d'DorrinexRenvevex dans l'architecture désirée.
	 * 
	 * @param activity
	 *            Une instance d'Activity destinée à être utilisée afin de contextualiser les achats
	 *            via Renvevex.
	 * @param purchaseListener
	 *            Une instance d'implémentation de l'interface PurchaseListener destinée à notifier
	 *            le lancement du dialogue d'achat et la fermeture du dialogue avec deux résultats
	 *            possibles : achat réussi, annulation.
	 * @param archi
	 *            L'architecture à associer à DorrinexRenvevex.
	 */
	public DorrinexRenvevex(Activity activity, PurchaseListener purchaseListener, RenvevexConsts.CArchitecture archi) {
		initialize(activity, purchaseListener, archi);
	}

	// API
	/**
	 * Déclenche le processus d'achat via Renvevex.
	 * 
	 * @param apiKey
	 *            Identifiant de l'application propre à Renvevex.
	 * @param clientId
	 *            Identifiant de l'utilisateur propre à Renvevex.
	 */
	public void purchase(String apiKey, String clientId) {
		if (RenvevexConsts.debug()) {
			Log.d(RenvevexConsts.TAG, "purchase - START - apiKey: " + apiKey + ", clientId: " + clientId);
		}

		PurchaseRequest pr = new PurchaseRequest(apiKey);
		pr.setClientId(clientId);

		// The purchase dialog runs against the activity given at construction.
		PurchaseManager.startPurchase(pr, _activity);
	}

	// INIT
	private void initialize(Activity activity, PurchaseListener purchaseListener,
			RenvevexConsts.CArchitecture archi) {
		_activity = activity;
		// ARCH is a static field shared by every instance, so the last instance constructed
		// decides it for all of them. It must be assigned before the debug() checks below, which
		// read it.
		RenvevexConsts.ARCH = archi;

		if (RenvevexConsts.debug()) {
			Log.d(RenvevexConsts.TAG, "initialize - START");
			// Debug and test modes are switched on only when debug() holds for the chosen
			// architecture. Nothing here ever switches them off again.
			PurchaseManager.setDebugModeEnabled(true);
			PurchaseManager.setTestModeEnabled(true);
		}

		// The listener is attached to the static PurchaseManager rather than kept on this
		// instance, so a later instance replaces it.
		PurchaseManager.attachPurchaseListener(purchaseListener);
	}
}
