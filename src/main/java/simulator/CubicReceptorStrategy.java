package simulator;

/**
 * The bound of an endothelial receptor cube of the vessel wall.
 */
public class CubicReceptorStrategy extends CubicStrategy {

	/**
	 * Same bounds as any cube.
	 */
	CubicReceptorStrategy(int typeID) {
		super(typeID);
	}
}
