package MainLibrary;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Checks the objects [start, stop) of a list sorted by HeapSorter: each against the following
 * ones that can reach it, then all of them against the bound of the active domain. Counts the latch down once
 * done.
 */
public class CheckNanoObjCollisionThreadLatch implements Runnable {

	private int start;
	private int stop;
	private List<NanoObj> objsToCheck;
	private MobilityModel model;
	private AbstractDomain activeDomain;
	private CountDownLatch latch;

	public CheckNanoObjCollisionThreadLatch(int start, int stop, List<NanoObj> objsToCheck, MobilityModel m, AbstractDomain activeDomain, CountDownLatch latch) {
		this.start = start;
		this.stop = stop;
		this.objsToCheck = objsToCheck;
		this.model = m;
		this.activeDomain = activeDomain;
		this.latch = latch;
	}

	public void run() {
		try {
			AbstractCollisionDomainStrategy strategy = activeDomain.getCollisionStrategy();
			for (int i = start; i < stop; i++) {
				NanoObj n = objsToCheck.get(i);
				float reach = n.getAbsDistanceMinusRadius();
				// The list is sorted by decreasing distance plus radius. Once an object's outer
				// reach falls below n's inner reach, no later one can touch n. Example: n at 10
				// with radius 1 has reach 9; an object at 7 with radius 1 reaches 8, so the loop
				// stops there. j runs past stop, so pairs across slices are checked by the earlier
				// slice.
				for (int j = i + 1; j < objsToCheck.size() && objsToCheck.get(j).getAbsDistancePlusRadius() >= reach; j++) {
					model.detectCollision(n, objsToCheck.get(j));
				}
			}
			if (strategy != null) {
				strategy.checkInternalCollisionBound(objsToCheck.subList(start, stop));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the waiting thread is released even on error.
			latch.countDown();
		}
	}
}
