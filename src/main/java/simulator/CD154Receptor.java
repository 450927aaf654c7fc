package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.GenericLigandObserver;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import java.util.Map;

/**
 * Defines the CD154Receptor
 * 
 */
public class CD154Receptor extends Receptor
{
    /**
     * Constructor of the CD154Receptor
     * @param node
     * @param canDownload
     * @param center
     * @param theta
     * @param fi
     * @param rradius
     * @param ID
     * @param e 
     */
    public CD154Receptor(NodeObj node, boolean canDownload, float [] center,
	    float theta, float fi, short rradius, int ID, EventHandlerForReceptors e)
    {
	// All placement, radius, identifier and event handling are passed straight to Receptor.
	super(node, canDownload, center, theta, fi, rradius, ID, e);
    }

    /**
     * Node downloads the information from the nano
     * 
     * @param c
     */
    public void downloadCarrier(CarrierObj c)
    {
        // Transfer goes from the carrier to this receptor's node, with the receptor passed so the
        // node knows which one received it.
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
        // Returns null rather than an empty map, so callers of export must handle a null result.
        return null;
    }

    /**
     * The receptor with we will forward notification when ligand
     * transmission is triggered.
     * 
     * @return
     */
    @Override
    public LigandObserver getMyObserver() {return GenericLigandObserver.getInstance();}


    
    public String assignName()
    {
	return "CD154Receptor"; // the name of the receptor
    }
}
