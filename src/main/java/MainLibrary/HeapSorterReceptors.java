package MainLibrary;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Sorts receptors from the farthest reach from their body's centre (distance plus radius) to the
 * nearest, the order in which overlapping receptors are swept.
 */
public class HeapSorterReceptors {

	public HeapSorterReceptors() {
	}

	public void sort(ArrayList<UniversalReceptor> l) {
		// List.sort is stable, so equal reaches keep their order.
		l.sort(Comparator.comparingDouble(UniversalReceptor::getRelativeDistancePlusRadius).reversed());
	}
}
