package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The nanocarrier that has the CD40L.
 * 
 */
public class CD40LCarrier extends CarrierObj
{
    /**
     * Constructor
     * @param domain All the carriers are in a domain
     * @param n The carrier is with a node
     * @param x X
     * @param y Y
     * @param z Z
     * @param t Its type
     */
    public CD40LCarrier(AbstractDomain domain, NodeObj n, float x, float y, float z, int t)
    {
	// Assign the name
	super(domain,n,x,y,z,
                domain.getManager().configWrapper.carrierConfig.get(t+"-mass"),
                domain.getManager().configWrapper.carrierConfig.get(t+"-radius"),
                domain.getManager().configWrapper.carrierConfig.get(t+"-ttl").intValue(),
                domain.getManager().configWrapper.carrierConfig.get(t+"-zoom3D"),t);
	color = Color.green;
    }

    /**
     * Same configuration lookup as above, for a carrier created without an owning node.
     */
    public CD40LCarrier(AbstractDomain domain, float x, float y, float z, int t)
    {
	// Assign the name
	super(domain,x,y,z,
                domain.getManager().configWrapper.carrierConfig.get(t+"-mass"),
                domain.getManager().configWrapper.carrierConfig.get(t+"-radius"),
                domain.getManager().configWrapper.carrierConfig.get(t+"-ttl").intValue(),
                domain.getManager().configWrapper.carrierConfig.get(t+"-zoom3D"),t);
	color = Color.green;
    }

    /**
     * Get my observer
     * @return 
     */
    public LigandObserver getMyObserver() {return CD40LObserver.getInstance();}

    /**
     * Exports the carrier type
     * 
     * @return 
     */
    protected Map<Object, Object> specializedExport()
    {
	Map<Object, Object> m = new HashMap<Object, Object>();
	m.put("Type", "Carrier");
	return m;
    }

    /**
     * Kills the carrier on detach
     */
    public void specializedDetach() {kill();}

    @Override
    public void setMotionStrategy()
    {
        // CD40L carriers move with the generic Brownian model, not the blood-stream variant.
        motionStrategy = BrownianMotion.getInstance();
    }

    public String assignName()
    {
	return "CD40LCarrier";
    }
}
