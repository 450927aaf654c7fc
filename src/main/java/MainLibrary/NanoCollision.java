package MainLibrary;

/**
 * Two objects collided: a carrier that hit a node is offered to the node; other pairs make
 * contact and bounce, unless one of them is a node its domain lets the others pass through.
 */
public class NanoCollision extends AbstractCollision {

	private NanoObj p1;
	private NanoObj p2;

	public NanoCollision(NanoObj p1, NanoObj p2, float dt) {
		this.p1 = p1;
		this.p2 = p2;
		// The time since contact, used to handle earlier contacts first.
		this.time = dt;
	}

	public void handleCollision() {
		// an object ended or caught by a receptor since the check is left alone
		if (p1.getTimeToLive() <= 0 || p2.getTimeToLive() <= 0 || !p1.attached || !p2.attached) {
			return;
		}
		if (p1 instanceof NodeObj && p2 instanceof CarrierObj) {
			((NodeObj) p1).checkIncomingCarrier((CarrierObj) p2);
		} else if (p2 instanceof NodeObj && p1 instanceof CarrierObj) {
			((NodeObj) p2).checkIncomingCarrier((CarrierObj) p1);
		} else {
			// Both objects are told of the contact before any bounce.
			p1.estabilishContact(p2);
			p2.estabilishContact(p1);
			// The bounce is skipped if either object is in its domain's bypass list.
			if (!p1.getDomain().byPassCollisionNodeObjList.contains(p1) && !p2.getDomain().byPassCollisionNodeObjList.contains(p2)) {
				p1.getDomain().getMobilityModel().relocateObjs(p1, p2);
			}
		}
	}
}
