package MainLibrary;

/**
 * A receptor of a node, placed at the angles theta and fi on its surface.
 */
public abstract class Receptor extends UniversalReceptor {

	protected NodeObj node;
	protected float theta;
	protected float fi;

	protected Receptor(NodeObj node, boolean canDownload, float[] center, float theta, float fi, short radius, int type, EventHandlerForReceptors e) {
		// The node's inner domain must exist already; NodeObj creates it before its receptors.
		super(node.getDomain(), node.getInnerDomain(), canDownload, center, radius, type, e);
		this.node = node;
		this.theta = theta;
		this.fi = fi;
	}
}
