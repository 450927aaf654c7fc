/*
 * Defines a cyan carrier that moves by the BrownianMotion singleton, reports to the shared
 * MolComML_Carrier_Observer and is killed when detached. Its export fills a map only at certain
 * time steps and returns an empty map otherwise.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class MolComML_Carrier extends CarrierObj{

	private long localExportTime = 50000;
	public MolComML_Carrier(AbstractDomain domain, NodeObj n, float x, float y, float z, float mass, float radius, int ttl, int carrierNumberType){
		
		super(domain, n, x, y, z, mass, radius, ttl, 15, carrierNumberType);
		
		color = Color.cyan;
		
	}

	public LigandObserver getMyObserver() {
		return MolComML_Carrier_Observer.getInstance();
	}
	
	protected Map<Object, Object> specializedExport(){
		
		HashMap<Object, Object> m = new HashMap<Object, Object>();
		boolean hasToExport = false;
		long time = getManager().getCurrentTime();
		
		// Exports when the time is a multiple of 50000 or equals 1000: times 1000 and 100000
		// export, while 1500 does not.
		if (time%localExportTime == 0 || time == 1000)
			hasToExport = true; 
		if (hasToExport){
			m.put("Type", "Carrier");
			
			float center[] = new float[3];
			float domainCenter[] = this.getDomain().getAbsCenter();
			center = this.getCenter();
			
			m.put("ID", "MolCom-Carrier-" + this.ID);
			// Position is given relative to the domain's absolute centre, and the angles are
			// packed into one string as F, then fi, then T, then theta.
			m.put("X", (center[0] - domainCenter[0]));
			m.put("Y", (center[1] - domainCenter[1]));
			m.put("Z", (center[2] - domainCenter[2]));
			m.put("angles", "F"+this.getFi()+"T"+this.getTheta());
			m.put("timestep", time);
		}
		return m;
	}
	
	public void specializedDetach(){
		kill();
	};
	@Override
	public void setMotionStrategy(){
		this.motionStrategy = BrownianMotion.getInstance();
	}
	
	public String assignName(){
		return "MolCom_Carrier";
	}

}
