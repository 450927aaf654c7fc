package MainLibrary;

import java.util.Map;

/**
 * The node's transmit state: once its execution time has passed, the node runs transmit() at every step.
 */
public class nTransmit extends NodeObjState {

	public nTransmit(NodeObj context) {
		super(context);
	}

	public void performSpecificAction() {
		// Before the node is due, a step does nothing in this state.
		if (isDue()) {
			getContext().transmit();
		}
	}

	public Map<Object, Object> export() {
		return export("Transmit");
	}
}
