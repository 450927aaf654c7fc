package MainLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A nanomachine: it runs a state machine (idle, encode, transmit...), makes carriers in its inner
 * domain, releases them, and catches incoming ones with its receptors. Its radius, mass, time to
 * live, 3D zoom, burst, receptor type and receptor count come from the node settings of its type.
 */
public abstract class NodeObj extends NanoObj {

	public int informationCount = 0;
	public int burstEmission = 0;
	public int receptorNumberType = 0;
	public List<Receptor> receptorList = new ArrayList<Receptor>();
	public EventHandlerForReceptors eventHandler = new EventHandlerForReceptors();
	public boolean exportThis = false;
	public Random rand = new Random();
	protected ReceptorService receptorService = new ReceptorService();

	private NodeObjState state;
	private AbstractDomain innerDomain;

	protected NodeObj(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
		// Each setting is read under "<type>-<property>"; a missing key takes the default given
		// here.
		super(domain, x, y, z, setting(domain, nodeNumberType, "mass", 1), setting(domain, nodeNumberType, "radius", 0),
				(long) setting(domain, nodeNumberType, "ttl", Long.MAX_VALUE), setting(domain, nodeNumberType, "zoom3D", 1), nodeNumberType);
		// obsList is set only after super(), so assignName and setMotionStrategy still see it
		// null.
		obsList = observer;
		burstEmission = (int) setting(domain, nodeNumberType, "burstEmission", 0);
		receptorNumberType = (int) setting(domain, nodeNumberType, "receptorType", nodeNumberType);
		// The inner domain comes before createReceptor, because Receptor reads it.
		innerDomain = new InnerSphericalDomain(this);
		state = new nIdle(this);
		createReceptor((int) setting(domain, nodeNumberType, "receptorNumber", 0));
		// A node without a free place is never attached and gets time to live 0.
		if (mandatoryCreation() || domain.isFreeSpace(this)) {
			domain.attachNanoObj(this);
		} else {
			setTimeToLive(0);
		}
	}

	/**
	 * Counts read from here are truncated to int by the callers.
	 */
	private static float setting(AbstractDomain domain, int type, String property, float defaultValue) {
		Float f = domain.getManager().configWrapper.nodeConfig.get(type + "-" + property);
		return f == null ? defaultValue : f;
	}

	public abstract void idle();

	public abstract void encode();

	public abstract void decode();

	public abstract void transmit();

	public abstract void searchNeighbor();

	public abstract void processInfo();

	public abstract void receptorSetup(Receptor r);

	public abstract void createReceptor(int n);

	public abstract void createSingleReceptor(float[] center, float radius, short receptorRadius, int receptorType);

	/**
	 * One step of the node: its state's action, its standard behaviour, then its receptors.
	 */
	public void exec() {
		// The state acts first, then carriers are released, then receptor events fire.
		state.performSpecificAction();
		standardBehavior();
		eventHandler.trigger();
	}

	/**
	 * Releases the carriers made inside the node: each through a free upload receptor when the
	 * node has upload receptors (a carrier finding none free waits), otherwise without receptors.
	 */
	public void standardBehavior() {
		List<NanoObj> waiting = innerDomain.getAllUndisposedObj();
		if (waiting.isEmpty()) {
			return;
		}
		List<Receptor> upload = new ArrayList<Receptor>();
		for (Receptor r : receptorList) {
			// A receptor that cannot download is an upload receptor.
			if (!r.canDownload()) {
				upload.add(r);
			}
		}
		if (!upload.isEmpty()) {
			// Shuffling stops the same receptor from always being tried first.
			Collections.shuffle(upload, rand);
			int k = 0;
			// Each free receptor takes the next waiting carrier; carriers left over stay inside
			// until a later step.
			for (int i = 0; i < upload.size() && k < waiting.size(); i++) {
				if (upload.get(i).isFree()) {
					// Objects in the inner domain must be carriers, or this cast fails.
					upload.get(i).configureForUpload((CarrierObj) waiting.get(k++));
				}
			}
			// A node with upload receptors never emits without them, even when none is free.
			return;
		}
		emitsWithoutReceptors();
	}

	/**
	 * Releases each carrier waiting inside the node just outside its surface, in a random
	 * direction, moving away from it.
	 */
	public void emitsWithoutReceptors() {
		float[] center = getCenter();
		for (NanoObj n : innerDomain.getAllUndisposedObj()) {
			CarrierObj c = (CarrierObj) n;
			float fi = (float) (2 * Math.PI * rand.nextFloat());
			float theta = (float) Math.acos(2 * rand.nextFloat() - 1);
			// This leaves one carrier radius of gap: with a node radius of 10 and a carrier radius
			// of 1, the centre sits at 12 and the carrier's edge at 11.
			double distance = getRadius() + 2 * c.getRadius();
			// The carrier leaves the inner domain before it is placed and attached outside.
			c.removeFromActualDomain();
			c.setCenter((float) (center[0] + distance * Math.sin(theta) * Math.cos(fi)), (float) (center[1] + distance * Math.sin(theta) * Math.sin(fi)),
					(float) (center[2] + distance * Math.cos(theta)));
			getDomain().attachNanoObj(c);
			c.disposeOnMedium();
			// The speed is kept, pointed along the release direction so the carrier moves away; a
			// still carrier stays still.
			c.setVelocityComponent(c.getVelocityModule(), fi, theta);
		}
	}

	/**
	 * A node made where there is no free place is not created, unless this says it must be.
	 */
	public boolean mandatoryCreation() {
		return false;
	}

	/**
	 * A carrier hit the node: the first free, compatible receptor within its reach catches it;
	 * otherwise it bounces off the node.
	 */
	public void checkIncomingCarrier(CarrierObj c) {
		// The carrier is rewound to its contact point, and receptor reach is tested there.
		float dt = (float) getCollisionTime(c);
		float[] v = c.getVelocityComponent();
		float[] p = c.getCenter();
		for (int i = 0; i < 3; i++) {
			p[i] -= v[i] * dt;
		}
		for (Receptor r : receptorList) {
			if (r.isFree() && r.checkCarrierCompatibility(c)
					&& getDomain().getDistance(r.getAbsoluteCoords(), p) <= r.radius + c.getRadius()) {
				r.configureForDownload(c);
				return;
			}
		}
		// No receptor caught the carrier, so it bounces off the node.
		getDomain().getMobilityModel().relocateObjs(c, this);
	}

	/**
	 * The node takes the information of the carrier, which ends.
	 */
	public void downloadInfoFrom(CarrierObj c, Receptor r) {
		informationCount++;
		c.destroy();
	}

	/**
	 * Called when the node ends.
	 */
	public void specializedFinalize() {
	}

	/**
	 * Called when the node meets the bound of a domain.
	 */
	public void estabilishContact(AbstractDomain d) {
	}

	@Override
	public void destroy() {
		// destroy sets time to live 0, so a node finalizes at most once; a node never attached
		// never finalizes.
		if (getTimeToLive() > 0) {
			specializedFinalize();
		}
		super.destroy();
	}

	public NodeObjState getState() {
		return state;
	}

	public void setState(NodeObjState s) {
		state = s;
	}

	/**
	 * Sets the state from a stored type: an emitting node (t > 0) starts encoding, another idles.
	 */
	public void setStateType(int t) {
		state = t > 0 ? new nEncode(this) : new nIdle(this);
	}

	public AbstractDomain getInnerDomain() {
		return innerDomain;
	}

	protected void attachObs(NodeObserver o) {
		obsList.add(o);
	}

	/**
	 * Time since the carrier touched the node, in steps.
	 */
	protected double getCollisionTime(CarrierObj c) {
		float overlap = getRadius() + c.getRadius() - getDomain().getDistance(getCenter(), c.getCenter());
		// Swapping both the objects and the sign of the line of centres leaves contactTime
		// unchanged, so this argument order gives the same result.
		return MobilityModel.contactTime(this, c, overlap);
	}

	/**
	 * The angles of the point (x, y, z) seen from the node's centre at the given distance:
	 * [0] the azimuth fi, [1] the polar angle theta.
	 */
	protected float[] convertSphericalAngles(float x, float y, float z, float radius) {
		float[] angles = new float[2];
		angles[0] = (float) Math.atan2(y, x);
		// A zero radius gives theta 0.
		angles[1] = radius == 0 ? 0 : (float) Math.acos(Math.max(-1, Math.min(1, z / radius)));
		return angles;
	}
}
