/*
 * Names a symbol by ID and keeps its signals in the order addSignal appends them.
 */
package simulator;

import java.util.ArrayList;

public class MolComML_Symbol {
	
	public String ID = "";
	public ArrayList<MolComML_Signal> signalList = new ArrayList<MolComML_Signal>();
	
	public MolComML_Symbol(String ID) {
		this.ID = ID;
	}
	
	public void addSignal(MolComML_Signal s) {
		this.signalList.add(s);
	}
}
