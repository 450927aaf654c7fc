/*
 * A stationary node object (NoMotion) that starts idle with execution time 0. Each idle() call
 * records the manager's current time of its first collision. createReceptor places receptors at
 * random angles on a sphere of the node's radius, each bound to a randomly picked observer. The
 * distance overrides widen or narrow the node's extent by half the first receptor's radius.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         This class represents a Human Umbilical Vein Endothelial Cell (HUVEC)
 */
public class HUVEC extends NodeObj {

	public boolean hasTransmit = false;
	public boolean hasSwitch = false;

	/**
	 * -1 means no collision yet. processInfo only writes it while it is negative, so it keeps the
	 * first contact time.
	 */
	private long firstContact = -1;


	public HUVEC(AbstractDomain root, float x, float y, float z, int nodeNumberType, List<LigandObserver> o) {
		super(root, x, y, z, nodeNumberType, o);

		this.setState(new nIdle(this));
		this.getState().setExecutionTime(0);

		InnerSphericalStrategy h = new InnerSphericalStrategy(0);
		this.getInnerDomain().setCollisionStrategy(h);
	}

	@Override
	public void idle() {
		processInfo();
	}

	public void decode() {
		// Unlike encode and transmit, this does not reset the new state's execution time.
		setState(new nIdle(this));
	}

	public void encode() {
		setState(new nIdle(this));
		this.getState().setExecutionTime(0);
	}

	public void searchNeighbor() {

	}

	public void transmit() {
		setState(new nIdle(this));
		this.getState().setExecutionTime(0);
	}

	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();

		m.put("Type", "Node");

		// Holds -1 if no contact was seen. Entries from the state export are added afterwards and
		// replace any keys of the same name.
		m.put("firstContact", firstContact);
		m.putAll(this.getState().export());

		return m;
	}

	/**
	 * Creates n receptors for the node
	 * 
	 * @param n
	 */
	public void createReceptor(int n) {

		Receptor r = null;
		float theta = 0;
		float fi = 0;

		for (int i = 0; i < n; i++) {
			// Theta and fi come from two separate getRandomAngles calls, each taking one entry.
			theta = this.getDomain().getMobilityModel().getRandomAngles()[0];
			fi = this.getDomain().getMobilityModel().getRandomAngles()[1];
			double radius = (double) this.getRadius();

			float[] coords = new float[3];
			// The node's center is not added, so the coordinates are an offset: radius 10, theta
			// π/2 and fi 0 give (10, 0, 0).
			coords[0] = (float) ((radius) * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) ((radius) * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) ((radius) * Math.cos(theta));

			// The receptor radius is read from receptorStateConfig under the key "<type>-radius"
			// and narrowed to short.
			r = new CD154Receptor(this, false, coords, theta, fi,
					this.getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType + "-radius").shortValue(), this.receptorNumberType, this.eventHandler);
			this.receptorList.add(r);
			receptorSetup(r);
		}
	}

	/**
	 * Attaches a randomly chosen observer to the receptor
	 * 
	 * @param r
	 */
	public void receptorSetup(Receptor r) {
		int index;
		List<LigandObserver> obsList = this.getObsList();

		// The index lies in 0..size-1, so the node's observer list must not be empty.
		index = this.rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}

	/**
	 * Motion strategy for HUVEC
	 */
	@Override
	public void setMotionStrategy() {
		this.motionStrategy = NoMotion.getInstance();
	}

	@Override
	public float getAbsDistancePlusRadius() {

		float distance = 0;

		if (this.receptorList.size() > 0) {
			// E.g. absolute distance 100, radius 5 and receptor radius 2 give 106 here and 94 in
			// getAbsDistanceMinusRadius. With no receptors, the half-receptor term is dropped.
			distance = this.getAbsDistance() + this.getRadius() + this.receptorList.get(0).radius / 2;
		} else
			distance = this.getAbsDistance() + this.getRadius();

		return distance;
	}
	
	@Override
	public float getAbsDistanceMinusRadius() {

		float distance = 0;

		if (this.receptorList.size() > 0) {
			distance = this.getAbsDistance() - this.getRadius() - this.receptorList.get(0).radius / 2;
		} else
			distance = this.getAbsDistance() - this.getRadius();

		return distance;
	}

	@Override
	public void createSingleReceptor(float[] center, float radius, short receptorRadius, int receptorType) {		
	}

	/**
	 * Records the time of the first collision
	 */
	public void processInfo() {

		// Needs at least one collision. Later collisions leave the stored time unchanged.
		if ((this.getCollisionCount() > 0) && (firstContact < 0)) {
			firstContact = this.getManager().getCurrentTime();
		}
	}

	public String assignName() {
		return "HUVEC";
	}
}
