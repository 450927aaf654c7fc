/*
 * Keeps objects on the right side of a cube's faces, working in the cube's own frame of axes P, N
 * and O. The check methods measure how far an object overshoots a face, or how deep it sits inside
 * the cube, and queue a collision at a time in (0, 1] of a step. The relocate methods turn the
 * centre and velocity into cube coordinates, mirror or push out along axes, and place turns them
 * back into world coordinates.
 */
package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

import com.threed.jpct.SimpleVector;

/**
 * The bound of a cube, along its axes P, N and O. An object inside that crossed a face goes back
 * inside as if reflected by it; an object from outside that entered the cube is put back out
 * through the nearest face. The velocity component across the face is reversed.
 */
public class CubicStrategy extends AbstractCollisionDomainStrategy {

	CubicStrategy(int typeID) {
		super(typeID);
	}

	@Override
	public void checkInternalCollisionBound(NanoObj n) {
		AbstractDomain d = n.getDomain();
		// If the centre's distance plus the radius is below the half side, the sphere fits inside
		// the cube's inscribed sphere and cannot reach any face, so the per-axis check is skipped.
		if (n.getAbsDistancePlusRadius() < ((CubicDomain) d).getHalfSide()) {
			return;
		}
		// The largest overshoot across the three axes decides the collision; for example, with
		// half side 10, radius 1 and axis distances (4, 9.5, 2), the overshoot is 0.5.
		float over = 0;
		for (float distance : getDistanceOnAxis(d, n)) {
			over = Math.max(over, distance + n.getRadius() - ((CubicDomain) d).getHalfSide());
		}
		if (over > 0) {
			d.addToCollisionsListInternal(d, n, time(n, over));
		}
	}

	@Override
	public void checkExternalCollisionBound(AbstractDomain domainToCheck, NanoObj n) {
		float half = ((CubicDomain) domainToCheck).getHalfSide();
		// Taking the minimum means depth is positive only when the object overlaps the cube's
		// extent on all three axes.
		float depth = Float.MAX_VALUE;
		for (float distance : getDistanceOnAxis(domainToCheck, n)) {
			depth = Math.min(depth, half + n.getRadius() - distance);
		}
		if (depth > 0) {
			domainToCheck.addToCollisionsListExternal(domainToCheck, n, time(n, depth));
		}
	}

	private static float time(NanoObj n, float distance) {
		float v = n.getVelocityModule();
		// This is the fraction of a step needed to cover the distance, capped at 1: 3 units at
		// speed 6 gives 0.5. A resting object gets 1.
		return v == 0 ? 1 : Math.min(1, distance / v);
	}

	@Override
	public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {
		// The centre's limit is the half side less the radius; with half side 10 and radius 1, a
		// coordinate of 11 reflects to 7, and the velocity on that axis is turned inward.
		float half = ((CubicDomain) domain).getHalfSide() - toRelocate.getRadius();
		float[] p = coordinates(domain, toRelocate.getCenter());
		float[] v = coordinates(domain, null, toRelocate.getVelocityComponent());
		for (int i = 0; i < 3; i++) {
			if (p[i] > half) {
				p[i] = 2 * half - p[i];
				v[i] = -Math.abs(v[i]);
			} else if (p[i] < -half) {
				p[i] = -2 * half - p[i];
				v[i] = Math.abs(v[i]);
			}
		}
		place(toRelocate, domain, p, v);
	}

	@Override
	public void relocateOuterObjs(NanoObj toRelocate, AbstractDomain domain) {
		float out = ((CubicDomain) domain).getHalfSide() + toRelocate.getRadius();
		float[] p = coordinates(domain, toRelocate.getCenter());
		float[] v = coordinates(domain, null, toRelocate.getVelocityComponent());
		int face = 0;
		for (int i = 1; i < 3; i++) {
			// This keeps the axis with the largest absolute coordinate, the face the centre is
			// nearest: p = (2, -8, 5) picks axis 1 and moves it to -out.
			if (out - Math.abs(p[i]) < out - Math.abs(p[face])) {
				face = i;
			}
		}
		float sign = p[face] < 0 ? -1 : 1;
		p[face] = sign * out;
		// The velocity across that face is made to point away from the cube.
		v[face] = sign * Math.abs(v[face]);
		place(toRelocate, domain, p, v);
	}

	private SimpleVector[] axes(AbstractDomain d) {
		return new SimpleVector[] {d.getDirectionP().normalize(), d.getDirectionN().normalize(), d.getDirectionO()};
	}

	private float[] coordinates(AbstractDomain d, float[] point) {
		float[] c = d.getAbsCenter();
		return coordinates(d, c, point);
	}

	/**
	 * The vector from origin (none: a velocity) to point, along the cube's axes.
	 */
	private float[] coordinates(AbstractDomain d, float[] origin, float[] point) {
		// Without an origin the point is a velocity, so it is projected as given.
		SimpleVector r = origin == null ? new SimpleVector(point) : new SimpleVector(point[0] - origin[0], point[1] - origin[1], point[2] - origin[2]);
		SimpleVector[] axes = axes(d);
		return new float[] {r.calcDot(axes[0]), r.calcDot(axes[1]), r.calcDot(axes[2])};
	}

	private void place(NanoObj n, AbstractDomain d, float[] p, float[] v) {
		SimpleVector[] axes = axes(d);
		float[] c = d.getAbsCenter();
		float[] nc = new float[3];
		float[] nv = new float[3];
		// Each world component is the sum of the axis vectors weighted by the cube coordinates.
		for (int i = 0; i < 3; i++) {
			float[] a = {axes[i].x, axes[i].y, axes[i].z};
			for (int k = 0; k < 3; k++) {
				nc[k] += a[k] * p[i];
				nv[k] += a[k] * v[i];
			}
		}
		float[] angles = n.getVelocityAngles(nv[0], nv[1], nv[2]);
		n.setVelocityComponent((float) Math.sqrt(nv[0] * nv[0] + nv[1] * nv[1] + nv[2] * nv[2]), angles[0], angles[1]);
		n.setCenter(c[0] + nc[0], c[1] + nc[1], c[2] + nc[2]);
	}
}
