/*
 * The outermost domain: it reports every object as inside, has no usable bound, ignores bound
 * collisions and has nothing of its own to export. It only counts the moving objects of all
 * domains.
 */
package MainLibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * The whole space, holding the scenario's domains.
 */
public class RootDomain extends AbstractDomain {

	RootDomain(Manager manager, MobilityModel model) {
		super(manager, null, model, null, false, new float[3]);
		setBoundingRadius();
	}

	/**
	 * The number of objects moving in all the domains.
	 */
	public int getActiveNanoObjListSize() {
		int size = 0;
		// Nodes and carriers are summed over every domain that getAllDomains returns. Objects
		// waiting in a node's inner domain count only if that domain is among them.
		for (AbstractDomain d : getAllDomains()) {
			size += d.nodeList.size() + d.carrierList.size();
		}
		return size;
	}

	public void setBoundingRadius() {
		// Float.MAX_VALUE acts as an unlimited bound, in line with isInside always returning true.
		boundingRadius = Float.MAX_VALUE;
	}

	public boolean isInside(NanoObj n) {
		return true;
	}

	public void handleBoundCollision(CarrierObj c) {
	}

	public void handleBoundCollision(NanoObj n) {
	}

	public void handleBoundCollision(NodeObj n) {
	}

	public void trigger() {
	}

	public Map<Object, Object> export() {
		// A new empty map on each call, so the root adds no results.
		return new HashMap<Object, Object>();
	}

	public String getType() {
		return "Root Domain";
	}

	public void initializeDirectionAxes() {
	}

	public void initializeWrapper3D(Manager m) {
	}
}
