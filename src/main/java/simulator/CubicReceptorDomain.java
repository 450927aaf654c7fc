package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.UniversalReceptor;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * An endothelial cell of the vessel wall: a cube whose receptors, spread over the part of the
 * vessel's wall in front of it, catch the carriers that hit it from the vessel.
 */
public class CubicReceptorDomain extends CubicDomain {

	int receptorQuantity;
	float rotationAngleP = 0;

	private int receptorType;
	private List<LigandObserver> observers;
	private List<CD40UniversalReceptor> receptorList = new ArrayList<CD40UniversalReceptor>();
	private EventHandlerForReceptors eventHandler = new EventHandlerForReceptors();
	private Random random = new Random();
	/**
	 * Shared by all instances, so IDs run 1, 2, 3 in order of construction.
	 */
	private static int count = 0;

	CubicReceptorDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy, boolean visible,
			boolean export, float halfSide, float[] center, int receptorType, int receptorQuantity, List<LigandObserver> observers, boolean useOctree) {
		super(parentDomain, model, strategy, visible, export, halfSide, center, useOctree);
		this.receptorType = receptorType;
		this.receptorQuantity = receptorQuantity;
		this.observers = observers;
		ID = "CubeReceptorVessel-" + (++count);
	}

	/**
	 * Spreads n receptors at random over the vessel's wall in front of this cube, the index-th of
	 * huvecNumber around the axis direction through layerCenter; the cube's direction P points
	 * from the axis to it.
	 */
	void createReceptorsForHUVEC(int n, int huvecNumber, int index, SimpleVector layerCenter, SimpleVector direction) {
		// The parent domain must be a CylindricDomain, or the cast throws.
		float wallRadius = ((CylindricDomain) parentDomain).getRadius();
		SimpleVector axis = direction.normalize();
		float[] center = getAbsCenter();
		// Key is the type followed by "-radius", e.g. "2-radius" for type 2.
		short radius = getManager().configWrapper.receptorStateConfig.get(receptorType + "-radius").shortValue();
		for (int i = 0; i < n; i++) {
			SimpleVector radial = new SimpleVector(getDirectionP());
			Matrix rotation = new Matrix();
			// Uniform angle in [-π / huvecNumber, π / huvecNumber), this cube's share of the
			// circumference: 8 cells give ±22.5°.
			rotation.rotateAxis(axis, (float) ((random.nextFloat() - 0.5) * 2 * Math.PI / huvecNumber));
			radial.rotate(rotation);
			radial.scalarMul(wallRadius);
			SimpleVector along = new SimpleVector(axis);
			// Along the axis, within ±halfSide of layerCenter, the cube's own length.
			along.scalarMul((random.nextFloat() - 0.5f) * 2 * getHalfSide());
			radial.add(along);
			radial.add(layerCenter);
			// Relative to the cube's centre as it is now; getAbsoluteCoords adds the current
			// centre back.
			float[] relative = {radial.x - center[0], radial.y - center[1], radial.z - center[2]};
			// IDs restart at 0 on every call.
			CD40UniversalReceptor r = new CD40UniversalReceptor(parentDomain, this, true, relative, 0, 0, radius, i, eventHandler);
			// Each receptor observes one ligand kind picked at random; the observer list must not
			// be empty.
			r.attachObs(observers.get(random.nextInt(observers.size())));
			receptorList.add(r);
		}
	}

	/**
	 * A carrier of the vessel that hit the cube is caught by the first free, compatible receptor
	 * it touches; otherwise it bounces off the cube.
	 */
	@Override
	public void handleBoundCollision(CarrierObj c) {
		// A carrier inside the cube is only reflected back inside.
		if (c.getDomain() == this) {
			getCollisionStrategy().relocateInnerObjs(c, this);
			return;
		}
		float[] p = c.getCenter();
		// List order decides: earlier receptors catch first.
		for (UniversalReceptor r : receptorList) {
			// Centres closer than the two radii together: the spheres overlap.
			if (r.isFree() && r.canDownload() && r.checkCarrierCompatibility(c) && getDistance(r.getAbsoluteCoords(), p) < r.radius + c.getRadius()) {
				r.configureForDownload(c);
				return;
			}
		}
		// No receptor took it.
		getCollisionStrategy().relocateOuterObjs(c, this);
	}

	/**
	 * The receptors download what they caught.
	 */
	@Override
	public void trigger() {
		eventHandler.trigger();
	}

	/**
	 * Every localExportTime steps: the cube, its position in the vessel and the carriers its
	 * receptors assimilated.
	 */
	@Override
	public Map<Object, Object> export() {
		// A fresh map each call, so on other steps the export is empty.
		exportString = new HashMap<Object, Object>();
		long time = getManager().getCurrentTime();
		// localExportTime must not be 0.
		if (time % localExportTime == 0) {
			float[] c = getAbsCenter();
			float[] vessel = parentDomain.getAbsCenter();
			int assimilations = 0;
			for (CD40UniversalReceptor r : receptorList) {
				assimilations += r.assimilatedInfo;
			}
			exportString.put("Type", "CubeReceptorVessel");
			exportString.put("ID", ID);
			// Position relative to the vessel's centre.
			exportString.put("X", c[0] - vessel[0]);
			exportString.put("Y", c[1] - vessel[1]);
			exportString.put("Z", c[2] - vessel[2]);
			exportString.put("TimeStep", time);
			exportString.put("Assimilations", assimilations);
		}
		return exportString;
	}

	@Override
	public String getType() {
		return "Cubic Receptor Domain";
	}
}
