/*
 * Calcium carrier with the same configuration, observer, motion and export as CalciumCarrier, kept
 * as its own class so that a receiving cell can count it apart. CalciumCell_RX checks the concrete
 * class: these carriers raise assimilatedBG and plain calcium carriers raise assimilatedIons.
 * Mass, radius, time-to-live and zoom3D are read from carrierConfig with keys such as "3-ttl" for
 * numberType 3.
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
 * This define a calcium carrier counted apart (BG) by the receiving cell
 */
public class CalciumCarrierBG extends CarrierObj
{

	public CalciumCarrierBG(AbstractDomain _parentDomain, NodeObj source, float x, float y, float z, int numberType)
	{
		
		// param from simConfig
		super(_parentDomain,source,x,y,z,_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-mass").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-radius").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-ttl").intValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-zoom3D").floatValue(),numberType);
		// Pink, like CalciumCarrier, so the two look the same on screen.
		color = Color.pink;
	}
	
	public CalciumCarrierBG(AbstractDomain _parentDomain, float x, float y, float z, int numberType)
	{
		// The source-less constructor leaves the inherited color.
		super(_parentDomain,x,y,z,_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-mass").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-radius").floatValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-ttl").intValue(),_parentDomain.getManager().configWrapper.carrierConfig.get(numberType + "-zoom3D").floatValue(),numberType,true);
	}

	public LigandObserver getMyObserver()
	{
		return CalciumObserver.getInstance();
	}

	protected Map<Object,Object> specializedExport()
	{
		Map<Object,Object> m = new HashMap<Object,Object>();	
		m.put("Type","Carrier");
		return m;
	}	

	public void specializedDetach(){
	
		// Detaching kills the carrier, so it cannot be counted again.
		this.kill();
		
	}
	
	public void setMotionStrategy()
	{
		motionStrategy = BrownianMotion.getInstance();
	}

	public String assignName()
	{
		// Only this name and the class itself set it apart from CalciumCarrier.
		return "CalciumCarrierBG";
	}

}
