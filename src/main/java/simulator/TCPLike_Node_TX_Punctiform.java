/*
 * Transmitter that builds carriers at its own center and gives each Brownian motion and the next
 * packet type. It moves every undisposed carrier of its inner domain into the surrounding domain
 * at a random point just outside its surface, heading outward. Its exec step ends with a kill once
 * any carrier has been released.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;

import java.util.List;

/**
 * This class emits TCP-like carriers created at the node center and kills the
 * node as soon as it has transmitted.
 */
public class TCPLike_Node_TX_Punctiform extends TCPLike_Node_TX {
    
    /**
     * Set by emitsWithoutReceptors when at least one carrier is released; exec reads it.
     */
    public boolean hasTransmit = false;

    public TCPLike_Node_TX_Punctiform(AbstractDomain domain, float x, float y, float z, int nodeNumberType, long emissionThreshold, List<LigandObserver> observer) {
        super(domain, x, y, z, nodeNumberType, emissionThreshold, observer);
    }

    @Override
    public int createCarriers(int n) {
        int createdNow = 0;
        // An n of zero or less creates nothing and returns 0.
        while (n > 0) {

            TCPLike_Carrier_A cc = new TCPLike_Carrier_A(this.getInnerDomain(), this, this.getCenter()[0], this.getCenter()[1], this.getCenter()[2], 5);
            cc.setMotionStrategy(BrownianMotion.getInstance());
            n--;
            createdNow++;

            // Each carrier takes the next packet type from the node, in creation order.
            cc.packetType = this.getNextPacketType();

        }//end while
        carrierCreated += createdNow;
        return createdNow;
    }

    @Override
    public void emitsWithoutReceptors() {
        float fi = 0;
        float theta = 0;

        int undisposedCarriers = this.getInnerDomain().undisposedCarrierList.size();
        // Walking the list backwards and clearing it afterwards releases each waiting carrier
        // once.
        for (int i = undisposedCarriers - 1; i >= 0; i--) {
            if (this.getDomain() == null) {
                System.out.println();
                System.out.println("*** TCP_NODE_TX_Punctiform: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
                System.out.println();
            }

            CarrierObj c = this.getInnerDomain().undisposedCarrierList.get(i);
            c.removeFromActualDomain();

            // fi uniform over a full turn with theta = acos(2u - 1) gives a direction uniform over
            // the sphere.
            fi = (float) (2 * Math.PI * rand.nextFloat());
            theta = (float) (Math.acos(2 * rand.nextFloat() - 1));
            
            
            double radius = this.getRadius();
            // Adding twice the carrier radius puts the carrier clear of the node surface.
            radius += 2 * c.getRadius();

            float[] coordinates = new float[3];

            coordinates[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coordinates[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coordinates[2] = (float) (radius * Math.cos(theta));

            //not INITIAL CENTER but local center
            float[] actualNodeCenter = this.getCenter();

            float x = coordinates[0] + actualNodeCenter[0];
            float y = coordinates[1] + actualNodeCenter[1];
            float z = coordinates[2] + actualNodeCenter[2];

            this.getDomain().attachNanoObj(c);
            c.disposeOnMedium();
            c.setCenter(x, y, z);

            // The velocity uses the same angles, so the carrier moves away along the radial line
            // it was placed on.
            c.setVelocityComponent(c.getVelocityModule(), fi, theta);
            hasTransmit = true;
        }
        this.getInnerDomain().undisposedCarrierList.clear();
    }
    
    
    @Override
    public void exec(){
        // After the parent step runs, a set hasTransmit ends the node, and it stays set for every
        // later call.
        super.exec();
        if(hasTransmit){
            this.kill();
        }
    }
}
