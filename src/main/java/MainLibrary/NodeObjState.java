package MainLibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * A state of a node. Each step the state waits out its execution time, then makes the node act.
 */
public abstract class NodeObjState {

	private NodeObj context;
	private int executionTime = 0;

	protected NodeObjState(NodeObj context) {
		this.context = context;
	}

	public abstract void performSpecificAction();

	public abstract Map<Object, Object> export();

	protected NodeObj getContext() {
		return context;
	}

	protected int getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(int t) {
		executionTime = t;
	}

	/**
	 * True once the execution time has run out; until then each call counts one step off it.
	 */
	boolean isDue() {
		// Zero or less counts as due: from 3, three calls return false and the fourth returns
		// true.
		if (executionTime <= 0) {
			return true;
		}
		executionTime--;
		return false;
	}

	Map<Object, Object> export(String state) {
		Map<Object, Object> m = new HashMap<Object, Object>();
		m.put("State", state);
		return m;
	}
}
