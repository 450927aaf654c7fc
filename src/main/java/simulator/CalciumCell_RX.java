/*
 * Stationary cell that counts the calcium carriers it takes in, keeping plain and background
 * carriers in separate totals. Incoming carriers go through checkIncomingCarrier to
 * downloadCarrier, which counts them by class and kills them. idle calls processInfo, which
 * records the time of the first collision. specializedExport reports both totals once either is
 * nonzero. The cell puts CD40Receptor objects on its surface and can release CD40LCarrier objects
 * that move by Brownian motion.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receiver cell that counts the assimilated calcium carriers
 */
public class CalciumCell_RX extends NodeObj {

    /**
     * A value of -1 means no collision yet; processInfo sets it once and never again.
     */
    private long firstContact = -1;
    
    /**
     * Running totals, reset only in the constructor and raised only in downloadCarrier.
     */
    public long assimilatedIons = 0;
    public long assimilatedBG = 0;

	public CalciumCell_RX(AbstractDomain _parentDomain, float x, float y, float z, int numberType,
			List<LigandObserver> _obsList) {

		super(_parentDomain,x,y,z,numberType,_obsList);
		
		setState(new nIdle(this));
        getState().setExecutionTime(1000);
        getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));        
        
        this.setColor(Color.white);        
        
        informationCount = 0;
        assimilatedIons = 0;
        assimilatedBG = 0;
        
	}

	public void idle() {
		
		// Unlike encode and transmit, idle does not set the execution time again.
		this.processInfo();
		
    }

	public void decode() {
		
        setState(new nIdle(this));
	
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
    	    	    
    	// Counts n down to zero, so n of zero or less creates nothing; each carrier starts at the
    	// cell center in the inner domain.
    	for (;n>0;n--) {

    		CD40LCarrier cc = new CD40LCarrier(getInnerDomain(),this,this.getCenter()[0],this.getCenter()[1],this.getCenter()[2],1);
    		
    		cc.setMotionStrategy(BrownianMotion.getInstance());
    	}
    }		
    
	public Map<Object,Object> specializedExport(){
		
		Map<Object,Object> m = new HashMap<Object,Object>();
				
		// The map stays empty until something is taken in; afterwards both events are reported,
		// even when one total is still zero.
		if ((assimilatedIons>0) || (assimilatedBG>0)) {
			
			float[] center = new float[3];
			float[] domainCenter = this.getDomain().getAbsCenter();
			
			center = this.getCenter();
			
			// assimilation event for Calcium
			m.put("Typev","CalciumCellRX");
			m.put("IDv","CalciumCellRX" + "-" + ID + "-Ca++");		
			m.put("Xv",center[0] - domainCenter[0]);
			m.put("Yv",center[1] - domainCenter[1]);
			m.put("Zv",center[2] - domainCenter[2]);			
			m.put("TimeStepv",getManager().getCurrentTime() + "");			
			m.put("Assimilationsv",assimilatedIons);
			m.put("Actionv", "assimilation");			
			
			// assimilation event for BG
			m.put("IDv2","CalciumCellRX" + "-" + ID + "-BG");		
			m.put("Xv2",center[0] - domainCenter[0]);
			m.put("Yv2",center[1] - domainCenter[1]);
			m.put("Zv2",center[2] - domainCenter[2]);			
			m.put("TimeStepv2",getManager().getCurrentTime() + "");			
			m.put("Assimilationsv2",assimilatedBG);	
			m.put("Actionv2", "assimilationBG");			
			
			m.putAll(getState().export());
			
		}
		
		
		return m;
		
	}    
    
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {
		
	        /*
	         *  Coordinates from cartesian to spherical system (without ro)
	         */
	        float[] angles = convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);

	        // The angle array gives fi at index 0 and theta at index 1.
	        float theta = angles[1];
	        float fi = angles[0];

	        Receptor r = new CD40Receptor(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);

	        receptorList.add(r);

	        receptorSetup(r);
	}		
    
	public void createReceptor(int n) {
	      
	    Receptor r = null;
	    float theta = 0;
	    float fi = 0;
	    for (int i = 0; i < n; i++) {

	        // Theta and fi come from two separate calls to getRandomAngles.
	        theta = getDomain().getMobilityModel().getRandomAngles()[0];
	        fi = getDomain().getMobilityModel().getRandomAngles()[1];

	        double radius = this.getRadius();
	        
	        float[] coords = new float[3];
	        // Spherical to cartesian with theta measured from the z axis: radius 10, theta pi/2
	        // and fi 0 give (10, 0, 0).
	        coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
	        coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
	        coords[2] = (float) (radius * Math.cos(theta));

	        // The receptor radius is read from receptorStateConfig under
	        // "<receptorNumberType>-radius".
	        r = new CD40Receptor(this,true,coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler);

	        receptorList.add(r);

	        receptorSetup(r);

	    }
	}	

	public void receptorSetup(Receptor r) {
		
        List<LigandObserver> obsList = this.getObsList();        

        // Each receptor is attached to one observer picked at a random index.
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

        if (receptorList.size()>0)
            distance = getAbsDistance() - this.getRadius() - receptorList.get(0).radius/2;
        else
            distance = getAbsDistance() - this.getRadius();

        return distance;
    }	    

	public void processInfo() {
        
		
		// The first step with any collision count fixes firstContact; later steps keep it.
		if ((this.getCollisionCount()>0) && (firstContact<0)) {
			
			firstContact = getManager().getCurrentTime();
			
		}
		
    }    
	
	public String assignName() {
        return "Ca++ Cell RX";
    }	
	
	public void checkIncomingCarrier(CarrierObj c) {
		
		// Carriers with time-to-live of zero or less are neither counted nor killed here.
		if (c.getTimeToLive() > 0) {
			
			downloadCarrier(c);
			
		}
		
	}
	
	public void downloadCarrier(CarrierObj c) {
		
		// The two carrier classes are siblings, so at most one counter rises; any other carrier
		// type is still killed below.
		if (c instanceof CalciumCarrier) {
			
			assimilatedIons++;
			
		} else if (c instanceof CalciumCarrierBG) {
			
			assimilatedBG++;
			
		}
		
		c.kill();
	}
		
}
