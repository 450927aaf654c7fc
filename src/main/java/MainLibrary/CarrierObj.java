package MainLibrary;

import java.util.Collections;
import java.util.List;

/**
 * A molecule carrying information. A carrier made by a node waits in the node's inner domain
 * (undisposed) until the node releases it into the medium.
 */
public abstract class CarrierObj extends NanoObj {

	public int packetType = 0;

	private boolean disposed = false;

	/**
	 * A carrier made by the node source, waiting in the domain (the node's inner domain).
	 */
	protected CarrierObj(AbstractDomain domain, NodeObj source, float x, float y, float z, float mass, float radius, int ttl, float zoom3D, int numberType) {
		super(domain, x, y, z, mass, radius, ttl, zoom3D, numberType);
		// Kept out of carrierList, so it does not move until released; disposed stays false.
		domain.addUndisposedCarrier(this);
	}

	/**
	 * A carrier moving in the domain from its creation, if its place is free; otherwise it is
	 * not created and its time to live is 0.
	 */
	protected CarrierObj(AbstractDomain domain, float x, float y, float z, float mass, float radius, int ttl, float zoom3D, int numberType) {
		this(domain, x, y, z, mass, radius, ttl, zoom3D, numberType, false);
	}

	/**
	 * As above; with freePlace true the place is taken as free without looking.
	 */
	protected CarrierObj(AbstractDomain domain, float x, float y, float z, float mass, float radius, int ttl, float zoom3D, int numberType, boolean freePlace) {
		super(domain, x, y, z, mass, radius, ttl, zoom3D, numberType);
		// freePlace skips isFreeSpace, which scans child domains and nearby objects.
		if (freePlace || domain.isFreeSpace(this)) {
			domain.attachNanoObj(this);
			disposed = true;
		} else {
			// A time to live of 0 marks it as not created. It is attached nowhere, and
			// DomainCollision ignores it.
			setTimeToLive(0);
		}
	}

	public abstract LigandObserver getMyObserver();

	/**
	 * A carrier goes with its own ligand kind.
	 */
	@Override
	public List<LigandObserver> getObsList() {
		// An immutable one-element list: callers must not add to it.
		return Collections.singletonList(getMyObserver());
	}

	public abstract void specializedDetach();

	/**
	 * Takes the carrier out of its domain's lists, without ending it.
	 */
	public void removeFromActualDomain() {
		if (attached) {
			// Guarded by attached, so a second call does not detach it again. disposed is cleared
			// even then.
			domain.detachNanoObj(this);
			attached = false;
		}
		disposed = false;
	}

	public void disposeOnMedium() {
		disposed = true;
	}

	@Override
	void expire() {
		// Expiry only runs specializedDetach.
		specializedDetach();
	}
}
