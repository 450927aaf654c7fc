package Octree;

import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;

/**
 * A cube of the octree, centred at (x, y, z): a leaf holds objects, a split cube holds eight
 * half-side cubes.
 */
public class OctreeNode {

	public float x;
	public float y;
	public float z;
	public float side;

	List<NanoObj> objects = new ArrayList<NanoObj>();
	OctreeNode[] children = null;

	OctreeNode(float x, float y, float z, float side) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.side = side;
	}

	/**
	 * The child cube holding the point.
	 */
	OctreeNode childFor(float[] c) {
		// Bit 1 is x, bit 2 is y, bit 4 is z, matching split(); a point on a centre plane goes to
		// the upper child. Example: above in x and z only gives 1 + 4 = 5.
		return children[(c[0] >= x ? 1 : 0) + (c[1] >= y ? 2 : 0) + (c[2] >= z ? 4 : 0)];
	}

	void split() {
		children = new OctreeNode[8];
		// Child centres sit a quarter side from this centre: side 8 gives children of side 4 at
		// offsets of ±2.
		float q = side / 4;
		for (int i = 0; i < 8; i++) {
			children[i] = new OctreeNode(x + ((i & 1) != 0 ? q : -q), y + ((i & 2) != 0 ? q : -q), z + ((i & 4) != 0 ? q : -q), side / 2);
		}
	}

	/**
	 * Whether the cube comes within distance of the point.
	 */
	boolean isNear(float[] c, float distance) {
		// Per-axis box test: distance 0 means the point lies in or on the cube.
		float h = side / 2 + distance;
		return Math.abs(c[0] - x) <= h && Math.abs(c[1] - y) <= h && Math.abs(c[2] - z) <= h;
	}
}
