/*
 * Tracks a domain's living nodes and moving carriers, fed by its attach and detach calls, and
 * keeps one count of living objects for the whole program.
 */
package MainLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the living nodes and the moving carriers of a domain, and counts the living objects of
 * the whole simulation.
 */
public class LivingObjObserver {

	/**
	 * Static, so every manager shares it; the Manager constructor resets it.
	 */
	private static final AtomicInteger objCount = new AtomicInteger();

	public List<CarrierObj> activeCarrierList = Collections.synchronizedList(new IndexedList<CarrierObj>());

	private List<NodeObj> livingNodes = Collections.synchronizedList(new IndexedList<NodeObj>());
	private AbstractDomain domain;

	protected LivingObjObserver(AbstractDomain d) {
		domain = d;
		// Registering here is how show3D finds every domain's nodes.
		d.getManager().addLivingObjObserver(this);
	}

	protected AbstractDomain getDomain() {
		return domain;
	}

	public void addNode(NodeObj n) {
		livingNodes.add(n);
	}

	public void removeNode(NodeObj n) {
		livingNodes.remove(n);
	}

	public void removeCarrier(CarrierObj c) {
		activeCarrierList.remove(c);
	}

	public List<NodeObj> getLivingNodes() {
		synchronized (livingNodes) {
			return new ArrayList<NodeObj>(livingNodes);
		}
	}

	public static int getObjCount() {
		return objCount.get();
	}

	static void objCreated() {
		objCount.incrementAndGet();
	}

	static void objDestroyed() {
		objCount.decrementAndGet();
	}

	static void resetObjCount() {
		objCount.set(0);
	}
}
