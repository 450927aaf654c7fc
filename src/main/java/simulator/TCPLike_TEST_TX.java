package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nEncode;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Example of a cell that transmits only during the circuit creation procedure.
 *
 */

public class TCPLike_TEST_TX extends NodeObj {
	
	/**
	 * Running total of carriers made by createCarriers; specializedExport writes its record only
	 * once this is positive.
	 */
	public int carrierCreated = 0;

	/**
	 * Set after the first non-empty export, so the emission record is exported at most once.
	 */
	private boolean hasExported = false;
	
	long timestep = 0;
	int windowSize = 100; 
	int pos = 0;
	
	int lastCount = 0;
	long releaseTime = 0;
	
	int globalEmission = 0;

	/**
	 * Read from the configuration in the constructor, truncated to an int.
	 */
	private int timeForEmission = 0;
	/**
	 * Starts at 0, so the first transmit() call takes it to -1 and releases carriers at once.
	 */
	int countdownForEmission = 0;
	
	long currentWindowAssimilation = 0;
	
	public int currentEmission = 0;
	
	/**
	 * Class Constructor 
	 */
	public TCPLike_TEST_TX(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
		// burstEmission is read after the superclass constructor has run, so the inherited value
		// is available here.
		super(domain,x,y,z,nodeNumberType,observer);
		// The node starts in the transmit state, due after one time step.
		setState(new nTransmit(this));
		getState().setExecutionTime(1);
		this.currentEmission = burstEmission;
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
		
		// Every node know his own type.
		// Using his type he can get from the configuration file his properties.
		// Here they are:
		
		try{	
			// All six keys must exist for this node type even though only timeForEmission is read
			// here; a missing key ends the run.
			if (
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-timeForEmission") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-patternSTART") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-patternSTOP") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-patternCUT") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-assimilationThreshold") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-timeForAssimilation")
			){
				// Routed to the catch block below, which ends in System.exit(1).
				throw new Exception();
			}		
			// The Float is unboxed and truncated toward zero, e.g. 12.7 becomes 12.
			timeForEmission	= domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-timeForEmission").intValue();	
		}catch(Exception e){
			System.out.println();
			System.out.println(">>> WARNING! The NODES have not well configured! (Check config.xml)");
			System.out.println();
			System.out.println("    The simulation ends now");
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public boolean mandatoryCreation(){
		return true;
	}
	
	/**
	 * Defines the behavior of the cell in its standard state
	 */
	public void standardBehavior(){

		// Tracking the SENT-CONFIRMED i/o
		if (informationCount > lastCount){
			// CONFIRMED
			lastCount = informationCount;
		}
		
		// Runs on every standard step, after the informationCount check, so carriers left in the
		// inner domain go back out each step.
		emitsWithoutReceptors();

	}
		
	/**
	 * Method for revealing not grabbed signal-carriers in order to reuse them.
	 * <p>
	 * Undisposed Carriers can next proceed in two ways:
	 * <ol>
	 *  <li>Search for randomly located Receptors
	 *  <li>Simply disappearing (default behavior)
	 * </ol>
	 * The latter is said to be the fastest way to improve performances.
	 * Hereby a Receptor-less signaling procedure is described for speeding up the simulation.
	 * Since carriers must always find nodes on the domain-bounding sphere, no risk exists in doing this.
	 */
	public void emitsWithoutReceptors(){
		CarrierObj carrier;
		float theta = 0;
		float fi = 0;
		
		// recycling unimpacted carriers (launching procedure)
		
		// Count the carriers still waiting in the inner domain, so that only those are emitted
		int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();
		
		// Based on those carriers, reset their values
        for (int i = undisposedCarriers-1 ; i >= 0; i--) {
        	
        	if (getDomain() == null){
        		System.out.println();
        		System.out.println("*** TCP_NODE_TX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
        		System.out.println();
        	}
        	
        	// reselect the same carrier
    		carrier = getInnerDomain().undisposedCarrierList.get(i);
    		
    		// The carrier leaves the inner domain before it is attached to the outer domain below,
    		// so it is never in both.
    		carrier.removeFromActualDomain();
    			
            // compute a [0-360] fi angle
            fi = (float)(2*Math.PI*rand.nextFloat());
            // compute a [0-180] theta angle
            theta = (float)Math.acos((2*rand.nextFloat()-1));
            	
        	// set the NEW center of the object on the bounding sphere (slightly bigger than original sphere)
        	double radius = this.getRadius();
        	// Placing the center two carrier radii beyond the node surface keeps the carrier clear
        	// of the node, e.g. node 10 and carrier 0.5 give 11.
        	radius += 2.0f * carrier.getRadius();
        	float coords[] = new float[3];
        	// With fi uniform over [0, 2π) and theta = acos(2u-1), points fall evenly over the
        	// sphere instead of bunching at the poles.
        	coords[0]=(float)(radius*Math.sin(theta)*Math.cos(fi));
        	coords[1]=(float)(radius*Math.sin(theta)*Math.sin(fi));
        	coords[2]=(float)(radius*Math.cos(theta));
        	
        	float nodeCenter[] = this.getCenter();
        	// coords are relative to the node, so the node center is added to get absolute
        	// positions.
        	float x = coords[0] + nodeCenter[0];
        	float y = coords[1] + nodeCenter[1];
        	float z = coords[2] + nodeCenter[2];
        	
        	// resetting the values
        	this.getDomain().attachNanoObj(carrier);       	
			// The center and velocity are set after attaching and disposing. The velocity reuses
			// the same fi and theta as the position.
			carrier.disposeOnMedium();
			carrier.setCenter(x, y, z);
			carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);
        }
        // clean-up the outer-domain list
        getInnerDomain().undisposedCarrierList.clear();		
	}

	/**
	 * Defines the behavior of the cell in its IDLE state
	 */
	public void idle(){
		// pause the current activity for a short time
		// wait 10 Ts before next RF-detection 
		getState().setExecutionTime(10);
	}

	
	/**
	 * Decoding has no work for this node; it just goes idle.
	 */
	public void decode(){
		setState(new nIdle(this));
	}
	

	public void encode(){
		setState(new nIdle(this));
	}

	
	/**
	 * Defines the behavior of the cell in its searchNeighbor state
	 */
	public void searchNeighbor(){

	}
	
	/**
	 * Carriers are released only when the countdown reaches zero or below. The state then moves to
	 * idle with a delay of 10.
	 */
	public void transmit(){
		
		countdownForEmission--;
		if (countdownForEmission <= 0){
		// time to transmit
		
			System.out.println(">>> TX Releasing CARRIERS!!!  "+burstEmission);
		
			createCarriers(burstEmission);
			
			// Kept so that specializedExport can report when the burst went out.
			releaseTime = getManager().getCurrentTime();
			
			setState(new nIdle(this));
			getState().setExecutionTime(10);
			
		}
	}

	/**
	 * Fill the domain outside the receptors with carriers
	 * @param number of carriers to fill
	 */
	public int createCarriers(int n){
		// now fill the domain with carriers
		int createdNow = 0;
		// Creates nothing and returns 0 when n is zero or negative.
		while(n>0){
			TCPLike_Carrier_A cc = new TCPLike_Carrier_A(this.getInnerDomain(),this,this.getCenter()[0],this.getCenter()[1],this.getCenter()[2],3);
			// Each new carrier diffuses by Brownian motion.
			cc.setMotionStrategy(BrownianMotion.getInstance());
			n--;
			createdNow++;
		}
		
		// signal has been sent
		
		
		carrierCreated += createdNow;
		return createdNow;
	}

	/**
	 * Adjusts Carrier trajectory according to nano environment
	 * 
	 * @param c : hitting Carrier
	 */
	public void checkIncomingCarrier(CarrierObj c){
		
		// Stays false until a compatible receptor takes the carrier; it also ends the receptor
		// loop early.
		boolean catched = false;
		float r = c.getRadius();
		float coords[]= null;
		
		// if a Carrier-B encounters a Receptor, it will be activated for the Download Procedure
		
		// if a Carrier-B does not encounter a Receptor, it will be rejoined in the Medium
		// and will continue its physical movement until meeting a suitable Receptor

		if (!(c instanceof TCPLike_Carrier_A)){
			// go back of dt instants
			float dt = (float)this.getCollisionTime(c);
			// Steps back dt along the velocity to the point of contact, e.g. center (5,0,0),
			// velocity (2,0,0) and dt 0.5 give (4,0,0).
			float velocity[] = c.getVelocityComponent();
		
			float x = c.getCenter()[0] - velocity[0]*dt ;
			float y = c.getCenter()[1] - velocity[1]*dt ;
			float z = c.getCenter()[2] - velocity[2]*dt ;	
		
			// check for single-receptor direct access to compatible objects
			for(int i=0;i<receptorList.size()&&!catched;i++){
				// Only receptors that are free and able to download are tested.
				if (receptorList.get(i).isFree() && receptorList.get(i).canDownload()){
					coords = receptorList.get(i).getAbsoluteCoords();				
					float dim = receptorList.get(i).radius;			
					float dx = coords[0]-x;
					float dy = coords[1]-y;
					float dz = coords[2]-z;			
					float distance = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
					// The spheres overlap when the center distance is below the sum of the radii,
					// e.g. radii 2 and 1 at distance 2.5 is a hit.
					if (distance < dim + r ){
	
		
						if (receptorList.get(i).checkCarrierCompatibility(c) == true){
							 // the carrier may be charged for download
							catched = true;
						
							 // configure the receptor for downloading
							 receptorList.get(i).configureForDownload(c);
						}
						
					}
				} 
			}
		
			// No receptor took the carrier, so it goes back to the mobility model.
			if (!catched){
				// THE CARRIER CAN BE REALLOCATED
				this.getDomain().getMobilityModel().relocateObjs(c,this);
			}
		
		} // end if == CarrierB
		
		else{ // se A
			this.getDomain().getMobilityModel().relocateObjs(c,this);
		}
		
		

		
									
								
	} // end of CheckIncomingCarrier



	
	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();
	
		// Returns an empty map until carriers exist and after the one record has been written.
		if (carrierCreated > 0 && !hasExported){
			m.put("Typev", "TCPLike-TEST-TX");
			
			float[] center = new float[3];
			center = getDomain().getAbsCenter();
			
			// The exported position is the node's own center.
			center = this.getCenter();
			// A NaN center is only logged; the record is still written.
			if (Float.isNaN(center[0]) || Float.isNaN(center[1]) || Float.isNaN(center[2])){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> NaN NaN NaN");
			}
			
			m.put("IDv",	"TCPLike-TEST-TX-"+ID);
			
			m.put("Xv", center[0]);
			m.put("Yv", center[1]);
			m.put("Zv", center[2]);
			
			m.put("TimeStepv",releaseTime+"");
			
			m.put("Emissionv",carrierCreated);
			
			m.put("Actionv", "emission");
			
			m.putAll(getState().export());
			
			// Set after the map is filled, so every later call returns an empty map.
			hasExported = true;
			
		}
		
		return m;
	}



	
	/**
	 * Create a single Receptor starting from its spherical relative coordinates
	 * 
	 * @param cdCenter: absolute cartesian coordinates of the center
	 * @param radius: module of vector from the center of node to receptor
	 * @param receptorRadius: size of the Receptor
	 * @param receptorType: type of the Receptor
	 */
	public void createSingleReceptor(float cdCenter[], float radius, short receptorRadius, int receptorType){
		Receptor r;
	
		// convert cartesian to spherical coordinates with respect to the node
		float angles[] = convertSphericalAngles(cdCenter[0],cdCenter[1],cdCenter[2],radius);
		// Index 1 is read as theta and index 0 as fi.
		float theta = angles[1];
		float fi = angles[0];
		
								
		r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);
		receptorList.add(r);
		// This receptor gets a randomly chosen observer from the list, unlike createReceptor,
		// which attaches the receptor's own observer.
		receptorSetup(r);
		
	}
	
	
	/**
	 * Creates the receptors of the node
	 * 
	 * @param n : number of receptors to allocate
	 */
	public void createReceptor(int n){
		Receptor r = null;

		float theta = 0;
		float fi = 0;
		for(int i=0;i<n;i++){
			
			// Theta and fi come from two separate calls to getRandomAngles.
			theta = getDomain().getMobilityModel().getRandomAngles()[0];
			fi = getDomain().getMobilityModel().getRandomAngles()[1];

            // set the center of the object on the domain edge
			double radius = this.getRadius();
			float coords[] = new float[3];
			coords[0]=(float)(radius*Math.sin(theta)*Math.cos(fi));
			coords[1]=(float)(radius*Math.sin(theta)*Math.sin(fi));
			coords[2]=(float)(radius*Math.cos(theta));

			// The receptor radius comes from the "<type>-radius" entry, narrowed to a short.
			r = new TCPLike_ReceptorB(this, true,coords, theta, fi,
						getManager().configWrapper.receptorStateConfig.get(receptorNumberType+"-radius").shortValue(),
						receptorNumberType,eventHandler);		
			
			// the orientation is allocated randomly i.e. within the 3D space
			receptorList.add(r);

			r.attachObs(r.getMyObserver());
		}

	}
	
	
	
	/**
	 * Set up a single receptor letting it capture a specified number of times before deactivation
	 * 
	 * @param r: Receptor of cellular surface
	 */
	public void receptorSetup(Receptor r){
		List<LigandObserver> obsList = getObsList();
		// obsList must not be empty, since Random.nextInt(0) throws IllegalArgumentException.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}
	
	/**
	 * Defines the motion strategy of the node
	 */
	public void setMotionStrategy(){
		motionStrategy = NoMotion.getInstance();
	}
	
	/**
	 * Get the current distance (bounding-sphere cell + receptor) from the nucleus
	 */
	public float getAbsDistancePlusRadius(){
		float distance = 0;
		if(receptorList.size()>0){
			// Only the first receptor's radius is used, e.g. distance 100, radius 10 and receptor
			// radius 4 give 112.
			distance = getAbsDistance()+getRadius()+receptorList.get(0).radius/2;
		}else{
			distance = getAbsDistance()+getRadius();
		}
		return distance;		
	}
	
	/**
	 * Get the current distance (bounding-sphere cell - receptor) from the nucleus
	 */
	public float getAbsDistanceMinusRadius(){
		float distance = 0;
		if(receptorList.size()>0){
			distance = getAbsDistance()-getRadius()-receptorList.get(0).radius/2;
		}else{
			distance = getAbsDistance()-getRadius();
		}
		return distance;	
	}

	/**
	 * Activates the behavior of the cell
	 */
	public void activateCell(){
		// Enters encode with no delay; encode here just moves to idle.
		setState(new nEncode(this));
		getState().setExecutionTime(0);
	}
	

	/**
	 * Return the class name
	 */
	public String assignName(){
		return "TCPLike-TEST-TX Node";
	}

	public void processInfo() {
	}
	
	
	/**
	 * Handles the reception of a Carrier during the Download Procedure
	 * 
	 * @param c : Carrier involved in the Download procedure
	 * @param r : Receptor to be activated for the Imprinting Procedure
	 */
	public void downloadInfoFrom(CarrierObj c, Receptor r){
		informationCount++;		
		c.destroy();		
	}
	
	public void saveAllAndExit(){
		// Only raises the manager's stop flag; nothing is saved here.
		getManager().hasStopped = true;		
	}
	

}
