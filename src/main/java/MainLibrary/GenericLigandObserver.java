package MainLibrary;

/**
 * The ligand kind of receptors that no carrier binds to.
 */
public class GenericLigandObserver extends LigandObserver {

	private static GenericLigandObserver instance = null;

	private GenericLigandObserver() {
		ID = "Generic";
	}

	/**
	 * Synchronized so two threads cannot create two instances.
	 */
	public static synchronized GenericLigandObserver getInstance() {
		if (instance == null) {
			instance = new GenericLigandObserver();
		}
		return instance;
	}
}
