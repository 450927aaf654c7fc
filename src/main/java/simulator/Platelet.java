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
 * Represents a platelet node. It is derived from the NodeObj class and a mobility strategy
 * is attached to it. Only one platelet releases CD40L carriers, once it is close
 * enough to the vertical center of the domain.
 * 
 **/

public class Platelet extends NodeObj {

	/** Number of CD40L carriers created */
	public int carrierCreated = 0;
	
	/**
	 * Stays at -1 unless set elsewhere, and is exported as is.
	 */
	private long firstContact = -1;
	
	/**
	 * Static, so it is shared by all Platelet instances; once set, no other platelet ever starts
	 * emitting.
	 */
	private static boolean isPlateletTXExists = false;
	
	/**
	 * @param domain Object of type AbstractDomain
	 * @param x x-coordinate for the center of the node
	 * @param y y-coordinate for the center of the node 
	 * @param z z-coordinate for the center of the node
	 * @param nodeNumberType the type number of the node
	 * @param observer the list of receptorobservers
	 * @see AbstractDomain
	 */
	public Platelet(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {

		super(domain, x, y, z, nodeNumberType, observer);
		
		setState(new nIdle(this));
		getState().setExecutionTime(1);
		
		//environment domain spherical
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
	}
	
	/**
	 * Executes the idle state of a Platelet cell and tries to activate the cell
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
		m.put("Type", "Node");
		m.put("firstContact", firstContact);
		
		// State export keys are added last, so they replace Type or firstContact on a key clash.
		m.putAll(getState().export());
		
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
			// Spherical to Cartesian relative to the cell center: theta 0 puts the receptor at (0,
			// 0, radius).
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
	 * Returns the name of the <i>Platelet</i> in order to be identified among other simulator entities.
	 * @return the corresponding name for this node.
	 */
	public String assignName() {
		return "Platelet";
	}
	
	/**
	 * Sets the mobility strategy for the <i>Platelet</i> which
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
	 * Checks the conditions for secreting CD40L: 
	 * - no other platelet is transmitting yet
	 * - current y position is near the domain's vertical center
	 * If both hold, the cell enters the encode state.
	 */
	public void activateCell() {
		
		if (isPlateletTXExists) {
			// Setting burstEmission to 0 also stops idle from calling this method again.
			burstEmission = 0;//assume only 1 Platelet can TX 
		} else {
			// The allowed band depends on the domain height; the cast requires the domain to be a
			// CylindricDomain. A height where the result is negative means no platelet ever
			// activates.
			float check = (float) ((((CylindricDomain)getDomain()).getHeight()-101000.0f-500000.0f)/2.0f - 
					(((CylindricDomain)getDomain()).getHeight()-101000.0f-250000.0f)*0.1);
			// Compares only y, as a distance from the domain's absolute center.
			if (Math.abs(getCenter()[1] - getDomain().getAbsCenter()[1])<=check) {	
				// Set before the state change, so only the first platelet to meet the condition
				// emits.
				isPlateletTXExists = true;
				setState(new nEncode(this));
				getState().setExecutionTime(1);
			}
		}
		
	}
	
	@Override
	public void createSingleReceptor(float[] center, float radius, short receptorRadius, int receptorType) {
	}


	public void processInfo() {
		
	}
}
