package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A red blood cell carried by the blood stream. It has no receptors and emits nothing; it only
 * takes space and collides.
 */
public class RedBloodCell extends NodeObj {

	public RedBloodCell(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
		super(domain, x, y, z, nodeNumberType, observer);
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
	}

	/**
	 * The behaviour hooks are all empty: the cell only moves and collides.
	 */
	public void idle() {
	}

	public void encode() {
	}

	public void decode() {
	}

	public void transmit() {
	}

	public void searchNeighbor() {
	}

	public void processInfo() {
	}

	public void receptorSetup(Receptor r) {
	}

	/**
	 * Adds no receptor for any n, so the cell's receptor list is never filled here.
	 */
	public void createReceptor(int n) {
	}

	public void createSingleReceptor(float[] center, float radius, short receptorRadius, int receptorType) {
	}

	/**
	 * When exportThis is set, the cell's track: its position relative to the domain centre.
	 */
	public Map<Object, Object> specializedExport() {
		// Always a map, never null; it stays empty when exportThis is false.
		Map<Object, Object> m = new HashMap<Object, Object>();
		if (exportThis) {
			float[] center = getCenter();
			float[] domainCenter = getDomain().getAbsCenter();
			m.put("Typev", "RBC");
			m.put("IDv", "RBC-" + ID);
			m.put("Xv", center[0] - domainCenter[0]);
			m.put("Yv", center[1] - domainCenter[1]);
			m.put("Zv", center[2] - domainCenter[2]);
			m.put("TimeStepv", "" + getManager().getCurrentTime());
			m.put("Actionv", "Track");
		}
		return m;
	}

	@Override
	public void setMotionStrategy() {
		// Shared BrownianMotionBloodStream instance, the same for every red blood cell.
		motionStrategy = BrownianMotionBloodStream.getInstance();
	}

	public String assignName() {
		return "RBC";
	}
}
