package simulator;

import MainLibrary.AbstractDomain;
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
import java.util.Random;

/**
 * Idles until information arrives, then encodes once, emitting a burst, then transmits and returns
 * to idle.
 */
public class THCell extends NodeObj {
	
	/**
	 * Flag for indicating if there is something to answer
	 */
	public boolean hasTransmit = false;
	
	/**
	 * Timestamp for indicating the first carrier contact
	 */
	private long firstContact = -1;

	/**
	 * Public constructor
	 * 
	 * @param x : X coordinate of the cell
	 * @param y : Y coordinate of the cell
	 * @param z : Z coordinate of the cell
	 * @param nodeNumberType : node identifier
	 * @param observer : observer for nodeObjs
	 */
	public THCell(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
		super(domain,x,y,z,nodeNumberType,observer);
		// Starts idle with zero delay, so processInfo runs on the first step.
		setState(new nIdle(this));
		getState().setExecutionTime(0);
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
	}
	
	
	/**
	 * Defines the behavior of the cell in its standard state
	 */
	public void idle(){
		// it is time to process incoming signals
		processInfo();
	}
	
	
	public void decode(){
		setState(new nIdle(this));
	}
	
	public void encode(){
		//transmit signals
		createCarriers(burstEmission);
		setState(new nTransmit(this));
	}

	/**
	 * Defines the behavior of the cell in its searchNeighbor state
	 */
	public void searchNeighbor(){
		// not used
	}
	
	public void transmit(){
		// clean up
		setState(new nIdle(this));
		getState().setExecutionTime(0);	
	}
	
	/**
	 * Fill the domain outside the receptors with TestCarriers
	 * @param number of carriers to fill
	 */
	public void createCarriers(int n){
		// now allocates the domain with carriers
		while(n > 0){
			// the creation of the object  on the internal-surface of this node.
			// the constructor will take care of the positioning.
			CD40LCarrier cc = new CD40LCarrier(this.getInnerDomain(),this, this.getCenter()[0], this.getCenter()[1], this.getCenter()[2], 0);
			n--;
		}
		
	}
	
	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();
		m.put("Type", "Node");
		// Stays -1 if no collision was ever counted.
		m.put("firstContact", firstContact);
		m.putAll(getState().export());
		return m;
	}
	

	
	public void createReceptor(int n){
		// A new Random is made on each call, separate from the inherited rand used in
		// receptorSetup.
		Random rand = new Random();
		Receptor r = null;

		float theta = 0;
		float fi = 0;
		for(int i=0;i<n;i++){
			theta = getDomain().getMobilityModel().getRandomAngles()[0];
			fi = getDomain().getMobilityModel().getRandomAngles()[1];

			//set the center of the object on the domain edge
			double radius = this.getRadius();
			float coords[] = new float[3];
			coords[0]=(float)(radius*Math.sin(theta)*Math.cos(fi));
			coords[1]=(float)(radius*Math.sin(theta)*Math.sin(fi));
			coords[2]=(float)(radius*Math.cos(theta));

			// Each receptor gets a random boolean for its second constructor argument.
			r = new CD154Receptor(this,rand.nextBoolean(),coords,theta,fi,
					getManager().configWrapper.receptorStateConfig.get(receptorNumberType+"-radius").shortValue(),
					receptorNumberType,eventHandler);
			receptorList.add(r);
			receptorSetup(r);
		}

	}
	
	/**
	 * Set up a single receptor letting it capture a specified number of times before deactivation
	 * @param r: Receptor of cellular surface
	 */
	public void receptorSetup(Receptor r){
		List<LigandObserver> obsList = getObsList();
		// obsList must not be empty, since Random.nextInt(0) throws.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}
		
	/**
	 * Defines the motion strategy of nodeObjs.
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
	 * Specify the class name
	 */
	public String assignName(){
		return "THCell";
	}


	/**
	 * Does nothing; receptors on this cell come only from createReceptor.
	 */
	@Override
	public void createSingleReceptor(float[] center, float rho,
			short radius, int receptorType) {
	}
	
	/**
	 * Handles the status variation resulting from the Transduction Reactions
	 */
	public void processInfo() {
		// The first collision time is recorded once and never overwritten.
		if (getCollisionCount() > 0){
			if (firstContact < 0){
				firstContact = getManager().getCurrentTime();
			}
		}
		
		// hasTransmit becomes true on the first trigger, so the cell encodes at most once.
		if (hasTransmit == false) {
			if (informationCount > 0){
				// this signal is used only for the appropriate object containing the list
				if (this.getInnerDomain().undisposedCarrierList.size() <= 0){
					setState(new nEncode(this));
					getState().setExecutionTime(2);
					hasTransmit = true;
				}			
			}			
		}
	}
	
	}
