/*
 * Entry point of the tracking library. Each constructor stores the requested server architecture
 * in the shared static TrackerConsts.ARCH, may switch OpenUDIDConsts to its debug architecture,
 * then builds a TrackerConnector and starts tracking at once. Because the architecture lives in
 * static fields, it applies to the whole process, and the most recently constructed tracker
 * decides it for every user of those constants. A DorrinexWebservice must already exist; passing
 * null aborts construction before any static state is touched.
 */
package com.dorrinex.lib.tracker;

import android.app.Activity;

import com.dorrinex.lib.util.OpenUDIDConsts;
import com.dorrinex.lib.util.TrackerConsts;
import com.dorrinex.lib.webservice.DorrinexWebservice;

public class DorrinexTracker {
    //====================================================================================================================
    // Public
    //====================================================================================================================
    public static String                                TAG = "DorrinexTracker";
    //====================================================================================================================

    
    //====================================================================================================================
    // Private
    //====================================================================================================================
    private TrackerConnector                            _connector;
    //====================================================================================================================


    /**
     * Initialisation de la librairie.
     * 
     * @param   webservice                              Appel au WS Dorrinex.
     * @param   appId                                   Application id
     * @param   provenance                              Option provenance
     */
    //====================================================================================================================
    // Constructor
    //====================================================================================================================
    public DorrinexTracker(Activity activity, DorrinexWebservice webservice, String appId, String provenance) {
        // Defaults to PROD, so a caller who needs another set of servers must use the
        // five-argument constructor.
        initialize(activity, webservice, appId, provenance, TrackerConsts.TArchitecture.PROD);
    } // End Constructor

    
    /**
     * Idem DorrinexTracker mais avec specification d'architecture.
     *           
     * @param   webservice                              Appel au WS Dorrinex.
     * @param   appId                                   Application id
     * @param   provenance                              Option provenance
     * @param   archi                                   Architecture serveurs au quel on souhaite se connecter
     */
    public DorrinexTracker(Activity activity, DorrinexWebservice webservice, String appId, String provenance, TrackerConsts.TArchitecture archi) {
        initialize(activity, webservice, appId, provenance, archi);
    } // End Constructor
	//====================================================================================================================


    //====================================================================================================================
    // Head
    //====================================================================================================================
    /**
     * Initialisation de la librairie.
     * 
     * @param   appId                                   Application id
     * @param   provenance                              Option provenance
     */
    private void initialize(Activity activity, DorrinexWebservice webservice, String appId, String provenance, TrackerConsts.TArchitecture archi) {
        if (webservice == null) {
            // Thrown before ARCH is written, so a failed construction leaves TrackerConsts and
            // OpenUDIDConsts as they were and starts no connector.
            throw new NullPointerException("Le référence à DorrinexWebservice est null.\nVous devez instancier DorrinexWebservice avant d'instancier AditizTracker.");
        }
        
        // Written first so that the debug() check below sees the requested architecture; being
        // static, it overwrites whatever an earlier tracker set.
        TrackerConsts.ARCH = archi;
        
        if (TrackerConsts.debug()) {
            // This only ever moves OpenUDIDConsts into debug mode. When debug() is false its ARCH
            // is left unchanged rather than reset to PROD, so a debug setting made earlier stays
            // in force.
            OpenUDIDConsts.ARCH = OpenUDIDConsts.OUDIDArchitecture.PROD_DEBUG;
        }
        
        // Start
        _connector = new TrackerConnector(activity, webservice, appId, provenance);
        // Tracking starts as a side effect of construction; the caller needs nothing beyond
        // creating a DorrinexTracker.
        _connector.track();

    } // End initialize
    //====================================================================================================================
 
}
