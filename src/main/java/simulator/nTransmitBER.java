package simulator;

import MainLibrary.NodeObj;
import MainLibrary.NodeObjState;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the state of an object of NodeObj "in transmitting a BER value" i.e., it is executing transmitBER()
 * 
*/
public class nTransmitBER extends NodeObjState {

	/**
	 * Constructor Class
	 * @param _context - The context that will be owner by this state
	 */
	public nTransmitBER(NodeObj _context) {
		// The context must be a TCPLike_Node_RX_BER, because performSpecificAction casts it and
		// throws ClassCastException otherwise.
		super(_context);
		setExecutionTime(0);
	
	}

	/**
	 * Return a map of all the attributes of the class
	 */
	@Override
	public Map<Object, Object> export() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		// Exports only the state label, no attributes.
		map.put("State", "TransmitBER");
		return map;
		
	}

	/**
	 * Method that MUST be redefined to indicate the specific behavior in this state, it defines what the object context must execute
	 */
	public void performSpecificAction() {
		((TCPLike_Node_RX_BER)getContext()).transmitBER();
	}
	
}
