/*
 * Builds an idle state for a MolComML node from a configuration node, reading its next-state id
 * and its actions. Each action's time is converted to simulation steps using the unit scale from
 * the configurator's listOfUnit and the node's time step. performSpecificAction counts this down
 * one step per call. When the count reaches zero the node's idle runs, and if both transition
 * flags are set the state is replaced by the one named by nextState in listOfState.
 */
package simulator;

import MainLibrary.NodeObj;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MolComML_IdleState extends MolComML_AbstractState{

	public String nextState = "";
	public boolean stateChange = false;
	public boolean changeNow = false;
	public float dt;
	public float dt_scaleUnitValue;

	public MolComML_IdleState(NodeObj n, MolComNode state) {
		super(n, state);
		System.out.println("[Initializing IDLE STATE...]");
		
		nextState = state.searchAttributeByName("nextState").getValue();
		
		ArrayList<MolComNode> actions = state.getNodeListByName("action");
	
		// Settage del timescale
		if (n instanceof MolcomML_TX_Punctiform) {
			this.dt = ((MolcomML_TX_Punctiform) n).dt;
			this.dt_scaleUnitValue = ((MolcomML_TX_Punctiform) n).dt_scaleUnitValue;
		} else {
			this.dt = ((MolComML_Node) n).dt;
			this.dt_scaleUnitValue = ((MolComML_Node) n).dt_scaleUnitValue;
		}
		
		// Each action overwrites the execution time, so the last action's duration is the one
		// used, and any action with stateChange "yes" enables a transition.
		for (MolComNode aa : actions){
			
	
			aa.searchAttributeByName("name").getValue();
			
			String actionTime = aa.searchAttributeByName("time").getValue();
			aa.searchAttributeByName("unit").getValue();
			String actionRefUnit = aa.searchAttributeByName("refUnit").getValue();
			String stateChange = aa.searchAttributeByName("stateChange").getValue();
			
			if (stateChange.equals("yes"))
				this.stateChange = true;
			
			
			ConfiguratorTree.getConfigurator();
			MolComNode stateUnit = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfUnit").searchChildNodeByValue("id", actionRefUnit);
			float scale = Float.parseFloat(stateUnit.searchAttributeByName("scale").getValue());

			// action time converted into simulation steps
			float transmissionStateDuration = (float) ((Float.parseFloat(actionTime) * Math.pow(10, scale)) / (dt * Math.pow(10, dt_scaleUnitValue)));

			// For example, a time of 5 with scale -3, dt 1 and dt scale -3 gives 5e-3 / 1e-3 = 5
			// steps, and the int cast drops any fraction.
			this.setExecutionTime((int)transmissionStateDuration);
			
		}
	}
	
	@Override
	public Map<Object, Object> export(){
		HashMap<Object, Object> m = new HashMap<Object, Object>();
		m.put("State", "MolComML_Idle");
		return m;
	}
		
	
	public void performSpecificAction(){
		
		
		// Each call either decrements the count by one or, once the count is zero or less, runs
		// the node's idle. The idle call then repeats on every later call until the state is
		// replaced.
		if (this.getExecutionTime() <= 0){
			getContext().idle();
			if (this.stateChange && changeNow){
				
				
				ConfiguratorTree.getConfigurator();
				MolComNode state = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfState").searchChildNodeByValue("id",nextState);
				// Only IS01, a transmission state, and IS03, a new idle state, are handled; any
				// other id keeps this state.
				switch (nextState){
					case "IS01":
						getContext().setState(new MolComML_TransmissionState(getContext(), state));
						break;
					case "IS03":
						getContext().setState(new MolComML_IdleState(getContext(), state));
						break;
				}
			}
		
		}
		else
			setExecutionTime(getExecutionTime()-1);
		
	}
	
	
}
