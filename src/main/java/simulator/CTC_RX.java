/*
 * Stationary receiver node that logs each distinct CTC it touches and writes creation, destruction
 * and collision-count rows through a database output strategy. The constructor picks the first
 * OutputDBMySQL from the manager's output strategies into os, and exportSingleEvent does nothing
 * while os is null. estabilishContact fills CTCList and CTCCollisionList. specializedExport, when
 * exportThis is set, builds the node's row and then calls prepareExportCollisions, which writes a
 * row only when the collision log has grown. All exported positions are relative to the absolute
 * center of the node's domain.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receiver node that logs the collisions with CTC objects
 */
public class CTC_RX extends NodeObj {

	// counter carriers created
    public int carrierCreated = 0;    
    
    // size of the collision list at the last export
    int lastExportedCollisionListSize = 0;

    // export variables
    public String exportAction = "Track";

    /**
     * Strategies come from the manager in the constructor; os keeps the first OutputDBMySQL found,
     * or stays null so that no event rows are written.
     */
    List<OutputStrategy> output;
    OutputStrategy os = null;

    /**
     * CTCList is used to log each CTC only once; CTCCollisionList holds one entry per first
     * contact, and its size is the count that gets exported.
     */
    ArrayList<NanoObj> CTCList = new ArrayList<NanoObj>();
    ArrayList<CollisionLog> CTCCollisionList = new ArrayList<CollisionLog>();      
		
	public CTC_RX(AbstractDomain _parentDomain, float x, float y, float z,
			int numberType, List<LigandObserver> _obsList) {

		super(_parentDomain,x,y,z,numberType,_obsList);
		
		// The state must be set before getState() is used on the next line.
		setState(new nIdle(this));
        getState().setExecutionTime(1000);
        getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));        
        
        this.setColor(Color.white);        
        this.setVelocityModule((float)0);
                
        _parentDomain.byPassCollisionNodeObjList.add(this);
        
        name = "CTC-RX";
        
        output = getManager().getOutputStrategy();        
        
        boolean hasFound = false;
        // The loop stops at the first match, so os must be assigned before the "Creation" event
        // below or that row is dropped.
        for (int i=0;i<output.size() && hasFound==false;i++) {
        	if (output.get(i) instanceof OutputDBMySQL) {
        		os = output.get(i);
        		hasFound = true;
        	}
        }
        
        float[] center = {0.0F, 0.0F, 0.0F};
        center[0] = this.getCenter()[0];
        center[1] = this.getCenter()[1];
        center[2] = this.getCenter()[2];
        
        exportSingleEvent("Creation", center,getManager().getCurrentTime(),0);
	}
	
    /**
     * Pairs a CTC with the timestep of its first contact with this node.
     */
    public class CollisionLog {
    	NanoObj node;
    	long timestep;
    	
    	public CollisionLog(NanoObj _node, long _timestep) {    		
    		node = _node;
    		timestep = _timestep;    		
    	}
    }	
	
	public void setCenter(float x, float y, float z) {
		// with this empty method, the node won't be able to move
	}

	/**
	 * Only CTC instances not already in CTCList are logged, so repeat hits add nothing: a CTC
	 * touching at steps 5 and 9 gives one entry with timestep 5.
	 */
	public void estabilishContact(NanoObj n) {
	
		if (n instanceof CTC && !CTCList.contains(n)) {
	        
			CTCList.add(n);
			
	        CollisionLog cc = new CollisionLog(n,getManager().getCurrentTime());
	        CTCCollisionList.add(cc);
		}
	}
	
	public void specializedFinalize() {
	   
		// exportSingleEvent makes the coordinates relative to the domain
		float[] center = this.getCenter();
		
		// The "Destroy" row is written before the parent finalization runs.
		exportSingleEvent("Destroy", center,getManager().getCurrentTime(),0);	
		
		super.specializedFinalize();

	}

	public void idle() {
        // Unlike the methods below, idle keeps the current state and only sets its execution time
        // again.
        getState().setExecutionTime(1000);
    }

	public void decode() {
        // decode, encode and transmit all return the node to a fresh idle state with execution
        // time 1000.
        setState(new nIdle(this));
        getState().setExecutionTime(1000);
    }

	public void encode() {
        setState(new nIdle(this));        
        getState().setExecutionTime(1000);
    }

	public void searchNeighbor() {
	}
	
	public void transmit() {
        setState(new nIdle(this));        
        getState().setExecutionTime(1000);
    }
	
    public void createCarriers(int n) {
    }	
	
	/**
	 * Add a single event to the DB
	 */
	public void exportSingleEvent(String action, float[] cen, long ts, long value)
	{
		
		// With no database strategy found in the constructor, events are silently skipped.
		if (os!=null) {
			
			// Coordinates are sent relative to the domain center: a center of (120,50,10) in a
			// domain centered at (100,50,0) is sent as "20.0", "0.0", "10.0".
			float[] domainCenter = this.getDomain().getAbsCenter();
			
			((OutputDBMySQL)os).addToWrapperList(getMyID(), Float.toString(cen[0]-domainCenter[0]), Float.toString(cen[1]-domainCenter[1]), Float.toString(cen[2]-domainCenter[2]), Long.toString(ts), action, Long.toString(value));
			
		}
		
	}
	
	public void prepareExportCollisions() {

		
		int ssize = CTCCollisionList.size();
		
		// A row is written only when the log has grown since the last export, and its value is the
		// running total, not the increase: sizes 3, 3, 5 on three exports give rows with 3 and 5.
		if (ssize > lastExportedCollisionListSize){			
			
			exportSingleEvent("CTC-Collision",this.getCenter(),getManager().getCurrentTime(),ssize);

			// The log is only ever appended to, so this mark never exceeds its size.
			lastExportedCollisionListSize = ssize;
			
		}
		
	}		
	
	public Map<Object,Object> specializedExport(){
		
		Map<Object,Object> m = new HashMap<Object,Object>();
		
		// When exportThis is false the map stays empty and the collision row is not written
		// either.
		if (exportThis) {
			
			float[] center = new float[3];			
			float[] domainCenter = this.getDomain().getAbsCenter();
			
			// The array made above is replaced by the one getCenter() returns.
			center = this.getCenter();
			
			m.put("Typev","CTC-RX");
			m.put("IDv",getMyID());
			m.put("Xv",center[0] - domainCenter[0]);
			m.put("Yv",center[1] - domainCenter[1]);
			m.put("Zv",center[2] - domainCenter[2]);			
			m.put("TimeStepv",getManager().getCurrentTime() + "");

			m.put("Actionv",exportAction);
						
			// State entries are merged last, so any equal key overwrites the values above.
			m.putAll(getState().export());
			
			// Side effect of exporting: a collision row may go to the database.
			prepareExportCollisions();
			
		}
		
		return m;
		
	}
	
	public String getMyID()
	{
		return "CTC-RX-" + ID;
	}

	public void receptorSetup(Receptor r) {
		
        List<LigandObserver> obsList = this.getObsList();        

        // Attaches the receptor to one observer picked at a random index in the node's observer
        // list.
        int index = rand.nextInt(obsList.size());

        r.attachObs(obsList.get(index));			
	}
	
	/**
     * Set the MotionStrategy
     */
    public void setMotionStrategy() {

        this.motionStrategy = NoMotion.getInstance();

    }  
    
    /**
     * <p>
     * Returns the value of <b>Abs distance + node radius + receptor.radius/2</b>
     * </p>
     *
     * @return distance        float
     */

    public float getAbsDistancePlusRadius() {

        // Only the first receptor's radius counts, halved: distance 100, radius 10 and receptor
        // radius 4 give 112; with no receptors, 110.
        float distance = 0;

        if (receptorList.size()>0)
            distance = getAbsDistance() + this.getRadius() + receptorList.get(0).radius/2;
        else
            distance = getAbsDistance() + this.getRadius();


        return distance;
    }

    /**
     * <p>
     * Returns the value of <b>Abs distance - node radius - receptor.radius/2</b>
     * </p>
     *
     * @return distance        float
     */

    public float getAbsDistanceMinusRadius() {

        float distance = 0;

        // Same inputs give 100 - 10 - 2 = 88, or 90 without receptors.
        if (receptorList.size()>0)
            distance = getAbsDistance() - this.getRadius() - receptorList.get(0).radius/2;
        else
            distance = getAbsDistance() - this.getRadius();

        return distance;
    }	

	public void processInfo() {
        
    }
	public String assignName() {
        return "Receiver node for CTC";
    }
	public void exec() {
    }

    public boolean mandatoryCreation() {
        return true;
    }

	/**
	 * This node creates no receptors through either method.
	 */
	public void createReceptor(int n) {

    }

	public void createSingleReceptor(float[] centerCoord, float radius, short receptorRadius, int receptorID) {
		
	}	
		
}
