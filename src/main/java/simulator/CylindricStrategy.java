package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.LinearMotion;
import MainLibrary.NanoObj;

import com.threed.jpct.SimpleVector;

/**
 * The bound of a cylinder. An object inside that crossed a base or the lateral wall is put back
 * inside as if reflected by it; the velocity component across the bound is reversed and scaled by
 * inelasticCoefficient (1: elastic). An object from outside that entered it is put back out
 * through the nearest surface.
 */
public class CylindricStrategy extends AbstractCollisionDomainStrategy {

	float inelasticCoefficient = 1;

	CylindricStrategy(int typeID) {
		super(typeID);
	}

	/**
	 * How far the object went past the base or the wall it crossed, 0 if it is inside.
	 */
	float getOvershoot(CylindricDomain d, NanoObj n) {
		float[] distances = getDistanceOnAxis(d, n);
		float overP = distances[0] + n.getRadius() - d.getHeight() / 2;
		float overN = (float) Math.sqrt(distances[1] * distances[1] + distances[2] * distances[2]) + n.getRadius() - d.getRadius();
		return Math.max(0, Math.max(overP, overN));
	}

	@Override
	public void checkInternalCollisionBound(NanoObj n) {
		CylindricDomain d = (CylindricDomain) n.getDomain();
		float over = getOvershoot(d, n);
		if (over > 0) {
			float v = n.getVelocityModule();
			d.addToCollisionsListInternal(d, n, v == 0 ? 1 : Math.min(1, over / v));
		}
	}

	/**
	 * An object from outside overlaps the cylinder: a bound collision of the cylinder.
	 */
	@Override
	public void checkExternalCollisionBound(AbstractDomain domainToCheck, NanoObj n) {
		CylindricDomain d = (CylindricDomain) domainToCheck;
		float[] distances = getDistanceOnAxis(d, n);
		float depthP = d.getHeight() / 2 + n.getRadius() - distances[0];
		float depthN = d.getRadius() + n.getRadius() - (float) Math.sqrt(distances[1] * distances[1] + distances[2] * distances[2]);
		if (depthP > 0 && depthN > 0) {
			float v = n.getVelocityModule();
			d.addToCollisionsListExternal(d, n, v == 0 ? 1 : Math.min(1, Math.min(depthP, depthN) / v));
		}
	}

	/**
	 * Puts the object just outside the nearest surface (a base or the wall), its velocity across
	 * that surface turned outwards.
	 */
	@Override
	public void relocateOuterObjs(NanoObj toRelocate, AbstractDomain domain) {
		CylindricDomain d = (CylindricDomain) domain;
		float[] p = getSignedDistanceOnAxis(d, toRelocate);
		float q = (float) Math.sqrt(p[1] * p[1] + p[2] * p[2]);
		float outP = d.getHeight() / 2 + toRelocate.getRadius();
		float outQ = d.getRadius() + toRelocate.getRadius();
		SimpleVector axis = d.getDirectionP().normalize();
		SimpleVector radial = new SimpleVector(d.getDirectionN().normalize());
		radial.scalarMul(p[1]);
		SimpleVector o = new SimpleVector(d.getDirectionO());
		o.scalarMul(p[2]);
		radial.add(o);
		radial = radial.normalize();
		SimpleVector normal = outP - Math.abs(p[0]) < outQ - q ? new SimpleVector(axis.x * Math.signum(p[0]), axis.y * Math.signum(p[0]), axis.z * Math.signum(p[0])) : radial;
		float depth = Math.min(outP - Math.abs(p[0]), outQ - q);
		float[] c = toRelocate.getCenter();
		SimpleVector v = new SimpleVector(toRelocate.getVelocityComponent());
		float vn = v.calcDot(normal);
		if (vn < 0) {
			SimpleVector back = new SimpleVector(normal);
			back.scalarMul(-2 * vn);
			v.add(back);
		}
		float[] angles = toRelocate.getVelocityAngles(v.x, v.y, v.z);
		toRelocate.setVelocityComponent(v.length(), angles[0], angles[1]);
		toRelocate.setCenter(c[0] + normal.x * depth, c[1] + normal.y * depth, c[2] + normal.z * depth);
	}

	@Override
	public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {
		reflect(toRelocate, (CylindricDomain) domain, inelasticCoefficient, 1);
	}

	/**
	 * Mirrors the object inside the cylinder; the velocity component across the crossed bound is
	 * reversed and scaled by normal, the other components by longit.
	 */
	void reflect(NanoObj n, CylindricDomain d, float normal, float longit) {
		SimpleVector axis = d.getDirectionP().normalize();
		float[] c = n.getCenter();
		float[] dc = d.getAbsCenter();
		SimpleVector r = new SimpleVector(c[0] - dc[0], c[1] - dc[1], c[2] - dc[2]);
		SimpleVector v = new SimpleVector(n.getVelocityComponent());
		float p = r.calcDot(axis);
		SimpleVector radial = new SimpleVector(axis);
		radial.scalarMul(-p);
		radial.add(r);
		float q = radial.length();
		SimpleVector radialVersor = radial.normalize();
		float vp = v.calcDot(axis);
		float vq = v.calcDot(radialVersor);
		SimpleVector vt = new SimpleVector(radialVersor);
		vt.scalarMul(-vq);
		SimpleVector along = new SimpleVector(axis);
		along.scalarMul(-vp);
		vt.add(along);
		vt.add(v);
		float halfP = d.getHeight() / 2 - n.getRadius();
		float maxQ = d.getRadius() - n.getRadius();
		boolean baseHit = Math.abs(p) > halfP;
		boolean wallHit = q > maxQ;
		if (!baseHit && !wallHit) {
			return;
		}
		if (baseHit) {
			p = Math.signum(p) * (2 * halfP - Math.abs(p));
			vp = -Math.signum(p) * Math.abs(vp) * normal;
		} else {
			vp *= longit;
		}
		if (wallHit) {
			q = Math.max(0, 2 * maxQ - q);
			vq = -Math.abs(vq) * normal;
		} else {
			vq *= longit;
		}
		vt.scalarMul(longit);
		float[] nv = new float[3];
		float[] nc = new float[3];
		float[] ax = {axis.x, axis.y, axis.z};
		float[] rv = {radialVersor.x, radialVersor.y, radialVersor.z};
		float[] tv = {vt.x, vt.y, vt.z};
		for (int i = 0; i < 3; i++) {
			nc[i] = dc[i] + ax[i] * p + rv[i] * q;
			nv[i] = ax[i] * vp + rv[i] * vq + tv[i];
		}
		float[] angles = n.getVelocityAngles(nv[0], nv[1], nv[2]);
		n.setVelocityComponent((float) Math.sqrt(nv[0] * nv[0] + nv[1] * nv[1] + nv[2] * nv[2]), angles[0], angles[1]);
		n.setCenter(nc[0], nc[1], nc[2]);
	}

	double getAngle(SimpleVector a, SimpleVector b) {
		return a.calcAngle(b);
	}

	/**
	 * The position of the object relative to the domain's centre along its axes P, N and O,
	 * with signs.
	 */
	float[] getSignedDistanceOnAxis(AbstractDomain d, NanoObj n) {
		float[] c = n.getCenter();
		float[] dc = d.getAbsCenter();
		SimpleVector r = new SimpleVector(c[0] - dc[0], c[1] - dc[1], c[2] - dc[2]);
		return new float[] {r.calcDot(d.getDirectionP().normalize()), r.calcDot(d.getDirectionN().normalize()), r.calcDot(d.getDirectionO())};
	}

	/**
	 * Where the object will be after one more step at its velocity.
	 */
	float[] checkNextStepCollision(NanoObj n) {
		float[] c = n.getCenter();
		float[] v = n.getVelocityComponent();
		return new float[] {c[0] + v[0], c[1] + v[1], c[2] + v[2]};
	}

	/**
	 * Moves the object into the domain d, going straight and unchecked by d's bound until it
	 * leaves d's exception list.
	 */
	void switchDomain(NanoObj n, AbstractDomain d) {
		n.switchDomain(d);
		d.activatePropagationObj(n);
		d.addToExceptionList(n);
		n.setMotionStrategy(LinearMotion.getInstance());
	}
}
