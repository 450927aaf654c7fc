/*
 * Models a transmitting cell fixed in place that releases calcium carriers from its center into
 * its inner domain. The constructor computes how many carriers go out per transmit call and starts
 * the cell in the transmit state. transmit keeps releasing batches until the created count reaches
 * the internal reservoir, and specializedExport reports that running total. Receptors are
 * scattered over a cap of the cell surface, and each one is linked to a randomly chosen observer.
 * The distance methods give the cell's inner and outer extent for collision checks.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nEncode;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalciumCell_TX extends NodeObj
{
	/**
	 * Running total of carriers released so far; transmit compares it with the reservoir and
	 * specializedExport reports it.
	 */
	public int carrierCreated = 0;
	
	/**
	 * Parallel logs of release times and carrier counts, grown together by enlargeReleaseTimeLog.
	 */
	private long[] releaseTimeLog = new long[10];
	private int[] releaseCarrierLog = new int[10];
	private int indexReleaseLog = 0;
	private int indexExportedLog = 0;
	
	private ArrayList<float[]> releasePositions = new ArrayList<float[]>();
	
	/**
	 * Ceiling on carrierCreated, set in the constructor to 129,000,000.
	 */
	public int internalReservoirOfCarrier = 0;
	
	private float releaseRateSeconds = 1.74e9f;
	private int releaseRateTimeStep = 1;

	public CalciumCell_TX( AbstractDomain d, float xCenter, float yCenter, float zCenter, int nodeNumberType, List<LigandObserver> observer )
	{
		super( d, xCenter, yCenter, zCenter, nodeNumberType, observer );
		getInnerDomain().setCollisionStrategy( new InnerSphericalStrategy( 0 ) );
		// The per-second rate is scaled by the manager's dt and by 1e-9, then truncated. A dt of
		// 10 gives 17.4, so each transmit releases 17 carriers. A dt below about 0.575 truncates
		// to 0, and then transmit releases nothing.
		releaseRateTimeStep = (int)(releaseRateSeconds*d.getManager().get_dt()*1.0e-9);
		
		internalReservoirOfCarrier = 1290000*100;
		
		// Transmission starts at execution time 0, so emission begins right away rather than after
		// an activation.
		setState( new nTransmit( this ) );
		getState().setExecutionTime(0);
	}
	
	/**
	 * Grows both logs by half, for example from 10 to 15 slots, and copies the old entries to the
	 * same indices so paired entries stay aligned; the index fields are left unchanged.
	 */
	public void enlargeReleaseTimeLog()
	{
		long[] temp = releaseTimeLog;
		int[] tempCarrier = releaseCarrierLog;
		
		int size = temp.length;
		size = size + size/2;
		
		releaseTimeLog = new long[size];
		releaseCarrierLog = new int[size];
		
		for ( int i=0; i < temp.length; i++ )
		{
			releaseTimeLog[i] = temp[i];
			releaseCarrierLog[i] = tempCarrier[i];
		}

	}
	
	public boolean mandatoryCreation()
	{
		return true;
	}
	
	public void standardBehavior()
	{
		super.standardBehavior();
	}
	
	public void idle()
	{
		// Stays idle and reschedules the state 10 time units later.
		getState().setExecutionTime( 10 );
	}
	
	public void decode()
	{
		setState( new nIdle( this ) );
	}
	
	public void encode()
	{
		setState( new nIdle( this ) );
	}
	
	public void searchNeighbor()
	{
		
	}
	
	public void transmit()
	{
		// The check runs before each batch, so the final total can pass the reservoir by less than
		// one batch.
		if ( carrierCreated < internalReservoirOfCarrier)
			createCarriers( releaseRateTimeStep );
	}
	
	public void transmit_OLD()
	{
		// Emits a burst only on time steps that are exact multiples of releaseRateTimeStep.
		if ( getManager().getCurrentTime()%releaseRateTimeStep == 0 )
			createCarriers( burstEmission );
	}
	
	/**
	 * Builds n carriers at the cell center in the inner domain and adds them to carrierCreated. An
	 * n of zero or less creates none and returns 0.
	 */
	public int createCarriers( int n )
	{
		int createdNow = 0;
		
		while ( n > 0 )
		{
			new CalciumCarrier( getInnerDomain(), this, getCenter()[0], getCenter()[1], getCenter()[2], 2 );
			
			n--;
			createdNow++;
		}
		
		carrierCreated+=createdNow;
		
		return createdNow;
	}
	
	public Map<Object,Object> specializedExport()
	{
		Map<Object,Object> m = new HashMap<Object,Object>();
		
		// Until the first carrier is released, the export is an empty map.
		if ( carrierCreated > 0 )
		{
			m.put( "Typev", "CalciumCellTX" );
			float[] center = new float[3];
			float[] domainCenter = getDomain().getAbsCenter();
			center = getCenter();
			
			m.put( "IDv", "CalciumCellTX-"+ID );
			
			// Coordinates are given relative to the absolute center of the enclosing domain.
			m.put( "Xv", center[0]-domainCenter[0] );
			m.put( "Yv", center[1]-domainCenter[1] );
			m.put( "Zv", center[2]-domainCenter[2] );
		
			m.put( "TimeStepv", ""+getManager().getCurrentTime() );
			m.put( "Emissionv", carrierCreated );
			
			m.put( "Actionv", "emitted");
			
			// The state's entries are merged last, so they replace any keys above that have the
			// same name.
			m.putAll( getState().export() );
		}
		
		return m;
	}
	
	public void createSingleReceptor( float[] cdCenter, float radius, short receptorRadius, int receptorType )
	{
		// The returned array is read with index 1 as theta and index 0 as fi.
		float[] angles = convertSphericalAngles( cdCenter[0], cdCenter[1], cdCenter[2], radius );
		float theta = angles[1];
		float fi = angles[0];
		
		Receptor r = new CD154Receptor( this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler );
		receptorList.add( r );
		receptorSetup( r );
	}
	
	public void createReceptor( int n )
	{
		CalciumReceptor r = null;
		float theta = (float)0;
		float fi = (float)0;
		
		for ( int i=0; i< n; i++)
		{
			// fi is uniform over a full turn. acos(2u-1) would spread points evenly over the whole
			// sphere, but dividing by 52.33 limits theta to at most pi/52.33, about 0.06 rad
			// around +z.
			fi=(float)(2*Math.PI*rand.nextFloat());
			theta=(float)(Math.acos(2*rand.nextFloat()-1)/52.33);
			double radius = getRadius();
			float[] coords = new float[3];
			
			coords[0] = (float)(radius*Math.sin(theta)*Math.cos(fi));
			coords[1] = (float)(radius*Math.sin(theta)*Math.sin(fi));
			coords[2] = (float)(radius*Math.cos(theta));

			r = new CalciumReceptor( this, false, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(""+receptorNumberType+"-radius").shortValue(), receptorNumberType, eventHandler );
			receptorList.add( r );
			receptorSetup( r );
		}
	}
	
	/**
	 * Same placement as createReceptor, but theta is divided by 2.55, which gives a wider cap of
	 * up to about 1.23 rad. Each receptor is also drawn as a point in the domain.
	 */
	public void createReceptor_Calotta( int n )
	{
		CalciumReceptor r = null;
		float theta = (float)0;
		float fi = (float)0;
		
		for ( int i=0; i< n; i++)
		{
			fi=(float)(2*Math.PI*rand.nextFloat());
			theta=(float)(Math.acos(2*rand.nextFloat()-1)/2.55);
			double radius = getRadius();
			float[] coords = new float[3];
			
			coords[0] = (float)(radius*Math.sin(theta)*Math.cos(fi));
			coords[1] = (float)(radius*Math.sin(theta)*Math.sin(fi));
			coords[2] = (float)(radius*Math.cos(theta));

			r = new CalciumReceptor( this, false, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(""+receptorNumberType+"-radius").shortValue(), receptorNumberType, eventHandler );
			receptorList.add( r );
			receptorSetup( r );
			r.drawSmallPoint( getDomain() );
		}
	}
	
	public void receptorSetup( Receptor r )
	{
		List<LigandObserver> obsList = getObsList();
		// Random.nextInt throws when the observer list is empty, so at least one observer is
		// required.
		int index = rand.nextInt( obsList.size() );
		r.attachObs( obsList.get( index ) );
	}
	
	public void setMotionStrategy()
	{
		motionStrategy = NoMotion.getInstance();
	}
	
	/**
	 * Outer extent for the collision sweep: the absolute distance plus the cell radius, plus half
	 * the first receptor's radius when there are receptors.
	 */
	public float getAbsDistancePlusRadius()
	{
		float distance = 0;
		
		if ( receptorList.size()>0 )
			distance = getAbsDistance()+getRadius()+receptorList.get( 0 ).radius/2;
		else
			distance = getAbsDistance()+getRadius();
		
		return distance;
	}
	
	public float getAbsDistanceMinusRadius()
	{
		float distance = 0;
		
		if ( receptorList.size()>0 )
			distance = getAbsDistance()-getRadius()-receptorList.get( 0 ).radius/2;
		else
			distance = getAbsDistance()-getRadius();
		
		return distance;
	}
	
	public void activateCell()
	{
		float check = -900000;
		
		// Only cells with a y center at or above -900000 switch to encoding; others keep their
		// current state.
		if ( getCenter()[1]>=check )
		{
			setState( new nEncode( this ) );
			getState().setExecutionTime( 1 );
		}
	}
	
	public void processInfo()
	{
		
	}
	
	public String assignName()
	{
		return "Calcium Cell TX";
	}
}
