package MainLibrary;

import java.util.Map;

/**
 * The node's encode state: once its execution time has passed, the node runs encode() at every step.
 */
public class nEncode extends NodeObjState {

	public nEncode(NodeObj context) {
		super(context);
	}

	public void performSpecificAction() {
		// Before the node is due, a step does nothing here.
		if (isDue()) {
			getContext().encode();
		}
	}

	public Map<Object, Object> export() {
		return export("Encode");
	}
}
