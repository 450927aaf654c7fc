/*
 * A diffusion model for calcium that hands movement and collision detection to a calcium threading
 * strategy. It also builds one of two network layouts. The internal layout, used by
 * networkCreation, puts a transmitting cell and a receiving cell inside one spherical cell filled
 * with background ions. The external layout puts the receiver in a sphere inside a cube and the
 * transmitter in the cube. avoidCollision reorders and resolves the collisions the strategy has
 * gathered, then clears the list for the next step.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;
import MainLibrary.RootDomain;

import java.util.ArrayList;
import java.util.List;

public class CalciumDiffusionModel extends DiffusionModel
{
	/**
	 * Boltzmann constant in joules per kelvin.
	 */
	private static final double k = 1.381*Math.pow( 10, -23 );
	
	public int nodeCount = 0;
	
	public boolean isTheFirst = true;
	
	public CalciumDiffusionModel()
	{
		super();
		// Each model instance gets its own threading strategy, and with it its own thread pool.
		threadingStrategy = new CalciumDiffusionThreadingStrategy( this );
	}
	
	public CalciumDiffusionModel( RootDomain d )
	{
		super( d );
		threadingStrategy = new CalciumDiffusionThreadingStrategy( this );
	}
	
	public void networkCreationCalciumExternal()
	{
		System.out.println( "-------------------------------------" );
		System.out.println( "Auto-Create Network... [CALCIUM]" );
		System.out.println( "-------------------------------------" );
		
		//External box
		float[] cdCenter = new float[3];
		
		// The cube is centered at 100000 on each axis with half side 50000, so it spans 50000 to
		// 150000.
		cdCenter[0] = 100000;
		cdCenter[1] = 100000;
		cdCenter[2] = 100000;
		
		float halfSide = 50000;
		
		CubicStrategy cs = new CubicStrategy( 0 );
		
		CalciumDiffusionModel mainDiffusion = new CalciumDiffusionModel( getManager().rootDomain );		
		CubicCalciumDomain mainCube = new CubicCalciumDomain( getManager().rootDomain, mainDiffusion, cs, true, false, halfSide, cdCenter, false );
		mainCube.ID = "EXTERNAL CALCIUM CUBE";
		
		//Inner sphere
		float[] cdCenter2 = new float[3];
		cdCenter2[0] = 0;
		cdCenter2[1] = 0;
		cdCenter2[2] = 0;
		
		float sRadius = 5010;
		
		CalciumSphericalStrategy ss = new CalciumSphericalStrategy( 0 );
		
		CalciumDiffusionModel innerDiffusion = new CalciumDiffusionModel( getManager().rootDomain );
		CalciumSphericalDomain sphericalBound = new CalciumSphericalDomain( mainCube, innerDiffusion, ss, true, false, sRadius, cdCenter2, false );
		
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		observer.add( CalciumObserver.getInstance() );
		
		//RX Cell
		float mux = 100000;
		float muy = 100000;
		float muz = 100000;
		// The receiver sits at the cube center inside the sphere of radius 5010. The transmitter,
		// placed next, sits 10006.5 lower on z in the cube itself.
		new CalciumCell_RX( sphericalBound, mux, muy, muz, 20, observer );	
		
		observer = new ArrayList<LigandObserver>();
		observer.add( CalciumObserver.getInstance() );
		
		//TX Cell
		mux = 100000;
		muy = 100000;
		muz = 89993.5f;
		
		new CalciumCell_TX( mainCube, mux, muy, muz, 21, observer );	
		
		System.out.println( ">>> SIMULATION DOMAINS DISPOSED! " );
		System.out.println();
	}
	
	public void networkCreationCalciumInternal()
	{
		System.out.println( "-------------------------------------" );
		System.out.println( "Auto-Create Network... [CALCIUM INTRACELLULAR]" );
		System.out.println( "-------------------------------------" );
		
		float[] cdCenter = new float[3];
		float Xsize = 16000;
		
		cdCenter[0] = 100000;
		cdCenter[1] = 100000;
		cdCenter[2] = 100000;
		
		// A diameter of 16000 gives a bounding radius of 8000 around (100000, 100000, 100000).
		float sRadius = Xsize/2;
		
		CalciumSphericalStrategy ss = new CalciumSphericalStrategy( 0 );
		
		//Spherical Domain
		CalciumDiffusionModel innerDiffusion = new CalciumDiffusionModel( getManager().rootDomain );
		CalciumSphericalDomain sphericalCell = new CalciumSphericalDomain( getManager().rootDomain, innerDiffusion, ss, true, false, sRadius, cdCenter, false );
		
		sphericalCell.disposeBGCalcium();
		
		//Remove background ions that reach the bound of the spherical domain
		List<NanoObj> ions = sphericalCell.getAllDisposedObj();
		
		System.out.println( ">>> 1 - BG Ca++ " + sphericalCell.carrierList.size() );
		
		for ( int i=0; i < ions.size(); i++ )
		{
			try
			{

				// Only ions with time to live left are tested, and an ion is destroyed when its
				// outer extent reaches the sphere's bounding radius. A failure on one ion is
				// printed, and the loop goes on to the next.
				if ( ions.get( i ).getTimeToLive() > 0 )
				if ( ions.get( i ).getAbsDistancePlusRadius() >= sphericalCell.getBoundingRadius() )
					ions.get( i ).destroy();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

		}
		
		System.out.println( ">>> 2 - BG Ca++ " + sphericalCell.carrierList.size() );
		
		//RX Cell
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		observer.add( CalciumObserver.getInstance() );

		float mux = 100000;
		float muy = 100000;
		// The receiver is 7450 above the center on z and the transmitter is 2740 below it, so they
		// are 10190 apart.
		float muz = 107450;
		
		new CalciumCell_RX( sphericalCell, mux, muy, muz, 25, observer );
	
		//TX Cell
		observer = new ArrayList<LigandObserver>();
		observer.add( CalciumObserver.getInstance() );
		
		mux = 100000;
		muy = 100000;
		muz = 97260;
		
		new CalciumCell_TX( sphericalCell, mux, muy, muz, 24, observer );	
		
		// The assimilation counter is reset once setup is done, so counting begins with the
		// simulation.
		sphericalCell.BGAssimilationCount = 0;
		
		System.out.println( ">>> 3 - BG Ca++ " + sphericalCell.carrierList.size() );
		
		System.out.println( ">>> SIMULATION DOMAINS DISPOSED! " );
		System.out.println();
	}

	public void move( List<NanoObj> nanoList )
	{
		// An empty list skips the threading strategy. Exceptions are printed and not passed to the
		// caller.
		if ( nanoList.size() > 0 )
			try
			{
				threadingStrategy.move( nanoList );
			}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public synchronized void avoidCollision( AbstractDomain d )
	{
		boolean isDone = false;
		
		try
		{
			// The list is reordered before any collision is handled. If reordering fails, the
			// error is printed and the list is still handled in its current order.
			isDone = reorderCollision_byHeap( d );
		}
		catch ( Exception e )
		{
			System.out.println( "-1- Error on avoidCollision. Collisionlist: "+d.getCollisionsList().size()+" - "+e.toString() );
			e.printStackTrace();
		}
		
		try
		{
			// The size is read once, before any collision is handled.
			int size = d.getCollisionsList().size();
			
			for ( int i=0; i < size; i++ )
			{
				d.getCollisionsList().get( i ).handleCollision();
			}
		}
		catch ( Exception e )
		{
			System.out.println( "-2- Error on avoidCollision. "+d.getCollisionsList().size()+" - "+e.toString()+ " - isDone: "+ isDone);
			e.printStackTrace();
		}
			
		// The list is cleared whether or not handling failed, so the next step starts empty.
		d.getCollisionsList().clear();
	}
	
	public void networkCreation()
	{
		// The internal intracellular layout is the one that gets built.
		networkCreationCalciumInternal();
	}

	@Override
	public AbstractThreadingStrategy getThreadingStrategy()
	{
		return threadingStrategy;
	}
}
