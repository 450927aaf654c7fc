package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.MobilityModel;

import java.util.Map;

/**
 * A blood vessel: a cylinder whose blood cells are counted by a LivingBloodObjObserver. Each step
 * its trigger runs the blood-flow model's cell emission for its kind: type 0, the long vessel
 * lined with endothelial cells; type 1, the stented vessel of the CTC scenario.
 */
public class CylindricBloodVesselDomain extends CylindricDomain {

	boolean hasToCreateTXNode = false;
	long destroyedCell = 0;

	private int type;
	private boolean initialized = false;

	CylindricBloodVesselDomain(AbstractDomain parentDomain, MobilityModel model, AbstractCollisionDomainStrategy strategy,
			boolean visible, boolean export, float height, float radius, float[] center, boolean useOctree, int type) {
		super(parentDomain, model, strategy, visible, export, height, radius, center, useOctree);
		this.type = type;
		// Counts blood cells; export casts it back to LivingBloodObjObserver.
		livingObjObserver = new LivingBloodObjObserver(this);
	}

	@Override
	public void trigger() {
		// The mobility model must be a BloodFlowModel, or the cast throws.
		BloodFlowModel model = (BloodFlowModel) getMobilityModel();
		if (type == 0) {
			model.emissionProcessInVesselDeterministic_LongVessel(this);
		} else if (type == 1) {
			// The first trigger fills the vessel; afterwards CTCs are made each step only if a
			// factory exists.
			if (!initialized) {
				model.emissionProcessInVesselDeterministicINITIALIZE_LongVessel_CTC(this);
			} else if (model.myFactory != null) {
				model.myFactory.generateCTC();
			}
		}
		// Set for every type, but only type 1 reads it; other types do nothing.
		initialized = true;
	}

	/**
	 * The cylinder's export, with the cells that left the vessel and the cells living in it.
	 */
	@Override
	public Map<Object, Object> export() {
		Map<Object, Object> m = super.export();
		// Empty when the cylinder does not export this step, so the counts are added only with it.
		if (!m.isEmpty()) {
			long[] cells = ((LivingBloodObjObserver) getLivingObjObserver()).getCellCount();
			m.put("destroyedCell", destroyedCell);
			// getCellCount order: 0 red cells, 1 white cells, 2 platelets.
			m.put("RBC", cells[0]);
			m.put("WBC", cells[1]);
			m.put("PLA", cells[2]);
		}
		return m;
	}

	@Override
	public String getType() {
		return "Cylindric Blood Vessel Domain";
	}
}
