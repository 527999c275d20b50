/*
 * Keeps one shared NetworkManager, created by init, which registers a connectivity receiver on the
 * application context and starts a first reachability check. The connectivity getters query
 * ConnectivityManager on every call, while the canReach* getters read volatile flags written by a
 * single background thread. Each connectivity broadcast notifies listeners at once and queues a
 * new check; a check that changes any flag notifies them again on the main thread.
 * getNetworkManager throws until init has run once.
 */
package com.dorrinex.lib.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Instance partagée donnant l'état du réseau du device (connecté, via WIFI, via WWAN) et
 * l'accessibilité des hôtes Google, Dorrinex et Facebook.
 * <br><br>
 * Chaque changement de connectivité prévient les NetworkManagerListeners et relance, sur un thread
 * à part, le test d'accessibilité des hôtes ; les canReach* répondent sans attendre avec le dernier
 * résultat connu (false tant qu'aucun test n'a abouti), et les listeners sont prévenus quand un
 * résultat change.
 */
public class NetworkManager
{
	/** Hôtes testés, chacun remplaçable par une propriété système "hôte[:port]". */
	public static final String	GOOGLE_HOST					= "www.google.com";
	public static final String	DORRINEX_WEBSERVICE_HOST	= "ws.dorrinex.com";
	public static final String	FACEBOOK_HOST				= "graph.facebook.com";
	public static final String	GOOGLE_HOST_PROPERTY		= "dorrinex.network.googleHost";
	public static final String	DORRINEX_WEBSERVICE_HOST_PROPERTY	= "dorrinex.network.dorrinexWebServiceHost";
	public static final String	FACEBOOK_HOST_PROPERTY		= "dorrinex.network.facebookHost";
	public static final int		HOST_PORT					= 80;
	/**
	 * Connect timeout in milliseconds for each host; a check tries three hosts one after another,
	 * so when all three time out it takes about 15 seconds.
	 */
	public static final int		REACHABILITY_TIMEOUT		= 5000;

	protected static NetworkManager				_sharedManager;
	protected Context							_context;
	/**
	 * This class offers no way to remove a listener, and a listener added twice is called twice.
	 */
	protected ArrayList<NetworkManagerListener>	_listeners;
	protected Handler							_mainHandler;
	// Checks run one after the other, so a later check's results are never overwritten by an earlier one.
	protected ExecutorService					_reachabilityExecutor;

	/**
	 * The flags start false, so the getters report false until a check finishes, and a first check
	 * that finds every host unreachable changes nothing and notifies no listener.
	 */
	protected volatile boolean	canReachGoogleHost;
	protected volatile boolean	canReachDorrinexWebServiceHost;
	protected volatile boolean	canReachFacebookHost;

	// CONSTRUCTEUR
	protected NetworkManager (Activity activity)
	{
		// The application context outlives the activity, so the receiver stays registered.
		_context		= activity.getApplicationContext();
		_listeners		= new ArrayList<NetworkManagerListener>();
		_mainHandler	= new Handler(Looper.getMainLooper());
		_reachabilityExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "NetworkManager-reachability");
				// A daemon thread, so a pending check does not keep the VM from exiting.
				thread.setDaemon(true);
				return thread;
			}
		});

		_context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Listeners hear about the connectivity change first; the new reachability results
				// come later from the queued check.
				update();
				checkReachability();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		checkReachability();
	}

	// SHARED INSTANCE
	/**
	 * @return L'instance de NetworkManager initialisée.
	 * @throws NetworkManagerNotInitializedException si l'instance n'a pas encore été initialisée via init.
	 */
	public static NetworkManager getNetworkManager() throws NetworkManagerNotInitializedException
	{
		if (_sharedManager == null)
			throw new NetworkManagerNotInitializedException("NetworkManager has not been initilized");

		return _sharedManager;
	}

	/**
	 * Returns true only on the call that creates the instance; later calls, even with another
	 * activity, return false and keep the first context.
	 */
	public static boolean init(Activity activity)
	{
		boolean initialized = false;
		// Only the first call creates the instance, as DeviceManager.init does.
		if (_sharedManager == null)
		{
			_sharedManager = new NetworkManager(activity);
			initialized = true;
		}
		return initialized;
	}

	// CONNECTIVITE
	protected NetworkInfo getActiveNetworkInfo()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the three isConnected*
		// getters treat that as not connected.
		return connectivityManager.getActiveNetworkInfo();
	}

	public boolean isConnectedToNetwork()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isConnectedToNetworkViaWIFI()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isConnectedToNetworkViaWWAN()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	// ACCESSIBILITE
	public boolean canReachGoogleHost()				{ return canReachGoogleHost; }
	public boolean canReachDorrinexWebServiceHost()	{ return canReachDorrinexWebServiceHost; }
	public boolean canReachFacebookHost()			{ return canReachFacebookHost; }

	/**
	 * Tente une connexion TCP vers chaque hôte sur un thread à part ; si un résultat change, les
	 * listeners sont prévenus sur le thread principal.
	 */
	protected void checkReachability()
	{
		_reachabilityExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Each host is read from its system property when set, anew on every check, so a
				// changed property applies from the next check on.
				boolean google		= canReach(System.getProperty(GOOGLE_HOST_PROPERTY, GOOGLE_HOST));
				boolean dorrinex	= canReach(System.getProperty(DORRINEX_WEBSERVICE_HOST_PROPERTY, DORRINEX_WEBSERVICE_HOST));
				boolean facebook	= canReach(System.getProperty(FACEBOOK_HOST_PROPERTY, FACEBOOK_HOST));
				// Computed from the old flags before they are overwritten; only this single thread
				// writes them, so the comparison sees the previous check's values.
				boolean changed = google != canReachGoogleHost || dorrinex != canReachDorrinexWebServiceHost || facebook != canReachFacebookHost;
				canReachGoogleHost				= google;
				canReachDorrinexWebServiceHost	= dorrinex;
				canReachFacebookHost			= facebook;
				if (changed)
				{
					// Posted to the main looper so listeners run on the main thread, like the ones
					// called from the broadcast receiver.
					_mainHandler.post(new Runnable() {
						@Override
						public void run() {
							update();
						}
					});
				}
			}
		});
	}

	protected static boolean canReach(String host)
	{
		int port = HOST_PORT;
		// The last colon splits off a port: "host:8080" gives the host "host" and port 8080, while
		// a value without a colon uses port 80.
		int colon = host.lastIndexOf(':');
		if (colon >= 0)
		{
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), REACHABILITY_TIMEOUT);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Closed whether the connect worked or not; an error on close is ignored, since the
			// result is already known.
			try { socket.close(); } catch (IOException e) {}
		}
	}

	// OWNER
	public boolean addListener(NetworkManagerListener listener)
	{ return _listeners.add(listener); }

	// EVENTS
	protected void update()
	{
		Iterator<NetworkManagerListener> i = _listeners.iterator();
		// Listeners are called in the order they were added.
		while (i.hasNext())	{ i.next().networkStatusUpdated(); }
	}
}
