/*
 * Receptor for a MolComML node that counts each carrier it is set up to download, passes
 * downloaded carriers to its owning node, and exports its absolute position under a key built from
 * its ID.
 */
package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import java.util.HashMap;
import java.util.Map;

public class MolComML_ReceptorTX extends Receptor {

	public int totalAssimilations = 0;
	public int ID = -1;
	protected Map<Object,Object> m = new HashMap<Object,Object>();
	/**
	 * The node gives each fixed receptor its position index as ID, so export keys differ per
	 * receptor.
	 */
	public MolComML_ReceptorTX(NodeObj node, boolean canDownload, float[] center, float theta, float fi, short r, EventHandlerForReceptors e, int ID) {
	super(node, canDownload, center,theta, fi, r, -1,e);
	this.ID = ID;
	}
	
	/**
	 * ID stays -1 here, so export writes under Receptor_-1.
	 */
	public MolComML_ReceptorTX(NodeObj node, boolean canDownload, float[] center, float theta, float fi, short r,EventHandlerForReceptors e) {
		super(node, canDownload, center,theta, fi, r, -1,e);
	}

	/**
	 * The owning node decides the outcome; MolComML_Node counts the carrier and destroys it.
	 */
	public void downloadCarrier(CarrierObj c) {
		node.downloadInfoFrom(c,this);
	}

	@Override
	public Map<Object,Object> export() {
		// The same map m is returned on every call, with this receptor's key overwritten by the
		// current position.
		float[] center = this.getAbsoluteCoords();	
		// variables to export
		m.put("Receptor_" + ID, center[0] + " " + center[1] + " " + center[2]);
			
		return m;
	}
	
	@Override
	public void configureForDownload(CarrierObj c) {
		totalAssimilations++;
		super.configureForDownload(c);
	}
	
	@Override
	public void configureForDownload(CarrierObj c, boolean isRandomDownload) {
		totalAssimilations++;
		super.configureForDownload(c,isRandomDownload);
	}
	
	@Override
	public LigandObserver getMyObserver() {
        return MolComML_Carrier_Observer.getInstance();
	}

	public String assignName() {return "MolComML_Receptor";}
}
