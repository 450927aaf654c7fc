/*
 * Receptor for carriers of type B: it forwards downloads to its node and is watched by the shared
 * B-carrier observer, but adds nothing to the graphic export.
 */
package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import java.util.Map;

public class TCPLike_ReceptorB extends Receptor {

    public TCPLike_ReceptorB(NodeObj node, boolean canDownload, float[] center, float theta, float fi, short receptorRadius, int type, EventHandlerForReceptors eventHandler) {
        super(node, canDownload, center, theta, fi, receptorRadius, type, eventHandler);

    }

    public void downloadCarrier(CarrierObj c) {
        // The node decides what a download means; TCPLike_TEST_RX counts the carrier and destroys
        // it.
        node.downloadInfoFrom(c, this);
    }

    /**
     * **************Used for graphic
     * export****************************
     */
    @Override
    public Map<Object, Object> export() {
        // Callers get null here rather than a map.
        return null;
    }

    @Override
    public LigandObserver getMyObserver() {
        return TCPLike_CarrierB_Observer.getInstance();
    }

    public String assignName() {
        return "TCPLike_CarrierB_Receptor";
    }
	
}
