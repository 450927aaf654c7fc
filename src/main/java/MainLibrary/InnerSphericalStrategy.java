package MainLibrary;

/**
 * The bound of a sphere seen from inside: an object that crossed it goes back along its path to
 * the bound, reverses its velocity and goes on for the same time.
 */
public class InnerSphericalStrategy extends AbstractCollisionDomainStrategy {

	public InnerSphericalStrategy(int typeID) {
		super(typeID);
	}

	@Override
	public void checkInternalCollisionBound(NanoObj n) {
		// How far the object's outer edge is past the bound.
		float over = n.getAbsDistancePlusRadius() - n.getDomain().getBoundingRadius();
		if (over >= 0) {
			float v = n.getVelocityModule();
			// Time since contact, capped at 1 step; an object at rest gives 1. Example: over 2 at
			// speed 4 gives 0.5.
			n.getDomain().addToCollisionsListInternal(n.getDomain(), n, v == 0 ? 1 : Math.min(1, over / v));
		}
	}

	@Override
	public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {
		float over = domain.getDistance(toRelocate.getCenter(), domain.getAbsCenter()) + toRelocate.getRadius() - domain.getBoundingRadius();
		float module = toRelocate.getVelocityModule();
		// Nothing is done inside the bound or at rest.
		if (over > 0 && module != 0) {
			float dt = Math.min(1, over / module);
			float[] c = toRelocate.getCenter();
			float[] v = toRelocate.getVelocityComponent();
			for (int i = 0; i < 3; i++) {
				// Steps back dt to the bound and dt more for the reversed path. Example: v=(4,0,0)
				// with dt 0.5 moves x back 4.
				c[i] -= 2 * v[i] * dt;
			}
			// Same speed along -v: the velocity is reversed.
			float[] angles = toRelocate.getVelocityAngles(-v[0], -v[1], -v[2]);
			toRelocate.setVelocityComponent(module, angles[0], angles[1]);
			toRelocate.setCenter(c[0], c[1], c[2]);
		}
	}
}
