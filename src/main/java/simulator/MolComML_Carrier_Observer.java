/*
 * Provides one shared LigandObserver with ID "MolCom_Carrier", created on the first getInstance
 * call and returned by every later call.
 */
package simulator;

import MainLibrary.LigandObserver;

public class MolComML_Carrier_Observer extends LigandObserver{

	private static MolComML_Carrier_Observer instance = null;
	
	private MolComML_Carrier_Observer(){
		this.ID = "MolCom_Carrier";
	}
	
	public static MolComML_Carrier_Observer getInstance(){
		if (instance == null)
			instance = new MolComML_Carrier_Observer();
		
		return instance;
	}
}
