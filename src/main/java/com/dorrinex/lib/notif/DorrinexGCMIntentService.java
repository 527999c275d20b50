package com.dorrinex.lib.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrinex.lib.util.GCMConsts;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Date;

/**
 * Définit un service intermédiaire entre l'architecture de push notifications et l'application.
 * <br>
 * @see GCMBaseIntentService
 * @see DorrinexGCM
 */
public class DorrinexGCMIntentService extends GCMBaseIntentService
{

	// PROTECTED
	
	protected Class<?>	_classToWake = null;
	protected String	_applicationName = "";
	protected int		_applicationIcon = -1;
	protected boolean	_vibrate = false;
	
	/**
	 * Called first in onMessage so a subclass can set _classToWake, _applicationIcon and
	 * _applicationName. With the default values every message is dropped.
	 */
	public void initialize(Context context) {}
	
	// GCM OVERRIDE METHOD

	@Override
	protected String[] getSenderIds(Context context) 	{ return new String[] {GCMConsts.SENDER}; }

	@Override
	protected void	onError(Context context, String errorId) 	
	{
		if (GCMConsts.debug()) Log.d(DorrinexGCM.TAG, "  -> REGISTRATION ERROR : " + errorId);
	}

	@Override
	protected void	onMessage(Context context, Intent intent) 
	{
		if (GCMConsts.debug()) Log.d(DorrinexGCM.TAG, "GCM Service - Handle MESSAGE");
		initialize(context);
		
		// Vérification de la configuration de la notification
		if (	_classToWake == null 		|| 
				_applicationIcon == -1 		|| 
				_applicationName.equals("")) return ;
		
		// Le message reçu
		String message = intent.getExtras().getString("msg");
		// The msgType extra is passed to the woken activity as the "provenance" extra.
		String msgType = intent.getExtras().getString("msgType");
		if (GCMConsts.debug()) Log.d(DorrinexGCM.TAG, "  -> Message received  - msgType: "+msgType+ " - msg:"+ message);
		
		// Création de la notification
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Configuration de la notification
		long 			when 			= new Date().getTime();
		Notification 	notification 	= new Notification(_applicationIcon, message, when);
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (_vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		// Evennement sur l'utilisateur
		Intent notificationIntent = new Intent(context, _classToWake);
		notificationIntent.putExtra("provenance", msgType );
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose extras are replaced by the newest message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Envoie de la notification
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(_applicationName).setContentText(message).setContentIntent(contentIntent).build();
		// The fixed id 1002 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(1002, notification);
	}

	@Override
	protected void onRegistered(Context context, String regId) 	
	{
		if (GCMConsts.debug()) Log.d(DorrinexGCM.TAG, "  -> REGISTRATION DONE : " + regId);
		// AWS is null unless DorrinexGCM was initialized in this process; in that case the id is
		// only logged.
		if (GCMConsts.AWS != null) GCMConsts.AWS.setNotificationRegistrationId(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) 
	{
		if (GCMConsts.debug()) Log.d(DorrinexGCM.TAG, "  -> UNREGISTRED : " + regId);
	}

}
