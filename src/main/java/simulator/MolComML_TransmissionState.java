package simulator;

import MainLibrary.NodeObj;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The MolComML "transmission" state: once the time of its action has passed, the node transmits
 * at every step; when the node has sent its whole message (changeNow) and the document allows a
 * state change, the node goes to the document's next state.
 */
public class MolComML_TransmissionState extends MolComML_AbstractState {

	MolComML_TransmissionState(NodeObj n, MolComNode state) {
		super(n, state);
		System.out.println("[Initializing TRANSMISSION STATE...]");
		nextState = state.searchAttributeByName("nextState").getValue();
		if (n instanceof MolcomML_TX_Punctiform) {
			dt = ((MolcomML_TX_Punctiform) n).dt;
			dt_scaleUnitValue = ((MolcomML_TX_Punctiform) n).dt_scaleUnitValue;
		} else {
			dt = ((MolComML_Node) n).dt;
			dt_scaleUnitValue = ((MolComML_Node) n).dt_scaleUnitValue;
		}
		for (MolComNode action : state.getNodeListByName("action")) {
			if (action.searchAttributeByName("stateChange").getValue().equals("yes")) {
				stateChange = true;
			}
			ConfiguratorTree.getConfigurator();
			MolComNode unit = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfUnit").searchChildNodeByValue("id", action.searchAttributeByName("refUnit").getValue());
			float scale = Float.parseFloat(unit.searchAttributeByName("scale").getValue());
			float time = Float.parseFloat(action.searchAttributeByName("time").getValue());
			setExecutionTime((int) ((time * Math.pow(10, scale)) / (dt * Math.pow(10, dt_scaleUnitValue))));
		}
	}

	@Override
	public Map<Object, Object> export() {
		Map<Object, Object> m = new HashMap<Object, Object>();
		m.put("State", "MolComML_Transmission");
		return m;
	}

	public void performSpecificAction() {
		if (getExecutionTime() > 0) {
			setExecutionTime(getExecutionTime() - 1);
			return;
		}
		getContext().transmit();
		if (stateChange && changeNow) {
			ConfiguratorTree.getConfigurator();
			MolComNode state = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfState").searchChildNodeByValue("id", nextState);
			if (state.searchAttributeByName("name").getValue().equals("idle")) {
				getContext().setState(new MolComML_IdleState(getContext(), state));
			} else {
				getContext().setState(new MolComML_TransmissionState(getContext(), state));
			}
		}
	}
}
