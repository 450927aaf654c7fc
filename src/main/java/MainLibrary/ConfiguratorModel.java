package MainLibrary;

/**
 * Limits of the octrees: the objects a leaf holds before it splits, and the side under which it
 * no longer splits.
 */
public class ConfiguratorModel {

	/**
	 * Read from the octree element; 0 when absent.
	 */
	public int nodeTreeLimit;
	public int nodeSideLimit;
}
