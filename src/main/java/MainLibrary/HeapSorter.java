package MainLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Sorts objects from the farthest reach from their domain's centre (distance plus radius) to the
 * nearest, the order in which the collision checks sweep them.
 */
public class HeapSorter {

	public HeapSorter() {
	}

	public void sort(List<NanoObj> l) {
		// The capacity is at least 1, since PriorityQueue refuses less. b is compared with a, so
		// the largest reach comes first: reaches 5, 9, 7 come out as 9, 7, 5.
		PriorityQueue<Object[]> heap = new PriorityQueue<Object[]>(Math.max(1, l.size()), (a, b) -> Float.compare((Float) b[0], (Float) a[0]));
		for (NanoObj n : l) {
			heap.add(new Object[] {n.getAbsDistancePlusRadius(), n});
		}
		List<NanoObj> sorted = new ArrayList<NanoObj>(l.size());
		while (!heap.isEmpty()) {
			sorted.add((NanoObj) heap.poll()[1]);
		}
		// Written back in place, so the caller's list must support set.
		for (int i = 0; i < sorted.size(); i++) {
			l.set(i, sorted.get(i));
		}
	}
}
