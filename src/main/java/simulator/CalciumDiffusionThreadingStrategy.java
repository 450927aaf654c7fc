/*
 * Runs the calcium model's movement and collision work on a fixed pool with one thread per
 * available processor. move splits the object list into one slice per thread and waits on a latch
 * until every slice is done. checkCollision first sorts the list, checks object pairs in four
 * slices per thread, waits, and merges the per-thread collision lists into the active domain. It
 * then tests the active domain's objects against its child domains.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.HeapSorter;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalciumDiffusionThreadingStrategy extends AbstractThreadingStrategy
{
	private final int maxThreads = Runtime.getRuntime().availableProcessors();
	private ExecutorService executorThreads = Executors.newFixedThreadPool( maxThreads );

	public CalciumDiffusionThreadingStrategy( MobilityModel m)
	{
		super(m);
	}
	
	public void move( List<NanoObj> nanoList )
	{
		int div = maxThreads;
		int size = nanoList.size();
		
		// An empty list submits no task, so its latch starts at zero.
		CountDownLatch latch = new CountDownLatch( size > 0 ? 1 : 0 );
		
		// With more objects than threads, each of the first div-1 slices gets size/div objects and
		// the last slice takes the rest. For 10 objects on 4 threads the slices are 2, 2, 2 and 4.
		// Here intPart is always at least 1, so the latch counts one per slice.
		if ( size > div )
		{
			int intPart = size/div;
			
			if ( intPart > 0 )
				latch = new CountDownLatch( div );
			
			for ( int i=0; i < div-1; i++ )
				executorThreads.execute( new DiffusionModelMoveThread( nanoList.subList( (intPart*i), (intPart*(i+1)) ), latch ) );
			
			executorThreads.execute( new DiffusionModelMoveThread( nanoList.subList( (intPart*(div-1)), size ), latch ) );
		}
		else
		{
			// With no more objects than threads, a single task moves the whole list.
			if ( size > 0 )
				executorThreads.execute( new DiffusionModelMoveThread( nanoList, latch ) );
		}
		
		try
		{
			latch.await();
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void checkCollision( List<NanoObj> objsToCheck )
	{
		AbstractDomain activeDomain = null;
		
		if ( objsToCheck.size() > 0 )
		{
			activeDomain = objsToCheck.get( 0 ).getDomain();
			HeapSorter h = new HeapSorter();
			// The pair sweep's early exit depends on this sorted order, so sorting has to come
			// before the tasks are submitted.
			h.sort( objsToCheck );
			
			try
			{
				// Example with 8 processors: threadCount is 32. For 100 objects, subList is 3 and
				// residue is 4, so slices 0 to 30 hold 3 objects each and the last slice covers
				// indices 93 to 100.
				int threadCount = maxThreads*4;
				
				int subList = objsToCheck.size()/threadCount;
				int residue = objsToCheck.size()%threadCount;
				
				CountDownLatch latch = new CountDownLatch( 1 );
				
				// With fewer objects than threadCount, subList is 0 and only the final task runs.
				// Its range is from 0 to the full size, matching a latch of 1.
				if ( subList > 0 )
					latch = new CountDownLatch( threadCount );
				
				if ( subList > 0 )
				{
					for ( int i=0; i < threadCount-1; i++ )
						executorThreads.execute( new CalciumCheckCollisionNanoObj( i*subList, (i+1)*subList, objsToCheck, m, activeDomain, latch ) );
				}
	
				if ( residue == 0 )
				{
					executorThreads.execute( new CalciumCheckCollisionNanoObj( (threadCount-1)*subList, threadCount*subList, objsToCheck, m, activeDomain, latch ) );
				}
				else
				{
					executorThreads.execute( new CalciumCheckCollisionNanoObj( (threadCount-1)*subList, objsToCheck.size(), objsToCheck, m, activeDomain, latch ) );
				}
				
				latch.await();
				
				// The per-thread collision lists are merged only after every slice has counted
				// down.
				activeDomain.joinAllCollisionsLists();
				
			}
			catch ( Exception e1 )
			{
				e1.printStackTrace();
			}
			
			try
			{
				if ( objsToCheck.size() > 0 )
				{
					int objSize = objsToCheck.size();
					
					List<AbstractDomain> domainToCheck = m.reorderDomain_byHeap( activeDomain );
					
					boolean isFinish = false;
					
					for ( int i=0; i < domainToCheck.size(); i++ )
					{
						isFinish=false;
						
						try
						{
							
							for ( int j=0; j < objSize && !isFinish; j++ )
							{								
								// Objects no longer in the active domain are skipped.
								if ( objsToCheck.get( j ).getDomain() == activeDomain )
								{
									//Checking for collision of internal domain
									float Dplus = domainToCheck.get( i ).getDistance()+domainToCheck.get( i ).getBoundingRadius();
									float Dminus = domainToCheck.get( i ).getDistance()-domainToCheck.get( i ).getBoundingRadius();
									float Nplus = objsToCheck.get( j ).getAbsDistancePlusRadius();
									float Nminus = objsToCheck.get( j ).getAbsDistanceMinusRadius();

									// Once a child domain's inner edge lies beyond an object's
									// outer extent, the scan for that domain stops.
									if ( Dminus > Nplus )
									{
										isFinish = true;
									}
									else if ( ( Dminus <= Nminus && Nminus <= Dplus ) || ( Dminus >= Nminus && Nplus >= Dminus ) || ( Dplus <= Nplus && Nminus <= Dplus ) )
									{
										try
										{
											domainToCheck.get( i ).getCollisionStrategy().checkExternalCollisionBound( domainToCheck.get( i ), objsToCheck.get( j ) );
										}
										catch ( Exception e )
										{
											e.printStackTrace();
										}
									}
								}
							}
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
					}
				}
			}
			catch ( Exception e1 )
			{
				e1.printStackTrace();
			}
		}
	}
}
