/*
 * Base for MolComML node states, holding the next-state id, transition flags, the node's time step
 * and its power-of-ten scale; the MolComNode argument is not kept.
 */
package simulator;

import MainLibrary.NodeObj;
import MainLibrary.NodeObjState;

import MolComML2.MolComNode;

public abstract class MolComML_AbstractState extends NodeObjState{

	public MolComML_AbstractState(NodeObj n, MolComNode state){
		super(n);	
	}
	public String nextState = "";
	public boolean stateChange = false;
	public boolean changeNow = false;
	public float dt;
	public float dt_scaleUnitValue;
}
