/*
 * Checks one contiguous slice of a shared object list for pairwise collisions and for collisions
 * with the active domain's inner bound. Each task pairs each object in its slice with later
 * objects only, so every pair is examined once across all slices. When it finishes, the task
 * counts down a shared latch.
 */
package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CalciumCheckCollisionNanoObj implements Runnable
{
	private List<NanoObj> objsToCheck = new ArrayList<NanoObj>();
	private MobilityModel model;
	private int start;
	private int stop;
	public CountDownLatch latch;
	public AbstractDomain activeDomain = null;
	
	public CalciumCheckCollisionNanoObj( int start, int stop, List<NanoObj> objsToCheck, MobilityModel model, AbstractDomain activeDomain, CountDownLatch latch )
	{
		this.objsToCheck = objsToCheck;
		this.model = model;
		this.start = start;
		this.stop = stop;
		this.latch = latch;
		this.activeDomain = activeDomain;
	}
	
	public void run()
	{
		AbstractCollisionDomainStrategy strategy = activeDomain.getCollisionStrategy();
		boolean isFinish = false;
		NanoObj n = null;
				
		try
		{
			for ( int i=start; i < stop; i++ )
			{
				n = objsToCheck.get( i );
				isFinish = false;
			
				// The scan for one object stops at the first later object whose outer extent is
				// below this object's inner extent. The remaining objects are treated as out of
				// reach, which relies on the order the caller sorted the list into.
				for ( int j=i+1; j < objsToCheck.size() && !isFinish; j++ )
				{
					if ( objsToCheck.get( j ).getAbsDistancePlusRadius() >= n.getAbsDistanceMinusRadius() )
					{
						model.detectCollision( objsToCheck.get( j ), n );
					}
					else
					{
						isFinish=true;
					}
				}
			
				// Each object in the slice is also tested against the bound of the domain it
				// belongs to, whether or not any pair matched.
				strategy.checkInternalCollisionBound( n );
			}
		}
		finally
		{
			// Counted down even when a check throws, so the caller awaiting every slice is released.
			latch.countDown();
		}
	}
}
