package com.dorrinex.lib.notif;

import android.app.Activity;
import android.util.Log;

import com.dorrinex.lib.util.GCMConsts;
import com.dorrinex.lib.webservice.DorrinexWebservice;
import com.google.android.gcm.GCMRegistrar;

/**
 * Handles Google OS Push Notifications.
 */
public class DorrinexGCM {

	// CONST
 
	public static String TAG = "DorrinexNotif";
	
	// PRIVATE
	
	private Activity 						_activity;
	private DorrinexWebservice 				_webservice;

	// CONSTRUCTORS
	
	/**
	 * Initialise une nouvelle instance d'DorrinexGCM dans l'architecture désirée.
	 * @param activity L'instance de l'activité englobante.
	 * @param webservice L'instance d'DorrinexWebService racine.
	 * @param archi L'architecture cible.
	 */
	public DorrinexGCM(Activity activity, DorrinexWebservice webservice, GCMConsts.GCMArchitecture archi) 
	{
		initialize(activity, webservice, archi);
	}
	
	/**
	 * Initialise une nouvelle instance d'DorrinexGCM en production.
	 * @param activity L'instance de l'activité englobante.
	 * @param webservice L'instance d'DorrinexWebService racine.
	 */
	public DorrinexGCM(Activity activity, DorrinexWebservice webservice) 
	{
		initialize(activity, webservice, GCMConsts.GCMArchitecture.PROD);
	}

	// INTEXT MANAGEMENT
	
	/**
	 * Initialise une instance de l'activité fixée lors de la construction, de l'architecture
	 * cible et stocke une instance d'API pour relier les push notifs aux Dorrinex WS.
	 * @param activity L'instance d'activité associée
	 * @param webservice Une instance rattachée à une session.
	 * @param archi L'architecture cible.
	 */
	public void initialize(Activity activity, DorrinexWebservice webservice, GCMConsts.GCMArchitecture archi)
	{
		// The check runs before any assignment, so a rejected call leaves the fields and GCMConsts
		// unchanged.
		if (webservice == null) {
			throw new NullPointerException("Le référence à DorrinexWebservice est null.\nVous devez instancier DorrinexWebservice avant d'instancier AditizGCM.");
		}
		
		// ARCH is static and is read by debug() in the registration methods.
		GCMConsts.ARCH = archi;
		
		_activity = activity;
		_webservice = webservice;
		
		// The static reference lets DorrinexGCMIntentService, which holds no reference to this
		// object, forward the registration id from onRegistered.
		GCMConsts.AWS = _webservice;
	}
	
	// METHODS TO MANAGE PUSH NOTIFICATION UNCONTINOUS LIFE CYCLE
	
	/**
	 * Enregistre le device auprès de Google Cloud Messaging et transmet l'identifiant
	 * d'enregistrement existant à DorrinexWebservice.
	 */
	public void registerToGCM() 
	{
		String deviceRegId;
		
		// Vérification des permissions et la compatibilité GCM
		if (GCMConsts.debug()) {GCMRegistrar.checkManifest(_activity);}
		// checkManifest runs only in debug mode, while checkDevice always runs. Any exception from
		// it ends registration silently.
		try { GCMRegistrar.checkDevice(_activity);
		} catch (Exception e) { return ;}
		
		// Enregistrement dans GCM
		deviceRegId = GCMRegistrar.getRegistrationId(_activity); 
		
		if (GCMConsts.debug()) Log.d(TAG, "GCM Registration");
		// An empty id means the device is not yet registered. register() does not return the id;
		// it later arrives in DorrinexGCMIntentService.onRegistered. An existing id is sent to the
		// web service immediately.
		if (deviceRegId.equals(""))
		{
			// Enregistrement si nécessaire
			GCMRegistrar.register(_activity, GCMConsts.SENDER);
		}
		else
		{ 
			// Récupération du GCM Reg Id si existant
			if (GCMConsts.debug()) Log.d(TAG, "GCM Already Registresd - id: "+deviceRegId);
			if (_webservice != null) _webservice.setNotificationRegistrationId(deviceRegId);
		}
	}
	
	/**
	 * Dé-enregistre le device auprès de Google Cloud Messaging.
	 */
	public void unregisterFromGCM() 
	{
		String deviceRegId;
		
		try { GCMRegistrar.checkDevice(_activity);
		} catch (Exception e) { return ;}
		
		// Récupération de l'identifiant existant
		deviceRegId = GCMRegistrar.getRegistrationId(_activity);
		
		// Dé-enregistrement de GCM
		if (GCMConsts.debug()) Log.d(TAG, "GCM Unregistration");
		// Unregistration is requested only when an id exists, and its outcome is reported to
		// onUnregistered.
		if (!deviceRegId.equals("")) { GCMRegistrar.unregister(_activity); }
	}
	
	/**
	 * Libère les ressources requises par l'enregistrement aux push notification 
	 * relatives à une instance d'Activity.
	 * <br>
	 * La méthode doit être appelée dans la méthode onDestroy d'une activité relativent au cycle 
	 * de vie dans Android.
	 * <br>
	 * Par défaut, elle n'est pas appelée dans unregisterFromGCM afin de permettre de désenregistrer
	 * des devices sur la plateforme GCM pour cette instance d'activité tout en permettant à ce même 
	 * Device de recevoir des push notification issues d'une autre instance d'activité.
	 */
	public void onDestroy() {
		// Releases the registrar through the application context, not the activity itself.
		GCMRegistrar.onDestroy(_activity.getApplicationContext());
	}
}
