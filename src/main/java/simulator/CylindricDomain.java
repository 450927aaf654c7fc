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
 * A cylinder of the given height and radius, its axis along the direction P (y by default).
 */
public class CylindricDomain extends AbstractDomain {

	private float height;
	private float radius;

	public CylindricDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, boolean export, float height, float radius, float[] center, boolean useOctree) {
		super(parentDomain, model, strategy, visible, export, center, useOctree);
		this.height = height;
		this.radius = radius;
		setBoundingRadius();
		if (useOctree) {
			initializeOctree(getManager().configurator);
		}
		if (isVisible()) {
			getManager().engine.addWrapper3DDomain(this);
		}
	}

	public float getRadius() {
		return radius;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Half of the diagonal of the cylinder's axial section.
	 */
	public void setBoundingRadius() {
		boundingRadius = (float) Math.sqrt(height * height / 4 + radius * radius);
	}

	public boolean isInside(NanoObj n) {
		float[] d = getCollisionStrategy().getDistanceOnAxis(this, n);
		return d[0] + n.getRadius() <= height / 2 && Math.sqrt(d[1] * d[1] + d[2] * d[2]) + n.getRadius() <= radius;
	}

	/**
	 * The angle between v and the radial direction of the point at the distances dN and dO from
	 * the axis.
	 */
	double getAngleN(SimpleVector v, float dN, float dO) {
		SimpleVector n = new SimpleVector(getDirectionN());
		n.scalarMul(dN);
		SimpleVector o = new SimpleVector(getDirectionO());
		o.scalarMul(dO);
		n.add(o);
		return n.calcAngle(v);
	}

	public void handleBoundCollision(NanoObj n) {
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

	/**
	 * Every localExportTime steps: the domain and how many carriers it holds.
	 */
	public Map<Object, Object> export() {
		exportString = new HashMap<Object, Object>();
		long time = getManager().getCurrentTime();
		if (time % localExportTime == 0) {
			exportString.put("Type", getType());
			exportString.put("ID", ID);
			exportString.put("TimeStep", time);
			exportString.put("carrierList", "" + carrierList.size());
		}
		return exportString;
	}

	public String getType() {
		return "Cylindric Domain";
	}

	/**
	 * P, the axis, is y; N is x.
	 */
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
