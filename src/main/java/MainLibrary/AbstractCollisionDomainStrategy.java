package MainLibrary;

import com.threed.jpct.SimpleVector;

import java.util.List;

/**
 * The bounds of a domain: finds the objects that cross them and puts them back.
 */
public abstract class AbstractCollisionDomainStrategy {

	/**
	 * Set by AbstractDomain.setCollisionStrategy. A strategy shared by two domains points at the
	 * last one it was set on.
	 */
	protected AbstractDomain domain;
	protected int typeID;

	protected AbstractCollisionDomainStrategy(int typeID) {
		this.typeID = typeID;
	}

	/**
	 * Puts back inside the domain an object of the domain that crossed its bound.
	 */
	public abstract void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain);

	/**
	 * Puts back outside the domain an object from outside that crossed its bound.
	 */
	public void relocateOuterObjs(NanoObj toRelocate, AbstractDomain domain) {
	}

	/**
	 * Called by each checking thread on its own slice of the sorted list.
	 */
	public void checkInternalCollisionBound(List<NanoObj> objsToCheck) {
		for (NanoObj n : objsToCheck) {
			checkInternalCollisionBound(n);
		}
	}

	/**
	 * Adds a bound collision when the object, inside the domain, has crossed its bound.
	 */
	public void checkInternalCollisionBound(NanoObj objToCheck) {
	}

	/**
	 * Adds a bound collision when an object from outside has crossed the bound of domainToCheck.
	 */
	public void checkExternalCollisionBound(AbstractDomain domainToCheck, NanoObj objToCheck) {
	}

	/**
	 * The default for strategies with no outer bound is 0.
	 */
	public double getExternalCollisionTime(NanoObj collisionObj, AbstractDomain domain) {
		return 0;
	}

	/**
	 * The distances of the object's centre from the domain's centre along the domain's axes P, N
	 * and O (absolute values).
	 */
	public float[] getDistanceOnAxis(AbstractDomain d, NanoObj n) {
		float[] c = n.getCenter();
		float[] dc = d.getAbsCenter();
		// Example: centre (3,4,0), domain centre (0,0,0), default axes P=(0,1,0), N=(1,0,0) give
		// {4,3,0}.
		SimpleVector r = new SimpleVector(c[0] - dc[0], c[1] - dc[1], c[2] - dc[2]);
		float[] distances = new float[3];
		// P and N are normalized here because their setters take any vector. getDirectionO already
		// returns a unit vector.
		distances[0] = Math.abs(r.calcDot(d.getDirectionP().normalize()));
		distances[1] = Math.abs(r.calcDot(d.getDirectionN().normalize()));
		distances[2] = Math.abs(r.calcDot(d.getDirectionO()));
		return distances;
	}
}
