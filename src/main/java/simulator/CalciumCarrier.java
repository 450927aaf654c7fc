/*
 * Calcium carrier whose mass, radius, time-to-live and zoom3D come from the manager's
 * carrierConfig under keys built from its numberType. There are two constructors, one with a
 * source node, which also colors the carrier pink, and one without a source, which passes an extra
 * true flag. The carrier reports CalciumObserver as its observer, moves by Brownian motion, is
 * killed when detached and exports only its type.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Concrete implementation of interface Carrier<br>
 * This define a calcium carrier
 */
public class CalciumCarrier extends CarrierObj
{

	/**
	 * For numberType 2 the keys read are "2-mass", "2-radius", "2-ttl" and "2-zoom3D".
	 */
	public CalciumCarrier(AbstractDomain _parentDomain, NodeObj source, float x, float y, float z, int numberType)
	{
		
		// param from simConfig
		super(_parentDomain,source,x,y,z,_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-mass").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-radius").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-ttl").intValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-zoom3D").floatValue(),numberType);
		// Only this constructor sets the color; the other keeps the inherited one.
		color = Color.pink;
	}
	
	public CalciumCarrier(AbstractDomain _parentDomain, float x, float y, float z, int numberType)
	{
		super(_parentDomain,x,y,z,_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-mass").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-radius").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-ttl").intValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-zoom3D").floatValue(),numberType,true);
	}

	public LigandObserver getMyObserver()
	{
		// Shares the CalciumObserver singleton with the background carrier type.
		return CalciumObserver.getInstance();
	}

	protected Map<Object,Object> specializedExport()
	{
		Map<Object,Object> m = new HashMap<Object,Object>();	
		m.put("Type","Carrier");
		return m;
	}	

	public void specializedDetach(){
	
		// Detaching ends the carrier rather than leaving it free in the domain.
		this.kill();
		
	}
	
	public void setMotionStrategy()
	{
		motionStrategy = BrownianMotion.getInstance();
	}

	public String assignName()
	{
		return "Calcium Emitted Carrier";
	}

}
