/*
 * Receptor for carriers of type A. It forwards downloads to its node and counts every download
 * configuration. For the graphic output it exports its orientation, download flag and count under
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

public class TCPLike_ReceptorA extends Receptor {

    /**
     * For graphic setting...
     */
    public int totalAssimilations = 0;
    /**
     * ID stays -1 when the constructor without an ID is used, so export then writes the key
     * Receptor_-1.
     */
    public int ID = -1;
    /**
     * The same map is reused across exports, so it holds one key that each call overwrites.
     */
    protected Map<Object, Object> m = new HashMap<Object, Object>();

    public TCPLike_ReceptorA(NodeObj node, boolean canDownload, float[] center, float theta, float fi, short receptorRadius, int type, EventHandlerForReceptors eventHandler, int ID) {
        super(node, canDownload, center, theta, fi, receptorRadius, type, eventHandler);
        this.ID = ID;
    }

    public TCPLike_ReceptorA(NodeObj node, boolean canDownload, float[] center, float theta, float fi, short receptorRadius, int type, EventHandlerForReceptors eventHandler) {
        super(node, canDownload, center, theta, fi, receptorRadius, type, eventHandler);

    }

    public void downloadCarrier(CarrierObj c) {
        node.downloadInfoFrom(c, this);
    }

    /**
     * ************** Used for graphic
     * export****************************
     */
    @Override
    public Map<Object, Object> export() {
        String downloadFlag = "0";
        if (this.canDownload) {
            downloadFlag = "1";
        }
        // The value lists ID, download flag 1 or 0, theta, fi and count, separated by spaces, e.g.
        // "3 1 0.5 1.2 7".
        this.m.put("Receptor_" + this.ID, this.ID + " " + downloadFlag + " " + this.theta + " " + this.fi + " " + totalAssimilations);
        return this.m;
    }

    @Override
    public void configureForDownload(CarrierObj c) {
        // Both overloads count before delegating, so a download configuration is counted whichever
        // overload is used.
        totalAssimilations++;
        super.configureForDownload(c);
    }

    @Override
    public void configureForDownload(CarrierObj c, boolean isRandomDownload) {
        totalAssimilations++;
        super.configureForDownload(c, isRandomDownload);
    }

    @Override
    public LigandObserver getMyObserver() {
        // All receptors of this class share this one observer instance.
        return TCPLike_CarrierA_Observer.getInstance();
    }

    public String assignName() {
        return "TCPLike_CarrierA_Receptor";
    }
}
