/*
 * Defines a spherical domain bounded by radius around its absolute centre. Containment and bound
 * collisions are settled by geometry here, while relocation is left to the collision strategy
 * given at construction.
 */
package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.Manager;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;

import com.threed.jpct.SimpleVector;

import java.util.HashMap;
import java.util.Map;

/**
 * A spherical shell of the given radius, bounded by its collision strategy.
 */
public class ShellSphericalDomain extends AbstractDomain {

	private float radius;

	public ShellSphericalDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, boolean export, float radius, float[] center, boolean useOctree) {
		super(parentDomain, model, strategy, visible, export, center, useOctree);
		this.radius = radius;
		// setBoundingRadius reads radius, so radius has to be assigned before this call.
		setBoundingRadius();
		if (isVisible()) {
			getManager().engine.addWrapper3DDomain(this);
		}
	}

	public void setBoundingRadius() {
		boundingRadius = radius;
	}

	public boolean isInside(NanoObj n) {
		// The whole object must fit: centre distance plus its own radius may not exceed radius;
		// with radius 10, an object of radius 2 at distance 7 gives 9 and is inside, at distance 9
		// gives 11 and is not.
		return getDistance(n.getCenter(), getAbsCenter()) + n.getRadius() <= radius;
	}

	public void handleBoundCollision(NanoObj n) {
		// Objects owned by this shell are pushed back in as inner objects; any other object is
		// handled as coming from outside.
		if (n.getDomain() == this) {
			getCollisionStrategy().relocateInnerObjs(n, this);
		} else {
			getCollisionStrategy().relocateOuterObjs(n, this);
		}
	}

	public void handleBoundCollision(NodeObj n) {
		handleBoundCollision((NanoObj) n);
	}

	public void handleBoundCollision(CarrierObj c) {
		handleBoundCollision((NanoObj) c);
	}

	public void trigger() {
	}

	public Map<Object, Object> export() {
		exportString = new HashMap<Object, Object>();
		exportString.put("ID", ID);
		return exportString;
	}

	public String getType() {
		return "Shell Spherical Domain";
	}

	public void initializeDirectionAxes() {
		setDirectionP(new SimpleVector(0f, 1f, 0f));
		setDirectionN(new SimpleVector(1f, 0f, 0f));
	}

	public void initializeWrapper3D(Manager m) {
		if (m.is3DEnable) {
			getManager().engine.addWrapper3DDomain(this);
		}
	}
}
