/*
 * Carrier of type A. Its mass, radius, time to live and 3D zoom come from the carrier
 * configuration by type number. It reports position and heading only on selected time steps. It
 * moves by Brownian motion, shares one observer singleton and kills itself on detach.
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
 * SPECIALIZED CARRIER OF TYPE A
 *
 * Carrier whose physical parameters are read from the carrier configuration;
 * it is removed from the simulation when detached.
 */
public class TCPLike_Carrier_A extends CarrierObj {

    /**
     * The time between each logging operation of the carrier.
     */ 
    private long localExportTime = 50000;

    //**************************************************
    //CONSTRUCTOR METHODS

    public TCPLike_Carrier_A(AbstractDomain domain, NodeObj n, float x, float y, float z, int carrierNumberType) {
        // Type 5 reads "5-mass", "5-radius", "5-ttl" and "5-zoom3D"; the time to live is taken as
        // an int.
        super(domain, n, x, y, z, domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-mass").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-radius").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-ttl").intValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-zoom3D").floatValue(), carrierNumberType);
        color = Color.cyan;
    }

    /**
     * Same configuration lookups as the other constructor, but without an owning node.
     */
    public TCPLike_Carrier_A(AbstractDomain domain, float x, float y, float z, int carrierNumberType) {
        super(domain, x, y, z, domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-mass").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-radius").floatValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-ttl").intValue(),
                domain.getManager().configWrapper.carrierConfig.get(carrierNumberType + "-zoom3D").floatValue(), carrierNumberType);
        color = Color.cyan;
    }

    //*******************************************************
    //PUBLIC METHODS

    public LigandObserver getMyObserver() {
        return TCPLike_CarrierA_Observer.getInstance(); 
    }

    //***************************************************
    //PROTECTED METHODS
    
    /**
     * 
     * @return A map containing all the peculiar carrier's parameters, returned to the logging module.
     */
    protected Map<Object, Object> specializedExport() {
        Map<Object, Object> m = new HashMap<Object, Object>();
        boolean hasToExport = false;
        // Returns an empty map on every step that is not an export step.
        long time = getManager().getCurrentTime();

        // Exports at step 1000 and at every multiple of 50000. Steps 1000, 50000 and 100000
        // export; step 2000 does not.
        if (time % localExportTime == 0 || time == 1000L) {
            hasToExport = true;
        }

        if (hasToExport) {

            m.put("Type", "Carrier");
            float[] center = new float[3];
            float domainCenter[] = getDomain().getAbsCenter();
            center = getCenter();
            m.put("ID", "TCPLike-Carrier-" + this.ID);
            // Coordinates are relative to the domain's absolute centre. A carrier at x 30 in a
            // domain centred at x 10 exports X as 20.
            m.put("X", center[0] - domainCenter[0]);
            m.put("Y", center[1] - domainCenter[1]);
            m.put("Z", center[2] - domainCenter[2]);
            // Packs both angles into one string. fi 1.5 and theta 0.7 give "F1.5T0.7".
            m.put("angles", "F" + getFi() + "T" + getTheta());
            m.put("timestep", time);
        }
        return m;

    }

    public void specializedDetach() {
        // Detaching ends the carrier instead of keeping it for reuse.
        kill();
    }

    @Override
    public void setMotionStrategy() {
        motionStrategy = BrownianMotion.getInstance();
    }

    public String assignName() {
        return "Carrier_A";
    }


    
}
