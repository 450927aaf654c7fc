package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Class obj of signal-carriers for ER-Nucleus-external signaling
 *
 */
public class TPCLike_Carrier_A extends CarrierObj {

	/**
	 * Class constructor for a generic signal-carrier
	 * @param x : X coordinate of the carrier
	 * @param y : Y coordinate of the carrier
	 * @param z : Z coordinate of the carrier
	 * @param carrierNumberType : carrier identifier
	 *
	 */
	public TPCLike_Carrier_A(AbstractDomain domain, NodeObj n, float x, float y, float z, int carrierNumberType) {
		// Every "<type>-mass/radius/ttl/zoom3D" entry must be present as a Float. A missing one
		// throws NullPointerException on unboxing.
		super(domain, n, x, y, z,
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-mass").floatValue(),
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-radius").floatValue(),
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-ttl").intValue(),						
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-zoom3D").floatValue(), carrierNumberType);
		this.color = Color.green;
	}
	
	/**
	 * Same configuration lookup, but no owning node is passed to the superclass.
	 */
	public TPCLike_Carrier_A(AbstractDomain domain, float x, float y, float z, int carrierNumberType){
		super(domain, x, y, z,
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-mass").floatValue(),
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-radius").floatValue(),
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-ttl").intValue(),						
				domain.getManager().configWrapper.carrierConfig.get(carrierNumberType+"-zoom3D").floatValue(), carrierNumberType);
		this.color = Color.green;
	}
	
	/**
	 * Returns the observer of this signal-carrier
	 */
	public LigandObserver getMyObserver(){
		// All carriers of this class share one observer instance.
		return TCPLike_CarrierA_Observer.getInstance();
	}
	
	
	/**
	 * Define the statistics exported by a generic signal-carrier
	 * @return stats
	 */
	protected Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();
		m.put("Type", "Carrier");
		return m;
	}
	
	/**
	 * Specialized detach strategy according to different signal-carriers
	 */
	public void specializedDetach() {
		// A detached carrier is killed rather than kept.
		kill();

	}

	/**
	 * Set the motion properties of the different signal-carrier
	 */
	public void setMotionStrategy() {
		motionStrategy = BrownianMotion.getInstance();
	}

	/**
	 * Return the class name
	 */
	public String assignName() {
		return "Carrier_A";
	}

}
