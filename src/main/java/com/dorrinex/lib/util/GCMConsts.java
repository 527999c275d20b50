/*
 * Process-wide push notification settings in public static fields, read and written directly by
 * the application, DorrinexGCM and DorrinexGCMIntentService. SENDER holds one sender id for the
 * whole process, and AWS stays null until the first DorrinexGCM sets it. ARCH defaults to PROD, so
 * debug() is false until another architecture is set.
 */
package com.dorrinex.lib.util;

import com.dorrinex.lib.webservice.DorrinexWebservice;

/**
 * Static push notification settings. ARCH is set by DorrinexGCM and read through debug().
 */
public class GCMConsts {
    //====================================================================================================================
    // Enum
    //====================================================================================================================
    public enum GCMArchitecture {
        /**
         * debug() only tells PROD from the rest; the other three values behave alike here.
         */
        DEV,
        PREPROD,
        PROD_DEBUG,
        PROD,
    }
    //====================================================================================================================
    
    
    //====================================================================================================================
    // Variables
    //====================================================================================================================
    /**
     * Sender id (Google API project number) the device registers for. The application sets it
     * before calling registerToGCM.
     */
    public    static  String             SENDER                 = "";
    /**
     * Defaults to PROD, so debug() returns false until DorrinexGCM or the application sets another
     * architecture.
     */
    public    static  GCMArchitecture    ARCH                   = GCMArchitecture.PROD;
    /**
     * The web service of the last initialized DorrinexGCM, to which DorrinexGCMIntentService
     * forwards the registration id.
     */
    public    static  DorrinexWebservice AWS                    = null;
    //====================================================================================================================
    

    //====================================================================================================================
    // TOOLS
    //====================================================================================================================
    /**
     * True for every architecture except PROD, including PROD_DEBUG.
     */
    public static boolean debug() {
        // The same test as BillingConsts.debug, but on this class's own ARCH, so the two modules
        // can differ.
        return !ARCH.equals(GCMArchitecture.PROD);
    } // End debug   
    //====================================================================================================================
    
}
