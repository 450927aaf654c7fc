/*
 * Moves an object one step by adding its velocity components to its centre; a single shared
 * instance serves every object.
 */
package MainLibrary;

/**
 * The object goes on along its velocity.
 */
public class LinearMotion extends MotionStrategy {

	private static final LinearMotion instance = new LinearMotion();

	private LinearMotion() {
	}

	public static LinearMotion getInstance() {
		return instance;
	}

	public void move(NanoObj n) {
		float[] c = n.getCenter();
		float[] v = n.getVelocityComponent();
		n.setCenter(c[0] + v[0], c[1] + v[1], c[2] + v[2]);
	}
}
