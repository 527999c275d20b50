package com.dorrinex.lib.vungle;

import android.app.Activity;
import android.util.Log;

import com.dorrinex.lib.util.VungleConsts;
import com.vungle.sdk.VunglePub;

/**
 * Wrapper around the static VunglePub calls. It sets the architecture, initialises the SDK and
 * relays its events to an IVungleListener.
 */
public class DorrinexVungle {
    //====================================================================================================================
    // Private
    //====================================================================================================================
    private VungleListenerWrapper                       _listenerW;
    //====================================================================================================================


    /**
     * Initialisation de la librairie.
     * 
     * @param   activity                                Le context.
     * @param   appId                                   Vungle app id.
     * @param   listener                                Objet implementant IVungleListener, pour être notifier des fermetures de vidéo.
     * @param   archi                                   Architecture serveurs au quel on souhaite se connecter
     */
    //====================================================================================================================
    // Constructor
    //====================================================================================================================
    public DorrinexVungle (Activity activity, String appId, IVungleListener listener, VungleConsts.VArchitecture archi) {
        initialize(activity, appId, listener, archi);
    } // End Constructor
    
    
    /**
     * Idem DorrinexVungle mais sans la possibilité de specifier une architecture.
     * 
     * @param   activity                                Le context.
     * @param   appId                                   Vungle app id.
     * @param   listener                                Objet implementant IVungleListener, pour être notifier des fermetures de vidéo.
     */
    public DorrinexVungle (Activity activity, String appId, IVungleListener listener) {
        // Without an explicit architecture, the production setting is used.
        initialize(activity, appId, listener, VungleConsts.VArchitecture.PROD);
    } // End Constructor
    //====================================================================================================================
    
    
    //====================================================================================================================
    // PUBLIC MANAGE
    //====================================================================================================================
    /**
     * Affiche une vidéo incitative si disponible, sinon notifie le listener.
     */
    public void getVideo() {

        if (VungleConsts.debug()) { Log.d(VungleConsts.TAG, "getVideo - START"); }
        
        // When no video is available, the listener is told right away through the wrapper, so the
        // caller hears back in either case. _listenerW is set by every constructor.
        boolean videoAvailable = VunglePub.isVideoAvailable(true);

        if (videoAvailable) {
            VunglePub.displayIncentivizedAdvert(true);
        }
        else {
            if (_listenerW != null) { _listenerW.onNoVideoAvailable(); }
        }
            
    } // End getVideo
    //====================================================================================================================

    
    //====================================================================================================================
    // MANAGE STREAMING VIDEO SUITE
    //====================================================================================================================
    /**
     * Suivi de disposition de l'application.
     */
    public void onPause() {
        // The host activity must call onPause and onResume from its own lifecycle methods. Both
        // are forwarded unchanged to VunglePub.
        VunglePub.onPause();
    } // End onPause
    
    
    /**
     * Suivi de disposition de l'application.
     */
    public void onResume() {
        VunglePub.onResume();
    } // End onResume
    //====================================================================================================================
    
    
    //====================================================================================================================
    // PRIVATE
    //====================================================================================================================
    /**
     * Initialisation de la librairie.
     * 
     * @param   activity                                Le context.
     * @param   appId                                   Vungle app id.
     * @param   listener                                Objet implementant IVungleListener, pour être notifier des fermetures de vidéo.
     * @param   archi                                   Architecture serveurs au quel on souhaite se connecter
     */
    private void initialize(Activity activity, String appId, IVungleListener listener, VungleConsts.VArchitecture archi) {
        // ARCH is static and shared by every instance. It is set before debug() is read, so the
        // log line below follows the new value.
        VungleConsts.ARCH = archi;
        
        if (VungleConsts.debug()) { Log.d(VungleConsts.TAG, "Initialize - appId: " + appId); }
        
        VunglePub.init(activity, appId);
        
        // Add listener
        _listenerW = new VungleListenerWrapper(listener);
        // The wrapper, not the caller's listener, is registered with the SDK, so logging and the
        // watched-ratio rule apply to every event.
        VunglePub.setEventListener(_listenerW);
    } // End initialize
   
    /**
     * Classe de propagation des evenements Vungle.
     */
    private class VungleListenerWrapper implements VunglePub.EventListener {
        //================================================================================================================
        // PRIVATE
        //================================================================================================================
        private IVungleListener 		_listener;
        //================================================================================================================
        
        
        //================================================================================================================
        // PUBLIC CONSTRUCTOR
        //================================================================================================================
        public VungleListenerWrapper(IVungleListener listener) {
            // The listener is stored as given. A null listener makes every event below throw
            // NullPointerException.
            _listener = listener;
        } // End constructor
        
        
        /**
         * Called by getVideo when no video is available.
         */
        public void onNoVideoAvailable() {
            if (VungleConsts.debug()) { Log.d(VungleConsts.TAG, "onNoVideoAvailable"); }
            _listener.onNoVideoAvailable();
        } // End onNoVideoAvailable
        
		@Override
		public void onVungleAdEnd() {
			if (VungleConsts.debug()) { Log.d(VungleConsts.TAG, "onVungleAdEnd"); }
			_listener.onVideoEnd();
		} // End onVungleAdEnd

		@Override
		public void onVungleAdStart() {
			if (VungleConsts.debug()) { Log.d(VungleConsts.TAG, "onVungleAdStart"); }
			_listener.onVideoStart();
		} // End onVungleAdStart

		@Override
		public void onVungleView(double watched, double length) {
		    if (VungleConsts.debug()) { Log.d(VungleConsts.TAG, "onVungleView - watched: " + watched + ", length: " + length); }
		    // The video counts as watched when the watched fraction reaches MIN_LENGTH_TO_WATCH;
		    // for example, 27 of 30 seconds gives 0.9. With a length of 0, a watched time of 0
		    // gives NaN and reports false, while any positive watched time gives infinity and
		    // reports true.
		    if (watched/length >= VungleConsts.MIN_LENGTH_TO_WATCH) {
		        _listener.onVideoWatched(true);
		    }
		    else {
		        _listener.onVideoWatched(false);
		    }
		} // End onVungleView
        //================================================================================================================
        
    } // End VungleListenerWrapper
    //====================================================================================================================
    
}
