package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

/**
 * The bound of a blood vessel: an object that crosses a base leaves the vessel (it ends and is
 * counted among its destroyed cells); one that crosses the wall bounces back inelastically, losing
 * part of its velocity across the wall (inelasticCoefficient) and along it
 * (inelasticCoefficientLongit).
 */
public class CylindricStrategyBloodVessel extends CylindricStrategy {

	float inelasticCoefficientLongit = 0.8f;
	long domainCollision = 0;

	public CylindricStrategyBloodVessel(int typeID) {
		super(typeID);
		inelasticCoefficient = 0.5f;
	}

	public boolean isAnInternalCollisionBound(NanoObj n) {
		return getOvershoot((CylindricDomain) n.getDomain(), n) > 0;
	}

	@Override
	public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {
		relocateInnerObjsForBloodVessels(toRelocate, domain);
	}

	public void relocateInnerObjsForBloodVessels(NanoObj toRelocate, AbstractDomain domain) {
		if (toRelocate.getDomain() != domain) {
			return;
		}
		CylindricDomain owner = (CylindricDomain) domain;
		domainCollision++;
		if (getDistanceOnAxis(owner, toRelocate)[0] + toRelocate.getRadius() >= owner.getHeight() / 2) {
			toRelocate.kill();
			if (owner instanceof CylindricBloodVesselDomain) {
				((CylindricBloodVesselDomain) owner).destroyedCell++;
			}
		} else {
			reflect(toRelocate, owner, inelasticCoefficient, inelasticCoefficientLongit);
		}
	}
}
