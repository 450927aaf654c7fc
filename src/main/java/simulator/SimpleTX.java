/*
 * Emitting node that sends one burst of carriers. The constructor starts it in an encoding state.
 * encode builds burstEmission carriers inside the node's inner domain and switches to a transmit
 * state; transmit then drops to idle with zero execution time. standardBehavior moves every
 * carrier still in the inner domain's undisposed list out into the enclosing domain, placing each
 * just off the node surface and sending it in a random direction. Receptors built here are
 * CD154Receptor instances, each attached to a randomly chosen observer.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nEncode;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SIMPLE TX NODE CLASS
 *  
 * 
 */
public class SimpleTX extends NodeObj {

    /**
     * Running total of carriers built by createCarriers; idle uses zero here to mean no burst has
     * been emitted yet.
     */
    public int carrierCreated = 0;
    /**
     * Starts at -1 and is exported unchanged by specializedExport.
     */
    private long firstContact = -1;

    //*********************************************
    //CONSTRUCTOR METHODS
    public SimpleTX(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> obs) {
        super(domain, x, y, z, nodeNumberType, obs);
        // A new node begins in encoding with execution time 1, so its first burst is set up
        // without waiting for idle.
        setState(new nEncode(this));
        getState().setExecutionTime(1);
        getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
    }

    //**************************************************************
    //ABSTRACT METHODS TO BE IMPLEMENTED
    //**************************************************************
    @Override
    public void idle() {        
        // Re-arms encoding only while no carrier has been made and the burst size is positive.
        // After a burst of 3, carrierCreated is 3 and idle does nothing.
        if (carrierCreated == 0 && burstEmission > 0) {
            activateCell();
        }
    }

    public void decode() {
        setState(new nIdle(this));
    }

    public void encode() {
        // With burstEmission 0 no carriers are made, but the node still moves on to transmit.
        createCarriers(burstEmission);
        setState(new nTransmit(this));
    }

    public void searchNeighbor() {

    }

    public void transmit() {
        // Zero execution time for the idle state set here.
        setState(new nIdle(this));
        getState().setExecutionTime(0);
    }

    /** Carrier creation
     * 
     * @param n The number of carriers to be generated.
     */
    public void createCarriers(int n) {
        // Counts n down to zero, so n of 0 or less builds nothing.
        while (n > 0) {
            // Type 5 makes the carrier read the configuration keys "5-mass", "5-radius", "5-ttl"
            // and "5-zoom3D". Each carrier starts at the node centre in the inner domain.
            TCPLike_Carrier_A cc = new TCPLike_Carrier_A(getInnerDomain(), this, getCenter()[0], getCenter()[1], getCenter()[2], 5);
            cc.setMotionStrategy(BrownianMotion.getInstance());
            n--;
            carrierCreated++;
        }
    }

    /**
     * 
     * @return A map containing all the peculiar node's parameters, returned to the logging module.
     */
    public Map<Object, Object> specializedExport() {
        Map<Object, Object> m = new HashMap<Object, Object>();
        m.put("Type", "Simple-TX-Node");
        // Exported on every call, with no export-time check.
        m.put("firstContact", firstContact);
        m.putAll(getState().export());
        return m;
    }

    public void createReceptor(int n) {
        Receptor r = null;
        float theta = 0.0f;
        float fi = 0.0f;
        for (int i = 0; i < n; i++) {
            // theta and fi come from two separate getRandomAngles calls, taking element 0 of the
            // first and element 1 of the second.
            theta = getDomain().getMobilityModel().getRandomAngles()[0];
            fi = getDomain().getMobilityModel().getRandomAngles()[1];
            double radius = getRadius();
            float coords[] = new float[3];
            coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (radius * Math.cos(theta));
            
            // The receptor radius is looked up by type, so type 3 reads the key "3-radius".
            r = new CD154Receptor(this, false, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler);
            receptorList.add(r);     
            receptorSetup(r);  
        }
    }

    public void receptorSetup(Receptor r) {

        List<LigandObserver> obsList = getObsList();
        // The index lies in [0, size) of the observer list, so each receptor gets one of the
        // node's observers.
        int index = rand.nextInt(obsList.size());
        r.attachObs(obsList.get(index));
    }

    @Override
    public void setMotionStrategy() {
        motionStrategy = BrownianMotion.getInstance();
    }

    @Override
    public float getAbsDistancePlusRadius() {
        float distance = 0;
        if (receptorList.size() > 0) {
            // Adds half the first receptor's radius. With absolute distance 100, node radius 10
            // and receptor radius 4, the result is 112, or 110 without receptors.
            distance = getAbsDistance() + getRadius() + receptorList.get(0).radius / 2;
        } else {
            distance = getAbsDistance() + getRadius();
        }
        return distance;
    }

    @Override
    public float getAbsDistanceMinusRadius() {
        float distance = 0;
        if (receptorList.size() > 0) {
            // With the same numbers the result is 88, or 90 without receptors.
            distance = getAbsDistance() - getRadius() - receptorList.get(0).radius / 2;
        } else {
            distance = getAbsDistance() - getRadius();
        }
        return distance;
    }

    @Override
    public void standardBehavior() {
        // Each standard step flushes the carriers waiting in the inner domain.
        emitsWithoutReceptors();

    }

    public void emitsWithoutReceptors() {
        float theta = 0.0f;
        float fi = 0.0f;
        // no receptors yet: each carrier leaves the node in a random direction
        CarrierObj c;
        int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();
        // Walks the undisposed list from its last index down to 0.
        for (int i = undisposedCarriers - 1; i >= 0; i--) {
            if (getDomain() == null) {
                System.out.println();
                System.out.println("*** SIMPLE_TX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
                System.out.println();
            }
            c = getInnerDomain().undisposedCarrierList.get(i);
            c.removeFromActualDomain();
            // uniformly distributed direction on the sphere
            fi = (float) (2 * Math.PI * rand.nextFloat());
            // Taking acos of a value uniform in [-1, 1] spreads directions evenly over the sphere
            // instead of bunching them at the poles.
            theta = (float) Math.acos((2 * rand.nextFloat()) - 1);
            double radius = getRadius();
            // Distance from the node centre is node radius plus twice the carrier radius. A node
            // of radius 10 and a carrier of radius 1 give 12.
            radius += 2 * c.getRadius();
            float coords[] = new float[3];
            coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (radius * Math.cos(theta));

            // place the carrier just outside the node surface
            float[] nodeCenter = getCenter();
            float x = coords[0] + nodeCenter[0];
            float y = coords[1] + nodeCenter[1];
            float z = coords[2] + nodeCenter[2];           
            // The carrier joins the outer domain before its position and velocity are set.
            getDomain().attachNanoObj(c);
            c.disposeOnMedium();
            c.setCenter(x, y, z);
            // The speed keeps its magnitude but points along the same fi and theta used for
            // placement, so the carrier heads outward.
            c.setVelocityComponent(c.getVelocityModule(), fi, theta); 
        }
        // Empties the list so the next call does not emit these carriers again.
        getInnerDomain().undisposedCarrierList.clear();
    }

    public void activateCell() {
        // Same state and execution time as the constructor sets.
        setState(new nEncode(this));
        getState().setExecutionTime(1);
    }

    public String assignName() {
        return "SimpleTX";
    }

    public void processInfo() {
    }

    @Override
    public void createSingleReceptor(float[] center, float radius, short receptorRadius, int receptorType) {

    }
}
