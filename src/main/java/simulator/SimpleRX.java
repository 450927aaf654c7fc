package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SIMPLE RX NODE CLASS
 *
 * Receiving node: catches incoming carriers on its receptors and counts the
 * received information, keeping statistics on served, busy and missed carriers.
 */
public class SimpleRX extends NodeObj {
    
    /** 
     * This value if true triggers the statistics activity on the receptors
     */
    public boolean receptorStats = false; 
    
    /** 
     * This value if true allows the random behavior of the node's receptors
     */    
    public boolean receptorRandomTime = false; 
    
    /** 
     * The number of carriers served correctly. 
     */ 
    public long served = 0;
    
    /** 
     * The number of carriers reflected because the hit receptor was busy. 
     */ 
    public long busy = 0;
    
    /** 
     * The number of carriers missed because no compatible receptor was hit.
     */     
    public long missed = 0;
    
    /** 
     * If true, the node absorbs every incoming carrier directly.
     */     
    public boolean absorbentReceiver = false;
    
    /** 
     * If true, the node rejects every incoming carrier, counting it as missed.
     */     
     public boolean rejectingReceiver = false;
    
    /** 
     * The time between each logging operation of the node.
     */     
    private long localExportTime = 1000;
    
    /** 
     * The output strategy used to export the receptors' data.
     */ 
    private OutputStrategy outputStrategy_Receptor = OutputTXTReceptors.getInstance();
    
  
    
    //****************************************************************
    //CONSTRUCTOR
    
    
    public SimpleRX(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> obs) {
        super(domain, x, y, z, nodeNumberType, obs);

        // The inner domain gets its own collision strategy. It is used to bounce carriers that are
        // inside the node but not caught by any receptor.
        getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));

        setColor(Color.white);
        informationCount = 0;
        // The export period comes from the configuration and overrides the default of 1000. It is
        // used as a modulus in specializedExport, so a value of 0 throws ArithmeticException
        // there.
        localExportTime = domain.getManager().configWrapper.exportTimeLength;
        
    }

    /**************************************************************
     * ABSTRACT METHODS TO BE IMPLEMENTED ***********************
     */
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

    public void transmit() {
        
    }
    
    
    /**
     * 
     * @return A map containing all the peculiar node's parameters, returned to the logging module.
     */
    public Map<Object, Object> specializedExport() {      
        Map<Object, Object> m = new HashMap<Object, Object>();
        boolean hasToExport = false;
        long time = getManager().getCurrentTime();
        
        // Export happens only on exact multiples of the period. For example, with 1000 it happens
        // at steps 0, 1000 and 2000; step 1500 returns an empty map.
        if (time % localExportTime == 0) {
            hasToExport = true;
        }
        if (hasToExport) {
            m.put("Type", "Simple-RX-Node");
            float[] center = new float[3];
            float domainCenter[] = getDomain().getAbsCenter();
            center = getCenter();
            m.put("ID", "Simple-RX-Node-" + ID);

            // Positions are exported relative to the absolute center of the enclosing domain, not
            // as absolute coordinates.
            m.put("X", center[0] - domainCenter[0]);
            m.put("Y", center[1] - domainCenter[1]);
            m.put("Z", center[2] - domainCenter[2]);

            m.put("CRON_TimeStep", time + "");
            m.put("CRON_Value", informationCount + "");
            m.put("CRON_Action", "RX assimilation");
            
            
            if(receptorStats){
                
                m.put("SERVED_TimeStep", time + "");
                // These counters are cumulative since creation and are never reset by this class.
                m.put("SERVED_Value", served);
                m.put("SERVED_Action", "lambda_a");
                m.put("BUSY_TimeStep", time + "");
                m.put("BUSY_Value", busy);
                m.put("BUSY_Action", "lambda_r");
                m.put("MISSED_TimeStep", time + "");
                m.put("MISSED_Value", missed);
                m.put("MISSED_Action", "lambda_m");

                // receptor data is exported on a separate thread
                if(time % 100000 ==0) {
                    // The receptor dump runs only when the step is a multiple of both the export
                    // period and 100000. With a period of 30000 it first happens at step 300000.
                    // The receptors are read here; the thread only writes them and is not joined, so
                    // this method returns before the dump completes.
                    Map<Object, Object> receptorMap = new HashMap<Object, Object>();
                    for (Receptor rr : receptorList) {
                        receptorMap.putAll(rr.export());
                    }
                    Thread t = new Thread(new Runnable() {
                       @Override
                       public void run() {
                            outputStrategy_Receptor.export(receptorMap);                           
                       }
                    });    
                    t.start();   
                }            
            }           
            // State fields are merged last, so any key they share with the ones above replaces the
            // node's value.
            m.putAll(getState().export());
        }

        return m;
    }
    
    
    
    /**************************************************************
     * COMMON METHODS ***************************************
     *
     * @param cdCenter
     * @param radius
     * @param receptorRadius
     * @param receptorType
     */
    
    @Override
    public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {
        
            // convertSphericalAngles returns fi first and theta second, hence the swapped indices.
            float[] angles = convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
            float theta = angles[1];          
            float fi = angles[0];
            
            // A single receptor is a type B receptor attached to a randomly chosen observer.
            // createReceptor builds type A receptors attached to their own observer.
            Receptor r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);
            receptorList.add(r);
            receptorSetup(r);
      
    }    
    
    public void createReceptor(int n) {
        Receptor r = null; 
        float theta = 0.0f;
        float fi = 0.0f;
        for (int i = 0; i < n; i++) {
            // Theta and fi come from two separate draws, each using one component.
            theta = getDomain().getMobilityModel().getRandomAngles()[0];
            fi = getDomain().getMobilityModel().getRandomAngles()[1];
            float coords[] = new float[3];
            coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (radius * Math.cos(theta));
            // The receptor radius is read from the "<type>-radius" configuration entry as a Float
            // and truncated to short. A missing entry throws NullPointerException.
            r = new TCPLike_ReceptorA(this, true, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler, i);
            receptorList.add(r);
            r.attachObs(r.getMyObserver());
        }
    }

    @Override
    public void checkIncomingCarrier(CarrierObj c) {

        // Rejection takes precedence over absorption. Every carrier is counted as missed and
        // relocated, whatever its compatibility.
        if (rejectingReceiver == true){

            missed++;
            getDomain().getMobilityModel().relocateObjs(c, this);
            
        } else {        
            if (!absorbentReceiver){
                boolean catched = false;
                float[] coords = null;
                float dim;
                float dx, dy, dz, distance;
                // This steps the carrier back by its collision time to estimate the contact point.
                // Example: center x 10, velocity x 2, dt 1.5 gives x 7.
                float dt = (float) getCollisionTime(c);
                float[] velocity = c.getVelocityComponent();
                float x = c.getCenter()[0] - velocity[0] * dt;
                float y = c.getCenter()[1] - velocity[1] * dt;
                float z = c.getCenter()[2] - velocity[2] * dt;
                float r = c.getRadius();

                // A carrier in the inner domain is already inside the node, so only receptors that
                // are free and not downloading may take it for upload. The first match in list
                // order wins.
                if (c.getDomain() == getInnerDomain()) {
                    for (int i = 0; i < receptorList.size() && catched == false; i++) {
                        // receptor that is free and ready to receive
                        if (receptorList.get(i).isFree() && !receptorList.get(i).canDownload()) {
                            coords = receptorList.get(i).getAbsoluteCoords();
                            dim = receptorList.get(i).radius;
                            dx = coords[0] - x;
                            dy = coords[1] - y;
                            dz = coords[2] - z;

                            distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                            // impact
                            if (distance <= dim + r) {
                                // carrier compatible with the receptor
                                if (receptorList.get(i).checkCarrierCompatibility(c)) {
                                    
                                    catched = true;
                                    receptorList.get(i).configureForUpload(c);
                                }
                            }
                        }
                    }

                    // no receptor caught the carrier
                    if (catched == false) {
                        getInnerDomain().getCollisionStrategy().relocateInnerObjs(c, getInnerDomain());
                    }
                } else {
                    // The carrier stays missed unless it hits at least one compatible receptor,
                    // whether free or busy.
                    boolean isMissed = true;                   
                    for (int i = 0; i < receptorList.size() && catched == false; i++) {


                        coords = receptorList.get(i).getAbsoluteCoords();
                        dim = receptorList.get(i).radius;
                        dx = coords[0] - x;
                        dy = coords[1] - y;
                        dz = coords[2] - z;

                        distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                        // impact
                        if (distance < dim + r) {                          
                            // compatible receptor
                            if (receptorList.get(i).checkCarrierCompatibility(c)) {
                                isMissed = false;
                                // free receptor
                                if (receptorList.get(i).isFree()) {
                                    
                                    catched = true;
                                    receptorList.get(i).configureForDownload(c, receptorRandomTime);
                                    served++;
                                }
                            }
                        }

                    }
                    // no receptor caught the carrier
                    if (catched == false) {
                        getDomain().getMobilityModel().relocateObjs(c, this);
                        // Busy is counted once for a carrier that hit compatible receptors, all
                        // of them busy.
                        if(!isMissed) busy++;
                    }
                    if(isMissed){
                        // Missed is counted only for carriers compatible with the first receptor;
                        // a node without receptors misses none.
                        if(!receptorList.isEmpty() && receptorList.get(0).checkCarrierCompatibility(c)){
                            missed++;
                        }
                    }

                }
            } else {
                // absorbing receiver: the carrier is consumed directly
                downloadInfoFrom(c);
            }
            


        }
    }

    //***************************************************************
    //PRIVATE METHODS
    public void receptorSetup(Receptor r) {

        List<LigandObserver> obsList = getObsList();
        // nextInt throws IllegalArgumentException if the node has no observers.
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
       if (receptorList.size() > 0){
           // Only the first receptor's radius is used, and only half of it is added to the reach.
           // With no receptors, the reach is the node radius alone.
           distance = getAbsDistance() + getRadius() + receptorList.get(0).radius/2;
       } else {
           distance = getAbsDistance() + getRadius();
       }
       return distance;
    }

    @Override
    public float getAbsDistanceMinusRadius() {
       float distance = 0;
       if (receptorList.size() > 0){
           distance = getAbsDistance() - getRadius() - receptorList.get(0).radius/2;
       } else {
           distance = getAbsDistance() - getRadius();
       }
       return distance;
    }    

    public void processInfo() {
    
    } 
    
    public String assignName() {
        return "SimpleRX";
    }
    
    
    @Override
    public void exec() {
        super.exec();
    }
 
    
    @Override
    public void downloadInfoFrom(CarrierObj c, Receptor r) {
        // The receptor argument is ignored. Each download adds one unit and destroys the carrier.
        informationCount++;
        c.destroy();
    }    
    
        
    public void downloadInfoFrom(CarrierObj c) {
        informationCount++;
        c.destroy();        
    }    
    
    
}
