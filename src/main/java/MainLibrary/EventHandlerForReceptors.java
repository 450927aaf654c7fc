package MainLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the busy receptors of a node and lets them work one step at a time.
 */
public class EventHandlerForReceptors {

	private List<UniversalReceptor> busyReceptors = new ArrayList<UniversalReceptor>();

	public EventHandlerForReceptors() {
	}

	synchronized void addReceptor(UniversalReceptor r) {
		// A receptor is held at most once.
		if (!busyReceptors.contains(r)) {
			busyReceptors.add(r);
		}
	}

	synchronized void removeReceptor(UniversalReceptor r) {
		busyReceptors.remove(r);
	}

	/**
	 * One step of every busy receptor; the ones done are let go.
	 */
	public void trigger() {
		List<UniversalReceptor> list;
		synchronized (this) {
			// Copied under the lock, so receptors may be added or removed while the others run
			// outside it.
			list = new ArrayList<UniversalReceptor>(busyReceptors);
		}
		for (UniversalReceptor r : list) {
			r.trigger();
			// A receptor is let go after the step in which it became free.
			if (r.isFree()) {
				removeReceptor(r);
			}
		}
	}
}
