/*
 * Models a circulating tumor cell that moves with blood-stream Brownian motion. Its handlers only
 * keep it idle with an execution time of 1000. Each contact with a domain is logged as a
 * CollisionLog. Events go to the first MySQL output strategy found at construction, with
 * coordinates relative to the domain's absolute center. When exportThis is set, specializedExport
 * builds the tracking map and also sends out and clears the pending collision log.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;
import MainLibrary.NodeObserver;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CTC implementation. It moves in the blood stream, stays idle and
 * logs its stent collisions.
 * 
 */
public class CTC extends NodeObj
{
    /**
     * Carrier created on the cell
     */
    public int carrierCreated = 0;
    
    /**
     * This is the timestamp of the last stent collision
     */
    long lastCollisionTime = 0;

    /**
     * Sent under the "Actionv" key of each tracking export.
     */
    public String exportAction = "Track";

    List<OutputStrategy> output;
    
    /**
     * Remains null when no OutputDBMySQL is registered; exportSingleEvent then drops every event.
     */
    OutputStrategy os = null;

    /**
     * Collisions recorded since the last export; prepareExportCollisions empties it.
     */
    ArrayList<CollisionLog> stentCollisionLogList = new ArrayList<CollisionLog>();

    public CTC(AbstractDomain parent, float x, float y, float z, int id, List<LigandObserver> obsList)
    {	    
        super(parent,x,y,z,id,obsList);

        setState(new nIdle(this));
        getState().setExecutionTime(1000);
        getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
        NodeObserver o = getMyObserver();
        attachObs(o);
        o.obsLigand(this);
        name = "CTC";

        // The output search must come before the Creation export below, or os would still be null
        // and the event would be lost.
        output = getManager().getOutputStrategy();
        boolean hasFound = false;
        for (int i=0; i<output.size() && !hasFound; i++)
        {
            if (output.get(i) instanceof OutputDBMySQL)
            {
                os = output.get(i);
                hasFound = true;
            }
        }

        // Add to trace file
        float [] center = {0,0,0};
        center[0] = getCenter()[0];
        center[1] = getCenter()[1];
        center[2] = getCenter()[2];
        exportSingleEvent("Creation",center,getManager().getCurrentTime(),0);        
    }

    /**
     * Keep track of number of collisions with stent
     * 
     * @param d
     */
    @Override
    public void estabilishContact(AbstractDomain d)
    {
        float [] center = getCenter();
        // Store collision
        CollisionLog cc = new CollisionLog(getManager().getCurrentTime(),center[0],center[1],center[2]);
        stentCollisionLogList.add(cc);
        // Set to the same manager time as the logged collision.
        lastCollisionTime = getManager().getCurrentTime();
        
        super.estabilishContact(d);
    }


    public NodeObserver getMyObserver() {return CTCObserver.getInstance();}

    @Override
    public void estabilishContact(NanoObj n)
    {
	// The contact is handed to the other object with this cell as argument, instead of running the
	// base handling.
	if(n instanceof CTC_RX)
	{
	    n.estabilishContact(this);	    
	}
	else
	{
		super.estabilishContact(n);
	}
    }

    @Override
    public void specializedFinalize()
    {
	// register the export
        float [] center = getCenter();
        // Logged before the base finalization so the position still refers to the live cell.
        exportSingleEvent("Destroy",center,getManager().getCurrentTime(),0);
        super.specializedFinalize();
    }

    @Override
    public void idle()
    {
	// Only resets the execution time; the state object is kept.
	getState().setExecutionTime(1000);
    }


    public void decode(){setState(new nIdle(this)); getState().setExecutionTime(1000);}
    public void encode(){setState(new nIdle(this)); getState().setExecutionTime(1000);}
    public void searchNeighbor()
    {
    }
    public void transmit(){setState(new nIdle(this)); getState().setExecutionTime(1000);}
    public void createCarriers(int n)
    {
    }

    /**
     * All values are sent as strings; a center of (15,5,0) in a domain at (10,0,0) is stored as
     * "5.0", "5.0", "0.0".
     */
    public void exportSingleEvent(String action, float [] center, long timestep, long value)
    {
	if(os!=null)
	{
            // absolute domain position
            float [] domainCenter = getDomain().getAbsCenter();
	    ((OutputDBMySQL)os).addToWrapperList(
		    getMyID(),
		    Float.toString(center[0]-domainCenter[0]),
		    Float.toString(center[1]-domainCenter[1]),
		    Float.toString(center[2]-domainCenter[2]),
		    Long.toString(timestep),
		    action,Long.toString(value));
	}
    }

    public void prepareExportCollisions_OLD_BUGGED()
    {
        int ssize = stentCollisionLogList.size();
        int j = 0;
        int collisionCount = 1;
        for (int i=0; i<ssize; i=i+100) // one export every 100 collisions
        {
            if (i==0)
                collisionCount = 1;
            else
                collisionCount = i - collisionCount;
            // store first collision
            float [] center = {stentCollisionLogList.get(i).x,stentCollisionLogList.get(i).y,stentCollisionLogList.get(i).z};
            exportSingleEvent("STENT-Collision",center,stentCollisionLogList.get(i).timestep,collisionCount);
            j=i+1;
        }

        // store last collision
        if (ssize>1)
        {
            float [] center = {stentCollisionLogList.get(ssize-1).x,stentCollisionLogList.get(ssize-1).y,stentCollisionLogList.get(ssize-1).z};
            exportSingleEvent("STENT-Collision",center,stentCollisionLogList.get(ssize-1).timestep,(ssize-j));
        }

        stentCollisionLogList.clear();
    }
            
    
    /**
     * Prepare a log list of stent collisions
     */
    public void prepareExportCollisions()
    {
        // At most two events result: the first collision with value 1 and the last with the total
        // count, so five collisions give values 1 and 5. An empty list sends nothing.
        int ssize = stentCollisionLogList.size();
        if (ssize>0)
        {
            // store first collision
            float [] center = {stentCollisionLogList.get(0).x,stentCollisionLogList.get(0).y,stentCollisionLogList.get(0).z};
            exportSingleEvent("STENT-Collision",center,stentCollisionLogList.get(0).timestep,1);

            // store last collision
            if (ssize>1)
            {
                float [] center1 = {stentCollisionLogList.get(ssize-1).x,stentCollisionLogList.get(ssize-1).y,stentCollisionLogList.get(ssize-1).z};
                exportSingleEvent("STENT-Collision",center1,stentCollisionLogList.get(ssize-1).timestep,ssize);
            }

            stentCollisionLogList.clear();
        }
    }
            
            
            
            
    /**
     * Get information about CTC
     * @return 
     */
    public Map<Object, Object> specializedExport()
    {
        Map<Object, Object> m = new HashMap<Object, Object>();

        // When exportThis is false, an empty map is returned and pending collisions stay queued.
        if(exportThis)
        {
            m.put("Typev","CTC");

            float [] center = new float[3];
            float [] domainCenter = getDomain().getAbsCenter();

            // get global position of the object
            center = getCenter();

            m.put("IDv", getMyID());
            m.put("Xv", center[0]-domainCenter[0]);
            m.put("Yv", center[1]-domainCenter[1]);
            m.put("Zv", center[2]-domainCenter[2]);

            m.put("TimeStepv",getManager().getCurrentTime()+"");
            // lastExportedAction
            m.put("Actionv", exportAction);
            // The state's entries are merged last, so a matching key from the state replaces the
            // value set above.
            m.putAll(getState().export());

            // prepare to store stent collisions
            prepareExportCollisions();
        }

        return m;
    }

    /**
     * Get tumor cell ID
     * @return 
     */
    public String getMyID()
    {
        // An ID of 7 gives "CTC-7", matching what exportSingleEvent writes.
        return "CTC-"+ID;
    }

    public void receptorSetup(Receptor r)
    {
	List<LigandObserver> obsList = getObsList();

	// Attach a random observer to the receptor
	int index = rand.nextInt(obsList.size());
	// Each receptor gets one observer picked at random from the cell's observer list.
	r.attachObs(obsList.get(index));
    }

    @Override
    public void setMotionStrategy()
    {
      motionStrategy = BrownianMotionBloodStream.getInstance();		    	
    }	


    @Override
    public float getAbsDistancePlusRadius()
    {
	float distance = 0.0f;
	if(receptorList.size()>0)
	{
	    // With a distance of 100, radius 10 and a first receptor radius of 4, this gives 112; the
	    // minus version gives 88.
	    distance = getAbsDistance()+getRadius()+receptorList.get(0).radius/2;
	}
	else
	{
	    distance = getAbsDistance()+getRadius();
	}
	return distance;
    }

    @Override
    public float getAbsDistanceMinusRadius()
    {
	float distance = 0.0f;
	if(receptorList.size()>0)
	{
	    distance = getAbsDistance()-getRadius()-receptorList.get(0).radius/2;
	}
	else
	{
	    distance = getAbsDistance()-getRadius();
	}
	return distance;
    }

    public void processInfo()
    {
    }

    public String assignName()
    {
	return "Circulating Tumor Cell";
    }

    @Override
    public void exec() {}
    @Override
    public boolean mandatoryCreation() {return true;}
    public void createReceptor(int n){}
    @Override
    public void createSingleReceptor(float[] center, float radius,
            short receptorRadius, int receptorType)
    {
    }

    
    
    //------------------ INNER CLASS
    /**
     * Auxiliary class
     */
    public class CollisionLog {
        /**
         * Manager time of the collision, followed by the cell center at that moment.
         */
        long timestep;
        float x;
        float y;
        float z;
        
        public CollisionLog (long t, float nx, float ny, float nz) {
            timestep = t;
            x = nx;
            y = ny;
            z = nz;
        }
    }

}
