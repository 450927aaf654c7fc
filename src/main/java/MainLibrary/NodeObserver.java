package MainLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An observer of nodes rather than of ligands: it keeps the nodes it was given.
 */
public class NodeObserver extends LigandObserver {

	/**
	 * A synchronized list, so additions from different threads do not interleave.
	 */
	private List<NodeObj> nodes = Collections.synchronizedList(new ArrayList<NodeObj>());

	protected NodeObserver() {
	}

	public void obsLigand(NodeObj n) {
		nodes.add(n);
	}
}
