package MainLibrary;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Any simulated object: a sphere with a mass, an absolute position, a velocity (in length units
 * per step, the sum of a flow part MM and a random part MS) and a time to live in steps.
 */
public abstract class NanoObj {

	/**
	 * Shared by all threads, so IDs stay unique and start at 1.
	 */
	private static final AtomicLong counter = new AtomicLong();

	public long ID;
	public String name;
	public float zoom3D = 1;
	public Color color = Color.white;
	public float check = 0;
	public MotionStrategy motionStrategy;
	public int collisionCount = 0;

	protected float radius;
	protected List<LigandObserver> obsList;
	AbstractDomain domain;
	boolean attached = false;

	private float mass;
	private float[] center = new float[3];
	/**
	 * Volatile, so a value written by one thread is seen by others.
	 */
	private volatile float absDistance;
	private volatile long timeToLive;
	private int numberType;
	private boolean alive = false;
	private float[] velocity = new float[3];
	private float[] velocityMM = new float[3];
	private float[] velocityMS = new float[3];

	NanoObj(AbstractDomain domain, float x, float y, float z, float mass, float radius, long ttl, float zoom3D, int numberType) {
		ID = counter.incrementAndGet();
		this.domain = domain;
		this.mass = mass;
		this.radius = radius;
		this.timeToLive = ttl;
		this.zoom3D = zoom3D;
		this.numberType = numberType;
		center[0] = x;
		center[1] = y;
		center[2] = z;
		// domain is set above because updateAbsDistance reads it.
		updateAbsDistance();
		name = assignName();
		// These run from the constructor, before a subclass's own fields are initialised.
		setMotionStrategy();
	}

	public abstract String assignName();

	public abstract void setMotionStrategy();

	protected abstract Map<Object, Object> specializedExport();

	/**
	 * The object's own export, with its collision and information counts and a one-line
	 * description ("export"); an object with nothing to export this step gives an empty map.
	 */
	public Map<Object, Object> export() {
		Map<Object, Object> m = specializedExport();
		// A null or empty map is returned unchanged.
		if (m != null && !m.isEmpty()) {
			// putIfAbsent lets values from the subclass win.
			m.putIfAbsent("Collision Count", collisionCount);
			m.putIfAbsent("Number of Information object", this instanceof NodeObj ? ((NodeObj) this).informationCount : 0);
			m.putIfAbsent("export", name + "-" + ID + " " + center[0] + " " + center[1] + " " + center[2]);
		}
		return m;
	}

	/**
	 * Counts the object among the living ones, once.
	 */
	void setAlive() {
		// Repeated calls count the object only once, which keeps the count balanced with destroy.
		if (!alive) {
			alive = true;
			LivingObjObserver.objCreated();
			if (getManager().is3DEnable) {
				if (this instanceof NodeObj) {
					getManager().engine.addWrapper3D((NodeObj) this);
				} else {
					// With 3D enabled, only nodes and carriers can be made alive; any other kind
					// fails this cast.
					getManager().engine.addWrapper3D((CarrierObj) this);
				}
			}
		}
	}

	/**
	 * Removes the object from the simulation.
	 */
	public void destroy() {
		// The time to live goes to 0 first, so pending collisions see that the object has ended.
		timeToLive = 0;
		if (attached) {
			domain.detachNanoObj(this);
		}
		if (alive) {
			alive = false;
			LivingObjObserver.objDestroyed();
			if (getManager().is3DEnable) {
				getManager().engine.removeWrapper3D(this);
			}
		}
	}

	public void kill() {
		destroy();
	}

	void decreaseTimeToLive() {
		// Only a positive time to live counts down. Reaching 0 resets it to 1 before expire, so a
		// node's destroy sees it still alive and runs specializedFinalize; destroy then sets 0.
		if (timeToLive > 0 && --timeToLive == 0) {
			timeToLive = 1;
			expire();
		}
	}

	void expire() {
		destroy();
	}

	public float[] getCenter() {
		// This is a copy; move the object only through setCenter, so its distance and the tree are
		// updated.
		return center.clone();
	}

	public void setCenter(float x, float y, float z) {
		center[0] = x;
		center[1] = y;
		center[2] = z;
		updateAbsDistance();
		// Only attached objects are in the tree.
		if (attached && domain.rootTree != null) {
			domain.rootTree.update(this);
		}
	}

	void updateAbsDistance() {
		if (domain != null) {
			absDistance = domain.getDistance(center, domain.getAbsCenter());
		}
	}

	public float getRadius() {
		return radius;
	}

	protected void setRadius(float r) {
		radius = r;
	}

	public AbstractDomain getDomain() {
		return domain;
	}

	public Manager getManager() {
		return domain.getManager();
	}

	/**
	 * Moves the object into another domain.
	 */
	public void switchDomain(AbstractDomain d) {
		if (attached) {
			domain.detachNanoObj(this);
		}
		d.attachNanoObj(this);
	}

	public void increaseCollisionCount() {
		collisionCount++;
	}

	protected int getCollisionCount() {
		return collisionCount;
	}

	public MotionStrategy getMotionStrategy() {
		return motionStrategy;
	}

	public void setMotionStrategy(MotionStrategy m) {
		motionStrategy = m;
	}

	public String getTypeNanoObj() {
		return name + "-" + numberType;
	}

	public float getMass() {
		return mass;
	}

	public void setMass(float m) {
		mass = m;
	}

	public void setColor(Color c) {
		color = c;
		if (alive && getManager().is3DEnable) {
			getManager().engine.changeObjColor(this, c);
		}
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(long ttl) {
		timeToLive = ttl;
	}

	/**
	 * Distance of the centre from the centre of the object's domain.
	 */
	public float getAbsDistance() {
		return absDistance;
	}

	public float getAbsDistancePlusRadius() {
		return getAbsDistance() + getRadius();
	}

	public float getAbsDistanceMinusRadius() {
		return getAbsDistance() - getRadius();
	}

	/**
	 * The ligand kinds this object goes with.
	 */
	public List<LigandObserver> getObsList() {
		return obsList;
	}

	/**
	 * Called when this object collides with another.
	 */
	public void estabilishContact(NanoObj n) {
	}

	public float[] getVelocityComponent() {
		// These are copies; write through the setters.
		return velocity.clone();
	}

	public float[] getVelocityComponentMM() {
		return velocityMM.clone();
	}

	public float[] getVelocityComponentMS() {
		return velocityMS.clone();
	}

	/**
	 * Sets the velocity from its module and its angles: fi the azimuth, theta the polar angle.
	 */
	public void setVelocityComponent(float module, float fi, float theta) {
		// The azimuth fi comes before the polar angle theta here.
		toComponents(velocity, module, fi, theta);
	}

	public void setVelocityComponentMM(float module, float fi, float theta) {
		toComponents(velocityMM, module, fi, theta);
	}

	public void setVelocityComponentMS(float module, float fi, float theta) {
		toComponents(velocityMS, module, fi, theta);
	}

	private static void toComponents(float[] v, float module, float fi, float theta) {
		v[0] = (float) (module * Math.sin(theta) * Math.cos(fi));
		v[1] = (float) (module * Math.sin(theta) * Math.sin(fi));
		v[2] = (float) (module * Math.cos(theta));
	}

	/**
	 * The angles of a vector: [0] the azimuth fi, [1] the polar angle theta.
	 */
	public float[] getVelocityAngles(float vx, float vy, float vz) {
		float[] angles = new float[2];
		float module = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
		if (module != 0) {
			// The clamp keeps acos within [-1, 1] despite rounding. A zero vector gives theta 0
			// and fi atan2(0, 0) = 0.
			angles[1] = (float) Math.acos(Math.max(-1, Math.min(1, vz / module)));
		}
		angles[0] = (float) Math.atan2(vy, vx);
		return angles;
	}

	public float getVelocityModule() {
		return (float) Math.sqrt(velocity[0] * velocity[0] + velocity[1] * velocity[1] + velocity[2] * velocity[2]);
	}

	public void setVelocityModule(float v) {
		// A still object gets angles 0 and 0, so its new speed points along +z.
		setVelocityComponent(v, getFi(), getTheta());
	}

	protected float getFi() {
		return getVelocityAngles(velocity[0], velocity[1], velocity[2])[0];
	}

	protected float getTheta() {
		return getVelocityAngles(velocity[0], velocity[1], velocity[2])[1];
	}
}
