/*
 * Queues a bound crossing until the handling phase, when the domain relocates the object. Objects
 * that died or were detached since they were queued are skipped.
 */
package MainLibrary;

/**
 * An object met the bound of a domain: the domain handles it.
 */
class DomainCollision extends AbstractCollision {

	private AbstractDomain domain;
	private NanoObj obj;

	DomainCollision(AbstractDomain domain, NanoObj obj, float dt) {
		this.domain = domain;
		this.obj = obj;
		this.time = dt;
	}

	public void handleCollision() {
		if (obj.getTimeToLive() <= 0 || !obj.attached) {
			return;
		}
		if (obj instanceof CarrierObj) {
			domain.handleBoundCollision((CarrierObj) obj);
		} else if (obj instanceof NodeObj) {
			((NodeObj) obj).estabilishContact(domain);
			domain.handleBoundCollision((NodeObj) obj);
		} else {
			domain.handleBoundCollision(obj);
		}
	}
}
