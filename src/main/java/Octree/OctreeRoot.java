package Octree;

import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The spatial index of a domain's objects: a cube split into eight whenever a leaf holds more
 * than nodeTreeLimit objects, down to cubes of side nodeSideLimit. It finds the objects near a
 * point without looking at all of them.
 */
public class OctreeRoot {

	private OctreeNode root;
	private int nodeTreeLimit;
	private int nodeSideLimit;
	private AbstractDomain domain;
	/**
	 * Keyed by reference, not by equals.
	 */
	private Map<NanoObj, OctreeNode> leaves = new IdentityHashMap<NanoObj, OctreeNode>();
	/**
	 * Only grows; neither remove nor cleanRootLeafs lowers it.
	 */
	private float maxRadius = 0;

	public OctreeRoot(float x, float y, float z, float side, int nodeTreeLimit, int nodeSideLimit) {
		root = new OctreeNode(x, y, z, side);
		this.nodeTreeLimit = nodeTreeLimit;
		this.nodeSideLimit = nodeSideLimit;
	}

	public void setDomain(AbstractDomain d) {
		domain = d;
	}

	/**
	 * Empties the tree.
	 */
	public synchronized void cleanRootLeafs() {
		// Same cube, no objects; maxRadius is kept.
		root = new OctreeNode(root.x, root.y, root.z, root.side);
		leaves.clear();
	}

	public synchronized void insert(NanoObj n) {
		maxRadius = Math.max(maxRadius, n.getRadius());
		float[] c = n.getCenter();
		OctreeNode node = root;
		while (node.children != null) {
			node = node.childFor(c);
		}
		node.objects.add(n);
		leaves.put(n, node);
		// Splits only if the children would be at least nodeSideLimit wide: side 10, limit 4
		// splits into 5; side 6 would give 3, so that leaf keeps growing. Only this leaf is split,
		// even if one child ends up over the limit.
		if (node.objects.size() > nodeTreeLimit && node.side / 2 >= nodeSideLimit) {
			node.split();
			for (NanoObj o : node.objects) {
				OctreeNode child = node.childFor(o.getCenter());
				child.objects.add(o);
				leaves.put(o, child);
			}
			node.objects.clear();
		}
	}

	public synchronized void remove(NanoObj n) {
		OctreeNode node = leaves.remove(n);
		if (node != null) {
			node.objects.remove(n);
		}
	}

	/**
	 * Moves an object to the leaf of its new position.
	 */
	public synchronized void update(NanoObj n) {
		OctreeNode node = leaves.get(n);
		// While the centre stays inside its leaf's cube, nothing is moved.
		if (node != null && !node.isNear(n.getCenter(), 0)) {
			remove(n);
			insert(n);
		}
	}

	/**
	 * The objects that may overlap a sphere of the given radius at the point.
	 */
	public synchronized List<NanoObj> getNear(float[] c, float radius) {
		List<NanoObj> list = new ArrayList<NanoObj>();
		// Widened by the largest radius seen, so objects centred outside but reaching in are
		// found; the list may hold objects that do not overlap.
		collect(root, c, radius + maxRadius, list);
		return list;
	}

	private void collect(OctreeNode node, float[] c, float distance, List<NanoObj> list) {
		if (!node.isNear(c, distance)) {
			return;
		}
		// After a split the node's own list is empty, so objects come from leaves only.
		list.addAll(node.objects);
		if (node.children != null) {
			for (OctreeNode child : node.children) {
				collect(child, c, distance, list);
			}
		}
	}
}
