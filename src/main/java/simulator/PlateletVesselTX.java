package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;

import java.util.List;

/**
 * The fixed transmitter platelet of the vessel: it stays where it was placed (no motion, and
 * nothing moves it), and releases its burst of CD40L like the other vessel platelets.
 */
public class PlateletVesselTX extends PlateletVessel {

	public PlateletVesselTX(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
		super(domain, x, y, z, nodeNumberType, observer);
	}

	@Override
	public void setMotionStrategy() {
		// Shared NoMotion instance, so the platelet takes no step of its own either.
		motionStrategy = NoMotion.getInstance();
	}

	/**
	 * Deliberately empty: every new position is ignored, so nothing can move this platelet once it
	 * exists.
	 */
	@Override
	public void setCenter(float x, float y, float z) {
	}

	@Override
	public String assignName() {
		return "PlateletTX";
	}
}
