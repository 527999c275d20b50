package com.dorrinex.lib.util;

/**
 * Holds the ad server settings as static state and builds the endpoints for ordinary ads and
 * cross-selling ads from the selected architecture. ARCH chooses the pair of HOST and SERVICE
 * values. Each URI builder writes that pair into the mutable static fields, then joins scheme,
 * host, fixed domain, service path and endpoint name. A change to ARCH takes effect at the next
 * call to either builder.
 */
public class AdServerConsts {
    //====================================================================================================================
    // Enum
    //====================================================================================================================
    public enum ASArchitecture {
        DEV,
        PREPROD,
        PROD_DEBUG,
        PROD,
    }
    //====================================================================================================================
    
    
    //====================================================================================================================
    // Public
    //====================================================================================================================
    public    static  final String  HOST_DEV                    = "dev";
    public    static  final String  HOST_PREPROD                = "adserver-pp";
    public    static  final String  HOST_PROD                   = "adserver";
    public    static  final String  SERVICE_DEV                 = "dorrinex-account/public/adserver/";
    public    static  final String  SERVICE_PREPROD             = "";
    public    static  final String  SERVICE_PROD                = "";
    public    static  final String  AD                          = "mobileadservice";
    public    static  final String  CROSSSELLING                = "mobilecsadservice";
    //====================================================================================================================
    
    //====================================================================================================================
    // Variables
    //====================================================================================================================
    public    static  String        AUID                        = "";
    /**
     * Overwritten by every call to baseURI() or crossSellingBaseURI(); read it only after one of
     * those has run for the current ARCH.
     */
    public    static  String        HOST                        = "adserver";
    public    static  String        SERVICE                     = "";   
    public    static  boolean       AUTO_RECACHING_INTERSTITIALS= false;
    public    static  ASArchitecture ARCH                       = ASArchitecture.PROD;
    //====================================================================================================================
    

    //====================================================================================================================
    // TOOLS
    //====================================================================================================================
    public static String baseURI() {
        // PROD_DEBUG falls through to PROD, so it uses the production host and service; only
        // debug() tells the two apart. A null ARCH makes this switch throw NullPointerException.
        switch (ARCH) {
        case DEV:
            HOST = HOST_DEV;
            SERVICE = SERVICE_DEV;
            break;
        case PREPROD:   
            HOST = HOST_PREPROD;
            SERVICE = SERVICE_PREPROD;
            break;
        case PROD_DEBUG:
        case PROD:
            HOST = HOST_PROD;
            SERVICE = SERVICE_PROD;
            break;
        }
        
        // For DEV this gives HOST_DEV before the domain, then SERVICE_DEV and AD. For PREPROD and
        // PROD the service constant is empty, so AD follows the domain directly.
        return "http://" + HOST + ".dorrinex.com/" + SERVICE + AD;
    } // End baseURI
    
    
    /**
     * Uses the same host and service selection as baseURI(); only the final endpoint name,
     * CROSSSELLING, differs.
     */
    public static String crossSellingBaseURI() {
        switch (ARCH) {
        case DEV:
            HOST = HOST_DEV;
            SERVICE = SERVICE_DEV;
            break;
        case PREPROD:   
            HOST = HOST_PREPROD;
            SERVICE = SERVICE_PREPROD;
            break;
        case PROD_DEBUG:
        case PROD:
            HOST = HOST_PROD;
            SERVICE = SERVICE_PROD;
            break;
        }
        
        return "http://" + HOST + ".dorrinex.com/" + SERVICE + CROSSSELLING;
    } // End crossSellingBaseURI


    public static boolean debug() {
        // True for DEV, PREPROD and PROD_DEBUG; only PROD counts as non-debug, so PROD_DEBUG
        // reaches the production servers while debug() still returns true.
        return !ARCH.equals(ASArchitecture.PROD);
    } // End debug   
    //====================================================================================================================
    
}
