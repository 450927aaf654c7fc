package MainLibrary;

/**
 * The object stays where it is.
 */
public class NoMotion extends MotionStrategy {

	/**
	 * There is one shared instance; relocateObjs treats objects using it as immovable.
	 */
	private static final NoMotion instance = new NoMotion();

	private NoMotion() {
	}

	public static NoMotion getInstance() {
		return instance;
	}

	public void move(NanoObj n) {
	}
}
