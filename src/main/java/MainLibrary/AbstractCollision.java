package MainLibrary;

/**
 * A collision found in a step, with the time (in steps) since the contact.
 */
public abstract class AbstractCollision {

	/**
	 * Set from the dt given when the collision is recorded, as DomainCollision does.
	 */
	protected float time;

	public float getTime() {
		return time;
	}

	/**
	 * Applies the collision to the objects or the domain it names.
	 */
	public abstract void handleCollision();
}
