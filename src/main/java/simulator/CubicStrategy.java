package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

/**
 * The bound of a cube: an object that crossed a face goes back inside as if reflected by it,
 * and the velocity component across that face is reversed.
 */
public class CubicStrategy extends AbstractCollisionDomainStrategy {

	CubicStrategy(int typeID) {
		super(typeID);
	}

	@Override
	public void checkInternalCollisionBound(NanoObj n) {
		AbstractDomain d = n.getDomain();
		if (n.getAbsDistancePlusRadius() < d.getBoundingRadius() / Math.sqrt(3)) {
			return;
		}
		float over = overHalfSide(d, n);
		if (over > 0) {
			float v = n.getVelocityModule();
			d.addToCollisionsListInternal(d, n, v == 0 ? 1 : Math.min(1, over / v));
		}
	}

	/**
	 * How far the object went past the farthest face it crossed, 0 if it is inside.
	 */
	private float overHalfSide(AbstractDomain d, NanoObj n) {
		float half = ((CubicDomain) d).getHalfSide();
		float over = 0;
		for (float distance : getDistanceOnAxis(d, n)) {
			over = Math.max(over, Math.abs(distance) + n.getRadius() - half);
		}
		return over;
	}

	@Override
	public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {
		float half = ((CubicDomain) domain).getHalfSide() - toRelocate.getRadius();
		float[] c = toRelocate.getCenter();
		float[] dc = domain.getAbsCenter();
		float[] v = toRelocate.getVelocityComponent();
		for (int i = 0; i < 3; i++) {
			float p = c[i] - dc[i];
			if (p > half) {
				c[i] = dc[i] + 2 * half - p;
				v[i] = -Math.abs(v[i]);
			} else if (p < -half) {
				c[i] = dc[i] - 2 * half - p;
				v[i] = Math.abs(v[i]);
			}
		}
		float[] angles = toRelocate.getVelocityAngles(v[0], v[1], v[2]);
		toRelocate.setVelocityComponent(toRelocate.getVelocityModule(), angles[0], angles[1]);
		toRelocate.setCenter(c[0], c[1], c[2]);
	}
}
