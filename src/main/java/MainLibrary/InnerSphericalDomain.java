package MainLibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * The inside of a node: a sphere of the node's radius that follows the node, where the node's
 * carriers wait until they are released. It is not one of its parent's child domains.
 */
public class InnerSphericalDomain extends AbstractDomain {

	private NodeObj node;

	InnerSphericalDomain(NodeObj node) {
		// The package constructor keeps it out of the parent's child domains and the export list.
		super(node.getManager(), node.getDomain(), node.getDomain().getMobilityModel(), new InnerSphericalStrategy(0), false, new float[3]);
		this.node = node;
		// Called after node is set, since the super constructor runs first.
		setBoundingRadius();
	}

	@Override
	public float[] getAbsCenter() {
		// node is null while the super constructor runs. After that the centre follows the node.
		return node == null ? super.getAbsCenter() : node.getCenter();
	}

	public void setBoundingRadius() {
		boundingRadius = node.getRadius();
	}

	public boolean isInside(NanoObj n) {
		// Wholly inside: with node radius 5, a radius-1 carrier at 4 is inside, but not at 4.5.
		return getDistance(n.getCenter(), getAbsCenter()) + n.getRadius() <= node.getRadius();
	}

	public void handleBoundCollision(NanoObj n) {
		// Relocated according to the side the object started on.
		if (n.getDomain() == this) {
			getCollisionStrategy().relocateInnerObjs(n, this);
		} else {
			getCollisionStrategy().relocateOuterObjs(n, this);
		}
	}

	public void handleBoundCollision(NodeObj n) {
		handleBoundCollision((NanoObj) n);
	}

	public void handleBoundCollision(CarrierObj c) {
		handleBoundCollision((NanoObj) c);
	}

	public void trigger() {
	}

	public Map<Object, Object> export() {
		return new HashMap<Object, Object>();
	}

	public String getType() {
		return "Inner Spherical Domain";
	}

	public void initializeDirectionAxes() {
	}

	public void initializeWrapper3D(Manager m) {
	}
}
