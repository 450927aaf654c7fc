package MainLibrary;

import java.util.Map;

/**
 * The node's idle state: once its execution time has passed, the node runs idle() at every step.
 */
public class nIdle extends NodeObjState {

	public nIdle(NodeObj context) {
		super(context);
	}

	public void performSpecificAction() {
		// Before the node is due, a step does nothing here.
		if (isDue()) {
			getContext().idle();
		}
	}

	public Map<Object, Object> export() {
		return export("Idle");
	}
}
