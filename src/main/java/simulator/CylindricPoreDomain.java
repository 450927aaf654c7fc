package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.MobilityModel;

/**
 * A pore: a cylinder through which objects pass from one domain into secondDomain.
 */
public class CylindricPoreDomain extends CylindricDomain {

	AbstractDomain secondDomain;

	public CylindricPoreDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, boolean export, float height, float radius, float[] center, boolean useOctree, AbstractDomain secondDomain) {
		super(parentDomain, model, strategy, visible, export, height, radius, center, useOctree);
		this.secondDomain = secondDomain;
	}

	@Override
	public String getType() {
		return "Cylindric Pore Domain";
	}
}
