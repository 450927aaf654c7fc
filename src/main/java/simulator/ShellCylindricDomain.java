package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.MobilityModel;

/**
 * A cylindrical shell, whose ShellCylindricStrategy lets objects from outside in through its
 * wall or open base.
 */
public class ShellCylindricDomain extends CylindricDomain {

	public ShellCylindricDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, boolean export, float height, float radius, float[] center, boolean useOctree) {
		// All geometry and collision handling is inherited from CylindricDomain; only the name
		// returned by getType differs.
		super(parentDomain, model, strategy, visible, export, height, radius, center, useOctree);
	}

	@Override
	public String getType() {
		return "Shell Cylindric Domain";
	}
}
