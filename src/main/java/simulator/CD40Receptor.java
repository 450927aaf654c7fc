package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import java.util.Map;

/**
 * The CD40 Receptor
 * 
 */
public class CD40Receptor extends Receptor
{
    /**
     * Constructor of the CD40Receptor
     * @param node
     * @param canDownload
     * @param center
     * @param theta
     * @param fi
     * @param rradius
     * @param ID
     * @param e 
     */
    public CD40Receptor(NodeObj node, boolean canDownload, float [] center,
	    float theta, float fi, short rradius, int ID, EventHandlerForReceptors e)
    {
	// Construction delegates fully to Receptor; no CD40-specific state exists.
	super(node, canDownload, center, theta, fi, rradius, ID, e);
    }

    /**
     * Node downloads the information from the carrier
     * 
     * @param c
     */
    public void downloadCarrier(CarrierObj c)
    {
        // Information is copied to the owning node, with this receptor identifying the point of
        // reception.
        node.downloadInfoFrom(c,this);
    }
   
    /**
     * No information is exported
     * 
     * @return 
     */
    @Override
    public Map<Object,Object> export()
    {
        // Returns null rather than an empty map, so callers must handle null.
        return null;
    }

    /**
     * Get my observer
     * @return 
     */
    @Override
    public LigandObserver getMyObserver() {return CD40LObserver.getInstance();}


    /**
     * Receptor name
     * @return 
     */
    public String assignName()
    {
	return "CD40Receptor";
    }
}
