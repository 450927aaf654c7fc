/*
 * Holds one lazily created observer with ID "CarrierB". It is returned by getInstance and used as
 * the type B carriers' observer.
 */
package simulator;

import MainLibrary.LigandObserver;

/**
 * Singleton observer for carriers of type B.
 */
public class TCPLike_CarrierB_Observer extends LigandObserver {

    private static TCPLike_CarrierB_Observer instance = null;

    private  TCPLike_CarrierB_Observer () {      
        ID = "CarrierB";
    }
    
    public static TCPLike_CarrierB_Observer getInstance() {
        if (instance == null){
            instance = new TCPLike_CarrierB_Observer();
        }
        return instance;
    }
    
}
