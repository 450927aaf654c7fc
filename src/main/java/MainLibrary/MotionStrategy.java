package MainLibrary;

/**
 * How an object moves in one step.
 */
public abstract class MotionStrategy {

	/**
	 * Moves n by one step; NoMotion leaves it in place.
	 */
	public abstract void move(NanoObj n);
}
