package MainLibrary;

import java.util.List;

/**
 * How a model spreads the moves and the collision checks of a domain over threads.
 */
public abstract class AbstractThreadingStrategy {

	protected MobilityModel m;

	protected AbstractThreadingStrategy(MobilityModel m) {
		this.m = m;
	}

	/**
	 * Moves each object of the list one step.
	 */
	public abstract void move(List<NanoObj> nanoList);

	public abstract void checkCollision(List<NanoObj> objsToCheck);
}
