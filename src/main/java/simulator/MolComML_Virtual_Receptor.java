package simulator;

import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MolComML VirtualReceptor - Class
 * Matches incoming carriers by the ligand observers they carry
************************************************* */
public class MolComML_Virtual_Receptor {

    /** Time */
    public int time = 0;
    
    /** Receptor affinity */
    public float affinity = 1.0f;
    
    /** Internalize the message? */
    public boolean internalized = true;
    
    
    /** Observed molecules */
    public List<LigandObserver> observerLigand = new ArrayList<LigandObserver>();
    
    /** Parent node */
    public NodeObj parent;
    

    /**
     * The observer list is kept by reference, not copied, so later additions to the caller's list
     * change what this receptor matches.
     */
    public MolComML_Virtual_Receptor(NodeObj n, int time, float affinity, boolean internalized, List<LigandObserver> observerLigand) {
        this.time = time;
        this.affinity = affinity;
        this.internalized = internalized;
        this.observerLigand = observerLigand;
        parent = n;

    }
    
    
  
    
    /**
     * Contacted carrier management
 look if the carrier ligands has same observers that the actual vreceptor has
     * @param c the contacted carrier
     * @return true if the carrier shares at least one observer with this receptor
     */
    public boolean checkIncomingCarrier(NanoObj c) {
        boolean isCompatible = false;
        // Collections.disjoint compares with equals. An empty list on either side counts as
        // disjoint, so the carrier is rejected.
        if(!Collections.disjoint(c.getObsList(), observerLigand)){
            isCompatible = true;
        }
        return isCompatible;
    }    
    
    public float getAffinity() {
        return affinity;
    }

    public float getTime() {
        return time;
    }
    
}
