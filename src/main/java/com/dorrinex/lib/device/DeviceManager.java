package com.dorrinex.lib.device;

import android.app.Activity;
import android.provider.Settings;

import com.dorrinex.lib.util.NetworkState;
import com.dorrinex.lib.util.OpenUDIDConsts;
import com.dorrinex.lib.util.PhoneState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.OpenUDID.IOpenUDIDListener;
import org.OpenUDID.OpenUDID_manager;

/**
 * Instance regroupant les données des devices capable de fournir un identifiant unique (deviceId, ODIN1, OpenUDID) tout en 
 * prévenant les updates de ces mêmes données via le pattern DeviceListener.
 * <br><br>
 * Cette classe partage donc ses données avec ses DeviceListeners dès qu'un calcul d'identifiant unique aboutit.
 */
public class DeviceManager implements IOpenUDIDListener 
{	
	protected static DeviceManager 				_sharedManager;
	protected Activity 							_activity;
	protected ArrayList<DeviceListener> 		_deviceListeners;
	
	// ACCESSEURS
	public String 				getUserAgent		() 		{ return userAgent;  }
	public String 				getLocale			() 		{ return locale; }
	public String 				getDeviceId			() 		{ return deviceId; }
	public String 				getOdin1			() 		{ return odin1; }
	public String 				getOpenUDID			() 		{ return openUDID; }

	// DONNEES MEMBRE
	protected 	String userAgent;
	protected 	String locale;
	protected	String deviceId;
	protected 	String odin1;
	protected 	String openUDID;

	// CONSTRUCTEUR
	protected DeviceManager (Activity activity) 
	{
		_activity 			= activity;
		_deviceListeners 	= new ArrayList<DeviceListener>();
		
		userAgent = NetworkState.getUserAgent(_activity);
		locale = Locale.getDefault().toString();
		deviceId = PhoneState.getDeviceId(_activity);
		
		String aid = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null, in which case getODIN1 returns an empty string.
		odin1 = getODIN1(aid);
		// If OpenUDID is already known it is taken at once. Otherwise openUDID stays null until
		// onOpenUDIDRetrieved, which then notifies the listeners through update().
		if (OpenUDID_manager.isInitialized() && (OpenUDID_manager.getOpenUDID() != null)) 
			openUDID = OpenUDID_manager.getOpenUDID();
		else
			 OpenUDID_manager.sync(_activity, this, OpenUDIDConsts.ARCH);
	}
	
	// SHARED INSTANCE
	/**
	 * Une référence statique sur l'instance partagée de DeviceManager.
	 * 
	 * @return L'instance de DeviceManager initialisée.
	 * @throws DeviceManagerNotInitializedException si l'instance n'a pas encore été initialisée via init.
	 */
	public static DeviceManager getDeviceManager() throws DeviceManagerNotInitializedException 
	{
		if (_sharedManager == null)
			throw new DeviceManagerNotInitializedException("DeviceManager has not been initilized");
		
		return _sharedManager;
	}
	
	public static boolean init(Activity activity)
	{
		boolean initialized = false;
		// Only the first call creates the instance. Later calls, even with another activity,
		// return false and keep the first one.
		if (_sharedManager == null)
		{
			_sharedManager = new DeviceManager(activity);
			initialized = true;
		}
		return initialized;
	}
	
	/**
	 * Retourne un hash SHA-1 du paramètre et, par acquis de conscience, s'il est null, retourne une chaîne vide.
	 */
	private String getODIN1(String androidId)
	{
		String odin1hash = "";
		try  
		{
			if (androidId != null) 
			{
				// If the SHA1 algorithm is unavailable, the exception is swallowed and the empty
				// string is returned.
				byte[] sha1 = MessageDigest.getInstance("SHA1").digest(androidId.getBytes());
				StringBuffer sha1buffer = new StringBuffer();
				for (int i = 0; i < sha1.length; ++i) 
					sha1buffer.append(Integer.toString((sha1[i] & 0xff) + 0x100, 16).substring(1));
				odin1hash = sha1buffer.toString();
			}
		} catch (NoSuchAlgorithmException e) {}
		
		return odin1hash;
	}
	
	// OWNER
	public boolean addDeviceListener(DeviceListener deviceListener)
	{ return _deviceListeners.add(deviceListener); }
	
	public boolean removeDeviceListener(DeviceListener deviceListener)
	{ return _deviceListeners.remove(deviceListener); }
	
	// EVENTS
	@Override
	public void onOpenUDIDRetrieved(String oudid)
	{ 
		openUDID = oudid;
		update();
	}

	protected	void update()
	{
		Iterator<DeviceListener> i = _deviceListeners.iterator();
		// Listeners are called in the order they were added.
		while (i.hasNext()) 	{ i.next().DeviceUpdated(); }
	}
}
