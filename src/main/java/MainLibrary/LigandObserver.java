package MainLibrary;

/**
 * A kind of ligand: a receptor catches the carriers whose observer it has attached.
 */
public class LigandObserver {

	/**
	 * Names the kind; set by subclasses.
	 */
	protected String ID;

	protected LigandObserver() {
	}
}
