/*
 * Stationary receiver that gives itself pairs of A and B receptors on its surface. It counts and
 * destroys each carrier it downloads, and reports the count to the graphic export only after the
 * count has grown. With 3D enabled, each incoming carrier is also marked in the scene by a small
 * green box at its position. Carriers left undisposed in its inner domain are pushed out around
 * its surface as the punctiform transmitter does. Its idle state does no work, since processInfo
 * has an empty body.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;

import engine.Engine3D;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test receiver node: counts and destroys every carrier it downloads.
 */
public class TCPLike_TEST_RX extends NodeObj {

    public int carrierCreated = 0;

    long timestep = 0;
    int windowSize = 100;                 //window dimension

    int pos = 0;

    /**
     * Value of informationCount at the last export, so that an export happens only when new
     * downloads arrived.
     */
    private long lastCount = 0;

    public TCPLike_TEST_RX(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
        super(domain, x, y, z, nodeNumberType, observer);

        // Starts idle with an execution time of 10, the same value encode sets again.
        setState(new nIdle(this));
        getState().setExecutionTime(10);
        getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
        setColor(Color.white);



        // The download counter starts at zero for each new node.
        informationCount = 0;
    }

    @Override
    public void idle() {
        processInfo();
    }

    public void decode() {
        setState(new nIdle(this));
    }

    public void encode() {
        setState(new nIdle(this));
        getState().setExecutionTime(10);
    }

    public void searchNeighbor() {
    }

    @Override
    public void checkIncomingCarrier(CarrierObj c) {



        if (getManager().is3DEnable) {

            float[] where = c.getCenter();
            // A marker is drawn for every incoming carrier, before the parent handles it, so the
            // scene gains one object per arrival.
            this.drawSmallPoint(where);
        }

        super.checkIncomingCarrier(c);

    }

    public void transmit() {
    }

    @Override
    public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {

        // convertSphericalAngles returns fi first and theta second.
        float[] angles = this.convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);

        float theta = angles[1];
        float fi = angles[0];

        // Receptors made here can download and get a random observer from the node's list, unlike
        // createReceptor, which attaches each receptor's own observer.
        Receptor r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);

        receptorList.add(r);

        this.receptorSetup(r);
    }

    public void createReceptor(int n) {

        Receptor r = null;
        float fi = 0;
        float theta = 0;

        // Each pass adds a B receptor that cannot download and an A receptor that can, so n yields
        // 2n receptors, each on the node surface at its own random angles.
        for (int i = 0; i < n; i++) {

            // Theta and fi come from two separate calls of getRandomAngles, not from one pair.
            theta = getDomain().getMobilityModel().getRandomAngles()[0];
            fi = getDomain().getMobilityModel().getRandomAngles()[1];

            double radius = getRadius();
            float[] coordinates = new float[3];
            coordinates[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coordinates[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coordinates[2] = (float) (radius * Math.cos(theta));

            // The radius comes from the configuration keyed "<type>-radius".
            r = new TCPLike_ReceptorB(this, false, coordinates, theta, fi, getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler);
            receptorList.add(r);
            //we put the correct observers
            r.attachObs(r.getMyObserver());

            //END B receptor

            theta = getDomain().getMobilityModel().getRandomAngles()[0];
            fi = getDomain().getMobilityModel().getRandomAngles()[1];

            coordinates = new float[3];
            coordinates[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coordinates[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coordinates[2] = (float) (radius * Math.cos(theta));

            // The A receptor uses the same configured radius as the B one.
            r = new TCPLike_ReceptorA(this, true, coordinates, theta, fi, getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler);
            receptorList.add(r);
            //we put the correct observers
            r.attachObs(r.getMyObserver());

            //END A receptor

        }//end for

    }

    /**
     * This method attaches to a specific receptor one of the carrier
     * observers of this node, obtained through {@link NodeObj#getObsList()}
     * and picked at random.
     *
     * @see LigandObserver
     * @see NodeObj#getObsList()
     *
     * @param r: the receptor that need an observer
     */
    public void receptorSetup(Receptor r) {

        List<LigandObserver> obsList = this.getObsList();

        // The observer is drawn at random from the list, so receptors of one node may get
        // different observers.
        int index = rand.nextInt(obsList.size());
        r.attachObs(obsList.get(index));

    }

    @Override
    public void setMotionStrategy() {
        motionStrategy = NoMotion.getInstance();
    }

    @Override
    public float getAbsDistancePlusRadius() {
        float distance = 0;
        if (receptorList.size() > 0) {
            // Half of the first receptor's radius extends the outer reach: a distance of 100, a
            // node radius of 10 and a receptor radius of 4 give 112.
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
            // This is the inner bound, mirroring the outer one: the same numbers give 88.
            distance = getAbsDistance() - getRadius() - receptorList.get(0).radius / 2;
        } else {
            distance = getAbsDistance() - getRadius();
        }
        return distance;
    }

    public void processInfo() {
    }

    public String assignName() {
        return "TCPLike-TEST-RX Node";
    }

    @Override
    public void downloadInfoFrom(CarrierObj c, Receptor r) {

        // Every download counts once, and the carrier is destroyed on the spot.
        informationCount++;
        c.destroy();
    }

    /**
     * Releases the undisposed carriers of the inner domain into the node's
     * domain, each one at a random direction just outside the node surface.
     */
    public void emitsWithoutReceptors() {
        float fi = 0;
        float theta = 0;

        int undisposedCarriers = this.getInnerDomain().undisposedCarrierList.size();
        // Walking backwards and clearing the list afterwards releases each waiting carrier once.
        for (int i = undisposedCarriers - 1; i >= 0; i--) {
            if (this.getDomain() == null) {
                System.out.println();
                System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
                System.out.println();
            }

            CarrierObj c = this.getInnerDomain().undisposedCarrierList.get(i);
            c.removeFromActualDomain();

            // fi over a full turn with theta from acos(2u - 1) gives a direction uniform over the
            // sphere.
            fi = (float) (2 * Math.PI * rand.nextFloat());
            theta = (float) (Math.acos(2 * rand.nextFloat() - 1));
            
            
            double radius = this.getRadius();
            // The carrier is placed two carrier radii beyond the node surface.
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

            // Moving along the same angles sends it straight away from the node.
            c.setVelocityComponent(c.getVelocityModule(), fi, theta);
        }

        this.getInnerDomain().undisposedCarrierList.clear();
    }

    /**
     * ********* GRAPHIC SECTION ****************
     */
    @Override
    public Map<Object, Object> specializedExport() {
        //export the specialized values

        Map<Object, Object> m = new HashMap<Object, Object>();



        // An export happens only if downloads grew since the last one; with 3 downloads at two
        // calls in a row, the second call returns an empty map.
        if (lastCount < informationCount) {
            m.put("Typev", "TCPLike-TEST-RX");

            this.lastCount = this.informationCount;

            float[] center = new float[3];
            this.getDomain().getAbsCenter();



            center = this.getCenter();
            m.put("IDv", "TCPLike-TEST-RX" + "-" + this.ID);

            // These are the node's own center coordinates, not shifted by the domain center as in
            // the BER transmitter's export.
            m.put("Xv", (center[0]));
            m.put("Yv", (center[1]));
            m.put("Zv", (center[2]));



            m.put("TimeStepv", "" + this.getManager().getCurrentTime());
            m.put("Assimilationsv", informationCount); //value
            m.put("Actionv", "assimilation");

            m.putAll(getState().export());
        }

        return m;
    }

    public void drawSmallPoint(float coords[]) {
        SimpleVector v0 = new SimpleVector(coords);
        Object3D obj3D = null;

        // Each marker is a separate box, built and added to the world of the 3D engine, which must
        // be an Engine3D for the cast below.
        obj3D = Primitives.getBox(10.0f, 1.0f);

        obj3D.setCulling(false);
        obj3D.setAdditionalColor(Color.green);
        obj3D.setEnvmapped(true);

        obj3D.build();
        obj3D.translate(v0);
        Engine3D engine3d = (Engine3D) getManager().engine;

        engine3d.world.addObject(obj3D);
        obj3D.compileAndStrip();
    }
}
