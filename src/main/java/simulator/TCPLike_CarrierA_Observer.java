/*
 * Holds one lazily created observer with ID "CarrierA". It is returned by getInstance and used as
 * the type A carriers' observer.
 */
package simulator;

import MainLibrary.LigandObserver;

/**
 * Singleton observer for carriers of type A.
 */
public class TCPLike_CarrierA_Observer extends LigandObserver {

    private static TCPLike_CarrierA_Observer instance = null;

    private  TCPLike_CarrierA_Observer () {      
        ID = "CarrierA";
    }
    
    public static TCPLike_CarrierA_Observer getInstance() {
        if (instance == null){
            instance = new TCPLike_CarrierA_Observer();
        }
        return instance;
    }
    
}
