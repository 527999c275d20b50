/*
 * Process-wide Pixtel settings in public static fields, shared by every DorrinexPixtel and every
 * screen it opens. ARCH defaults to PROD, so debug() is false unless the application sets another
 * value. listener stays null until the first DorrinexPixtel is built, and it is a single slot for
 * the whole process.
 */
package com.dorrinex.lib.util;

import com.dorrinex.lib.pixtel.IPixtelListener;

/**
 * Static Pixtel settings. ARCH picks the debug flag given to the payment params, and listener is
 * the one every Pixtel screen reports to.
 */
public class PixtelConsts {
    //====================================================================================================================
    // Enum
    //====================================================================================================================
    public enum PArchitecture {
        /**
         * Only PROD versus the rest matters to debug(), so these three values all lead to the same
         * debug flag.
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
    public    static  PArchitecture  ARCH                       = PArchitecture.PROD;
    /**
     * Set by each DorrinexPixtel constructor; the last one set is shared by all the screens.
     */
    public    static  IPixtelListener listener                  = null;
    //====================================================================================================================
    

    //====================================================================================================================
    // TOOLS
    //====================================================================================================================
    /**
     * True for every architecture except PROD, including PROD_DEBUG.
     */
    public static boolean debug() {
        // Independent of BillingConsts.ARCH and GCMConsts.ARCH, so each module's debug mode is
        // switched on its own.
        return !ARCH.equals(PArchitecture.PROD);
    } // End debug   
    //====================================================================================================================
    
}
