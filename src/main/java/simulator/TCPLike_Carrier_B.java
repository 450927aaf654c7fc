/*
 * Carrier of type B, built from the same per-type configuration entries as type A and coloured
 * green. Its export holds only its type, on every step. It moves by Brownian motion, reports to
 * its own observer singleton and kills itself when detached.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * SPECIALIZED CARRIER OF TYPE B
 *
 * Carrier whose physical parameters are read from the carrier configuration;
 * it is removed from the simulation when detached.
 */
public class TCPLike_Carrier_B extends CarrierObj {

    //**************************************************
    //CONSTRUCTOR METHODS

    
    public TCPLike_Carrier_B(AbstractDomain domain, NodeObj n, float x, float y, float z, int carrierNumberType) {
        // Reads the same per-type configuration entries as type A carriers. A missing entry makes
        // construction fail.
        super(domain, n, x, y, z, domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-mass").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-radius").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-ttl").intValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-zoom3D").floatValue(), carrierNumberType);
        color = Color.green;
    }

    /**
     * Variant without an owning node; the configuration lookups match the other constructor.
     */
    public TCPLike_Carrier_B(AbstractDomain domain, float x, float y, float z, int carrierNumberType) {
        super(domain, x, y, z, domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-mass").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-radius").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-ttl").intValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-zoom3D").floatValue(), carrierNumberType);
        color = Color.green;
    }

 
    public LigandObserver getMyObserver() {
        // Type B carriers report to a separate singleton from type A.
        return TCPLike_CarrierB_Observer.getInstance();
    }

    protected Map<Object, Object> specializedExport() {
        // No position, ID or time check: every call returns just the type entry.
        Map<Object, Object> m = new HashMap<Object, Object>();
        m.put("Type", "Carrier");

        return m;

    }

    public void specializedDetach() {
        // Detaching ends the carrier, as for type A.
        kill();
    }

    @Override
    public void setMotionStrategy() {
        motionStrategy = BrownianMotion.getInstance();
    }

    public String assignName(){
        return "Carrier_B";
    }

}
