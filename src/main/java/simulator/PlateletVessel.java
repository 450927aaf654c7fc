package simulator;

import MainLibrary.AbstractDomain;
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
 * Represents a platelet node inside the vessel. It is derived from the NodeObj class and
 * a mobility strategy is attached to it. The cell releases CD40L carriers once its
 * y position passes a fixed threshold.
 * 
 **/

public class PlateletVessel extends NodeObj {

	/** Number of CD40L carriers created */
	public int carrierCreated = 0;
	
	private long firstRelease = -1;
	private boolean hasExported = false;
	
	/**
	 * @param domain Object of type AbstractDomain
	 * @param x x-coordinate for the center of the node
	 * @param y y-coordinate for the center of the node 
	 * @param z z-coordinate for the center of the node
	 * @param nodeNumberType the type number of the node
	 * @param observer the list of receptorobservers
	 * @see AbstractDomain
	 */
	public PlateletVessel(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {

		super(domain, x, y, z, nodeNumberType, observer);
		
		setState(new nIdle(this));
		getState().setExecutionTime(1);
		
		//environment domain spherical
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));

	}
	
	/**
	 * Executes the idle state of a PlateletVessel cell and tries to activate the cell
	 * as long as no carriers were created and a burst emission is set.
	 */
	@Override
	public void idle() {
		
		
		// Activation is only tried before any carriers exist; after the burst, the cell stays
		// idle.
		if (carrierCreated == 0 && burstEmission > 0) {
			activateCell();
		}
		
	}

	/**
	 * Executes the decode state and changes to the idle behavior afterwards.   
	 */
	public void decode() {
		
		setState(new nIdle(this));
	}

	/**
	 * Executes the encode state, prepares carriers and enters then the
	 * transmission state. 
	 */
	public void encode() {
		// Creates burstEmission carriers in one go; zero or a negative value creates none.
		createCarriers(burstEmission);
		
		setState(new nTransmit(this));
	}
	
	public void searchNeighbor() {
		// not used
	}

	/**
	 * Executes the transmit state which is implicitly handled in this
	 * behavior and switches back to the idle state. 
	 */
	public void transmit() {
		
		setState(new nIdle(this));
		getState().setExecutionTime(0);
		
	}
	
	/**
	 * Creates the CD40L carriers. They use Brownian motion for
	 * motion strategy
	 * 
	 * @param n the number of CD40L carriers to add to the domain.
	 */
	public void createCarriers(int n) {
		
		// Each carrier starts at the cell center and raises carrierCreated, which stops idle from
		// activating again.
		while (n > 0) {
			CD40LCarrier cc = new CD40LCarrier(getInnerDomain(), this, getCenter()[0],
					getCenter()[1], getCenter()[2], 1);
			cc.setMotionStrategy(BrownianMotionBloodStream.getInstance());
			n--;
		
			carrierCreated++;
		}
	}
	
	/**
	 * Allows the cell population to be exported.
	 *
	 * @return A Map of key/value pairs, where keys and values are instances of the Object class.
	 */
	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<>();
		// When exportThis is false, an empty map is returned.
		if (exportThis) {
		
		m.put("Typev", "Platelet");
		
		float[] center = new float[3];
		float[] domainCenter = new float[3];
		domainCenter = getDomain().getAbsCenter();
		center = getCenter();
		m.put("IDv", "Platelet-" + ID);
		// Positions are exported relative to the domain center, not as absolute coordinates.
		m.put("Xv", center[0]-domainCenter[0]);
		m.put("Yv", center[1]-domainCenter[1]);
		m.put("Zv", center[2]-domainCenter[2]);
		m.put("TimeStepv", "" + getManager().getCurrentTime());
		m.put("Actionv", "Track");
		// State export keys are added last, so they replace these entries on a key clash.
		m.putAll(getState().export());
		
		}
		return m;
	}

	/**
	 * Creates n CD154 receptors at random positions on the cell surface.
	 */
	public void createReceptor(int n) {		
		Receptor r = null;
		
		float theta = 0;
		float fi = 0;
		for (int i=0; i<n; i++) {
		    // Angles come from two separate draws, so theta and fi are taken from different random
		    // pairs.
		    theta = getDomain().getMobilityModel().getRandomAngles()[0];
		    fi = getDomain().getMobilityModel().getRandomAngles()[1];

			double radius = getRadius();
			float coords[] = new float[3];
			coords[0] = (float)(radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float)(radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float)(radius * Math.cos(theta));
			
			r = new CD154Receptor(this, false, coords,
				theta, fi,  
				getManager().configWrapper.receptorStateConfig.get(
						receptorNumberType + "-radius").shortValue(), receptorNumberType,
				eventHandler);
			receptorList.add(r);
			// attach observable/initiator
			receptorSetup(r);
		}
	}
	
	/**
	 * Attaches a randomly chosen observer to the receptor. 
	 */
	public void receptorSetup(Receptor r) {
		List<LigandObserver> obsList = getObsList();

		// An empty observer list makes nextInt throw, so at least one observer is required.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}
	
	/**
	 * Sets the mobility strategy for the <i>PlateletVessel</i> which
	 * is the blood stream <i>Brownian motion</i>.
	 */
	@Override
	public void setMotionStrategy() {
		motionStrategy = BrownianMotionBloodStream.getInstance();
	}

	/**
	 * Overrides the base method to add the cell radius and half a receptor radius
	 * to the absolute distance.
	 * @return the absolute distance plus the radius.
	 * @see NodeObj#getAbsDistance()
	 * @see NodeObj#getRadius()
	 * @see Receptor#getRadius()
	 * 
	 */
	@Override
	public float getAbsDistancePlusRadius() {
		float distance = 0.0f;				
		if (receptorList.size()>0) {
			// Uses the first receptor's radius for all; with radius 10 the reach grows by 5.
			distance = getAbsDistance() + getRadius() + receptorList.get(0).radius/2; // assume both have same radius
		} else {
			distance = getAbsDistance() + getRadius();
		}		
		return distance;
	}

	/**
	 * Overrides the base method to subtract the cell radius and half a receptor radius
	 * from the absolute distance.
	 * @return the absolute distance minus the radius.
	 * @see NodeObj#getAbsDistance()
	 * @see NodeObj#getRadius()
	 * @see Receptor#getRadius()
	 * 
	 */
	@Override
	public float getAbsDistanceMinusRadius() {
		float distance = 0.0f;				
		if (receptorList.size()>0) {
			distance = getAbsDistance() - getRadius() - receptorList.get(0).radius/2; // assume both have same radius
		} else {
			distance = getAbsDistance() - getRadius();
		}		
		return distance;
	}

	/**
	 * Checks the condition for secreting CD40L: 
	 * - current y position has reached a fixed threshold
	 * If it holds, the release time is recorded and the cell enters the encode state.
	 */
	public void activateCell() {
		
		// An absolute y coordinate, not relative to the domain; unlike Platelet, every
		// PlateletVessel can emit independently.
		float check = -900000;
		if (getCenter()[1] >= check) {	
			// Recorded at each activation; since activation stops once carriers exist, this is the
			// first release time.
			firstRelease = getManager().getCurrentTime();
			setState(new nEncode(this));
			getState().setExecutionTime(1);
		} 
	}
	
	/**
	 * Returns the name of the <i>PlateletVessel</i> in order to be identified among other simulator entities.
	 * @return the corresponding name for this node.
	 */
	public String assignName() {
		// Returns the same name as Platelet, so the two types cannot be told apart by name.
		return "Platelet";
	}
	
	@Override
	public void createSingleReceptor(float[] center, float radius, short receptorRadius, int receptorType) {
	}

	public void processInfo() {
		
	}
}
