/*
 * Process-wide billing settings in public static fields, so a change made by any class is seen at
 * once by every DorrinexBilling instance. REQUEST_CODE starts at 10001 and only grows: the first
 * launch uses 10001, the third 10003, and nothing here resets it. ARCH defaults to PROD, so
 * logging stays off until the application sets another value.
 */
package com.dorrinex.lib.util;

/**
 * Static billing settings. ARCH only decides whether DorrinexBilling logs, and REQUEST_CODE is
 * the counter each purchase launch takes its request code from.
 */
public class BillingConsts {
    //====================================================================================================================
    // Enum
    //====================================================================================================================
    public enum BillingArchitecture {
        /**
         * debug() tells only PROD apart; DEV, PREPROD and PROD_DEBUG all behave the same in the
         * code shown.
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
     * Shared by every DorrinexBilling instance: each purchase launch uses the current value and
     * then increments it.
     */
    public    static  int           REQUEST_CODE                = 10001;
    public    static  BillingArchitecture ARCH                  = BillingArchitecture.PROD;
    //====================================================================================================================
    

    //====================================================================================================================
    // TOOLS
    //====================================================================================================================
    /**
     * True for every architecture except PROD, including PROD_DEBUG.
     */
    public static boolean debug() {
        // equals on an enum compares identity, so this test is the same as ARCH != PROD.
        return !ARCH.equals(BillingArchitecture.PROD);
    } // End debug   
    //====================================================================================================================
    
}
