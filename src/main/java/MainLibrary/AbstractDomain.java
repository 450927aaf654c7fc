/*
 * Holds a domain's objects in lists split by state (moving nodes, moving carriers, carriers
 * waiting to be released), links the domain into a tree of parent and child domains, and gathers
 * the collisions found in a step. Checking threads push collisions onto a concurrent queue through
 * the add methods, and getCollisionsList drains that queue into a plain list for the handling
 * phase. attachNanoObj and detachNanoObj keep the lists, the living-object observer and the octree
 * in step, so objects should enter and leave through them. The absolute centre is fixed once, at
 * construction, from the parent's absolute centre plus the relative one.
 */
package MainLibrary;

import Octree.OctreeRoot;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A region of space holding objects that move by its mobility model and are bounded by its
 * collision strategy. Its centre is given relative to its parent's; objects' centres are
 * absolute.
 */
public abstract class AbstractDomain {

	public String ID = "";
	protected float boundingRadius = 0;
	protected AbstractDomain parentDomain;
	protected boolean visibleOn3D;
	/**
	 * IndexedList holds each object once and removes in constant time without keeping order;
	 * iterating the synchronized wrapper needs its lock, as getAllDisposedObj takes.
	 */
	protected List<NodeObj> nodeList = Collections.synchronizedList(new IndexedList<NodeObj>());
	public List<CarrierObj> carrierList = Collections.synchronizedList(new IndexedList<CarrierObj>());
	public List<CarrierObj> undisposedCarrierList = Collections.synchronizedList(new IndexedList<CarrierObj>());
	public List<NodeObj> byPassCollisionNodeObjList = Collections.synchronizedList(new IndexedList<NodeObj>());
	protected Map<Object, Object> exportString = new HashMap<Object, Object>();
	protected long localExportTime;
	public OctreeRoot rootTree = null;
	/**
	 * Made on first use by getLivingObjObserver, which also registers it with the manager.
	 */
	protected LivingObjObserver livingObjObserver = null;

	private Manager manager;
	private MobilityModel model;
	private AbstractCollisionDomainStrategy collisionStrategy;
	/**
	 * center is relative to the parent and copied from the caller's array; absCenter is absolute
	 * and is not recomputed if the parent moves later.
	 */
	private float[] center = new float[3];
	private float[] absCenter = new float[3];
	private List<AbstractDomain> childDomains = Collections.synchronizedList(new ArrayList<AbstractDomain>());
	/**
	 * Filled only by joinAllCollisionsLists, so a single thread reads and changes it.
	 */
	private List<AbstractCollision> collisionsList = new ArrayList<AbstractCollision>();
	/**
	 * Concurrent queue so several checking threads can add collisions at once.
	 */
	private ConcurrentLinkedQueue<AbstractCollision> freeCollisions = new ConcurrentLinkedQueue<AbstractCollision>();
	private List<NanoObj> exceptionList = Collections.synchronizedList(new ArrayList<NanoObj>());
	/**
	 * Default axes: P along y and N along x, which makes O along z.
	 */
	private SimpleVector directionP = new SimpleVector(0f, 1f, 0f);
	private SimpleVector directionN = new SimpleVector(1f, 0f, 0f);

	/**
	 * For child domains: the manager comes from the parent, and the domain joins the parent's
	 * children only after the main constructor has set its centres; export also puts it on the
	 * manager's export list.
	 */
	protected AbstractDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, boolean export, float[] center, boolean useOctree) {
		this(parentDomain.getManager(), parentDomain, model, strategy, visible, center);
		parentDomain.childDomains.add(this);
		if (export) {
			manager.addDomainForExport(this);
		}
	}

	/**
	 * parentDomain may be null, as for the root, and then the absolute centre equals center. For
	 * example, a parent at (10,0,0) with center (0,5,0) gives (10,5,0). initializeDirectionAxes
	 * runs here, before the subclass's own field initialisers.
	 */
	AbstractDomain(Manager manager, AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, float[] center) {
		this.manager = manager;
		this.parentDomain = parentDomain;
		this.model = model;
		this.visibleOn3D = visible;
		this.center = center.clone();
		float[] parentCenter = parentDomain == null ? new float[3] : parentDomain.getAbsCenter();
		for (int i = 0; i < 3; i++) {
			absCenter[i] = parentCenter[i] + center[i];
		}
		localExportTime = manager.configWrapper.exportTimeLength;
		if (strategy != null) {
			setCollisionStrategy(strategy);
		}
		initializeDirectionAxes();
	}

	public abstract void trigger();

	public abstract Map<Object, Object> export();

	public abstract void handleBoundCollision(CarrierObj c);

	public abstract void handleBoundCollision(NanoObj n);

	public abstract void handleBoundCollision(NodeObj n);

	public abstract String getType();

	public abstract void initializeDirectionAxes();

	public abstract void initializeWrapper3D(Manager m);

	public abstract boolean isInside(NanoObj n);

	public abstract void setBoundingRadius();

	public Manager getManager() {
		return manager;
	}

	public MobilityModel getMobilityModel() {
		return model;
	}

	public AbstractDomain getParentDomain() {
		return parentDomain;
	}

	/**
	 * Returns a copy, so a caller cannot move the domain by changing it.
	 */
	public float[] getAbsCenter() {
		return absCenter.clone();
	}

	public float getBoundingRadius() {
		return boundingRadius;
	}

	/**
	 * Distance of this domain's centre from its parent's.
	 */
	public float getDistance() {
		// For a center of (3,4,0) this is 5.
		return (float) Math.sqrt(center[0] * center[0] + center[1] * center[1] + center[2] * center[2]);
	}

	protected float getDistance(float[] a, float[] b) {
		float dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	protected boolean isVisible() {
		// True only when the domain asks to be shown and an engine is attached.
		return visibleOn3D && manager.is3DEnable;
	}

	public SimpleVector getDirectionP() {
		return directionP;
	}

	public SimpleVector getDirectionN() {
		return directionN;
	}

	/**
	 * The third axis, normal to P and N.
	 */
	public SimpleVector getDirectionO() {
		// Computed on each call as N cross P, normalised: with the default axes, x cross y gives
		// (0,0,1).
		return directionN.calcCross(directionP).normalize();
	}

	public void setDirectionP(SimpleVector v) {
		directionP = v;
	}

	public void setDirectionN(SimpleVector v) {
		directionN = v;
	}

	public AbstractCollisionDomainStrategy getCollisionStrategy() {
		return collisionStrategy;
	}

	public void setCollisionStrategy(AbstractCollisionDomainStrategy s) {
		collisionStrategy = s;
		// Points the strategy back at this domain; a strategy given to two domains keeps only the
		// last.
		s.domain = this;
	}

	public LivingObjObserver getLivingObjObserver() {
		// Building the observer adds it to the manager's list, so this happens once per domain.
		if (livingObjObserver == null) {
			livingObjObserver = new LivingObjObserver(this);
		}
		return livingObjObserver;
	}

	public List<AbstractDomain> getAllChildDomains() {
		// A copy, so callers can loop while children are added.
		return new ArrayList<AbstractDomain>(childDomains);
	}

	/**
	 * This domain and all the domains under it.
	 */
	List<AbstractDomain> getAllDomains() {
		// Depth-first: this domain, then each child's subtree in the order children were added;
		// the manager steps domains in this order.
		List<AbstractDomain> list = new ArrayList<AbstractDomain>();
		list.add(this);
		for (AbstractDomain d : getAllChildDomains()) {
			list.addAll(d.getAllDomains());
		}
		return list;
	}

	List<NodeObj> getNodeList() {
		return new ArrayList<NodeObj>(nodeList);
	}

	/**
	 * The objects moving in this domain.
	 */
	public List<NanoObj> getAllDisposedObj() {
		// Nodes first, then carriers; each list is locked only while copied, so the snapshot is
		// not taken under one lock. Waiting carriers are not included.
		List<NanoObj> list = new ArrayList<NanoObj>(nodeList.size() + carrierList.size());
		synchronized (nodeList) {
			list.addAll(nodeList);
		}
		synchronized (carrierList) {
			list.addAll(carrierList);
		}
		return list;
	}

	/**
	 * The carriers waiting inside this domain to be released.
	 */
	public List<NanoObj> getAllUndisposedObj() {
		synchronized (undisposedCarrierList) {
			return new ArrayList<NanoObj>(undisposedCarrierList);
		}
	}

	/**
	 * Anything that is not a NodeObj is cast to CarrierObj, so another kind fails here. The octree
	 * gets the object only once it has been made.
	 */
	public synchronized void attachNanoObj(NanoObj n) {
		n.domain = this;
		n.updateAbsDistance();
		if (n instanceof NodeObj) {
			nodeList.add((NodeObj) n);
			getLivingObjObserver().addNode((NodeObj) n);
		} else {
			carrierList.add((CarrierObj) n);
			getLivingObjObserver().activeCarrierList.add((CarrierObj) n);
		}
		n.attached = true;
		n.setAlive();
		if (rootTree != null) {
			rootTree.insert(n);
		}
	}

	/**
	 * A waiting carrier goes only to undisposedCarrierList: not to the observer or the octree, and
	 * not into getAllDisposedObj.
	 */
	synchronized void addUndisposedCarrier(CarrierObj c) {
		c.domain = this;
		undisposedCarrierList.add(c);
		c.attached = true;
		c.setAlive();
	}

	public void detachNanoObj(NanoObj n) {
		if (n instanceof CarrierObj) {
			detachNanoObj((CarrierObj) n);
		} else {
			detachNanoObj((NodeObj) n);
		}
		// Cleared after the typed detach has run.
		n.attached = false;
	}

	public synchronized void detachNanoObj(CarrierObj c) {
		// Removed from both lists, so this works for a waiting or a moving carrier; removing an
		// absent object just returns false.
		undisposedCarrierList.remove(c);
		carrierList.remove(c);
		getLivingObjObserver().removeCarrier(c);
		removeFromOctree(c);
	}

	public synchronized void detachNanoObj(NodeObj n) {
		nodeList.remove(n);
		getLivingObjObserver().removeNode(n);
		removeFromOctree(n);
	}

	/**
	 * Lets a carrier that entered this domain move in it.
	 */
	public void activatePropagationObj(NanoObj n) {
		// Other kinds of object are left as they are.
		if (n instanceof CarrierObj) {
			((CarrierObj) n).disposeOnMedium();
		}
	}

	/**
	 * A place is free when it is in none of the child domains and overlaps none of the objects
	 * of this domain.
	 */
	public boolean isFreeSpace(NanoObj obj) {
		// A place inside any child domain is never free, whatever objects are nearby.
		for (AbstractDomain child : getAllChildDomains()) {
			if (child.isInside(obj)) {
				return false;
			}
		}
		float[] coords = obj.getCenter();
		// With an octree only the objects near the centre, within the object's radius, are
		// compared; without one, every moving object is.
		List<NanoObj> near = rootTree != null ? rootTree.getNear(coords, obj.getRadius()) : getAllDisposedObj();
		for (NanoObj n : near) {
			// The object is skipped by identity. For radii 2 and 3 with centres 4 apart, 4 < 5, so
			// the place is taken.
			if (n != obj && getDistance(coords, n.getCenter()) < obj.getRadius() + n.getRadius()) {
				return false;
			}
		}
		return true;
	}

	protected void initializeOctree(Configurator2 c) {
		// The octree's side is twice the bounding radius around the absolute centre, so
		// setBoundingRadius must run first or the side is 0.
		rootTree = new OctreeRoot(absCenter[0], absCenter[1], absCenter[2], boundingRadius * 2, c.m.nodeTreeLimit, c.m.nodeSideLimit);
		rootTree.setDomain(this);
	}

	protected void removeFromOctree(NanoObj n) {
		if (rootTree != null) {
			rootTree.remove(n);
		}
	}

	public List<AbstractCollision> getCollisionsList() {
		joinAllCollisionsLists();
		// The domain's own list, not a copy, so changes a caller makes to it remain.
		return collisionsList;
	}

	/**
	 * Moves the collisions found by the checking threads into the domain's list.
	 */
	public void joinAllCollisionsLists() {
		AbstractCollision c;
		// Collisions added while this loop runs are taken now or in the next call.
		while ((c = freeCollisions.poll()) != null) {
			collisionsList.add(c);
		}
	}

	protected void setToFreeCollisionsList3(AbstractCollision c) {
		freeCollisions.add(c);
	}

	public void addToCollisionsList(NanoObj p1, NanoObj p2, float dt) {
		setToFreeCollisionsList3(new NanoCollision(p1, p2, dt));
		// Both counts rise when the collision is queued, not when it is handled.
		p1.increaseCollisionCount();
		p2.increaseCollisionCount();
	}

	/**
	 * An object n of another domain met the bound of domain d dt steps ago: the collision goes to
	 * the list of n's domain.
	 */
	public void addToCollisionsListExternal(AbstractDomain d, NanoObj n, float dt) {
		// Queued on n's domain rather than on d, so it is handled with the collisions of the
		// domain n moves in.
		n.getDomain().setToFreeCollisionsList3(new DomainCollision(d, n, dt));
	}

	/**
	 * Objects let through the domain's bound until they leave the exception list.
	 */
	public void addToExceptionList(NanoObj n) {
		// Duplicates are kept and removeFromExceptionList removes one at a time, so an object
		// added twice needs two removals.
		exceptionList.add(n);
	}

	public boolean isToBeExcepted(NanoObj n) {
		return exceptionList.contains(n);
	}

	public boolean removeFromExceptionList(NanoObj n) {
		return exceptionList.remove(n);
	}

	/**
	 * An object n met the bound of domain d dt steps ago.
	 */
	public void addToCollisionsListInternal(AbstractDomain d, NanoObj n, float dt) {
		// Queued on this domain, unlike the external case.
		setToFreeCollisionsList3(new DomainCollision(d, n, dt));
	}
}
