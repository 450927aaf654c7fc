/*
 * Moves and collision-checks a list of objects on a fixed thread pool with one thread per
 * available processor. move cuts the list into contiguous slices and hands each slice to a
 * DiffusionModelMoveThread. It then waits on a CountDownLatch whose count equals the number of
 * tasks submitted. checkCollision first heap-sorts the list and runs
 * CheckNanoObjCollisionThreadLatch tasks over index ranges of the sorted list. After those tasks
 * finish, it merges the domain's collision lists and tests each object of the active domain
 * against the domains returned by the model's reorderDomain_byHeap, on the calling thread. Both
 * methods share the one pool and return only after the latch opens or the wait is interrupted.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.CheckNanoObjCollisionThreadLatch;
import MainLibrary.HeapSorter;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewDiffusionThreadingStrategy extends AbstractThreadingStrategy
		{
	private final int maxThreads = Runtime.getRuntime().availableProcessors();
	private ExecutorService executorThreads;
	
	public NewDiffusionThreadingStrategy(MobilityModel m) {
		super(m);
		executorThreads = Executors.newFixedThreadPool(maxThreads);
		}

	@Override
	public void move(List<NanoObj> nanoList) {
		// Slicing starts only when there are more objects than processors. For example, with 4
		// processors and 10 objects intPart is 2, so the tasks get [0,2), [2,4), [4,6) and the
		// last gets [6,10). The latch counts 4, one per task.
		int div = maxThreads;
		int intPart;
		int size = nanoList.size();
		int i;
		// A latch of one covers the single-task path. With zero objects no task runs, so the latch
		// starts at zero.
		CountDownLatch latch = new CountDownLatch(size > 0 ? 1 : 0);
		if(size > div)
			{
			intPart = size / div;
			if(intPart > 0)
				latch = new CountDownLatch(div);

			for(i = 0; i < div - 1; i++)
				{
				executorThreads.execute(new DiffusionModelMoveThread(
						nanoList.subList(intPart * i, intPart * (i + 1)), latch));
				}
			// The last slice runs to size, so the remainder of the division lands in it rather
			// than being left out.
			executorThreads.execute(new DiffusionModelMoveThread(nanoList.subList(intPart * (div - 1), size), latch));
			}
		else
			{
			// With at most div objects, a single task takes the whole list, which matches the
			// latch count of one set above.
			if(size > 0)
				executorThreads.execute(new DiffusionModelMoveThread(nanoList, latch));
			}
		
		try
			{
			latch.await();
			}
		catch (InterruptedException e)
			{
			e.printStackTrace();
			}
	}

	@Override
	public void checkCollision( List<NanoObj> objsToCheck) 
		{
		
		//HeapSorter of particles
		AbstractDomain activeDomain = null;
		
		if (objsToCheck.size() > 0)
			{
			activeDomain = objsToCheck.get(0).getDomain();
			
			// The sort comes before both phases. The domain scan below stops at the first object
			// lying wholly before a domain, and that early stop depends on objects arriving in
			// this order.
			HeapSorter h = new HeapSorter();
			h.sort(objsToCheck);
		
			try	{

				// Work is cut into four ranges per processor. For example, with 4 processors and
				// 50 objects, threadCount is 16, subList 3 and residue 2. Fifteen tasks cover
				// [0,45), the last covers [45,50), and the latch counts 16.
				int threadCount = maxThreads * 4;
				int subList = objsToCheck.size() / threadCount;
				int residue = objsToCheck.size() % threadCount;
				CountDownLatch latch = new CountDownLatch(1);
				if(subList > 0)
					latch = new CountDownLatch(threadCount);

				if(subList > 0)
					for (int i = 0; i < threadCount - 1; i++)
						executorThreads.execute(new CheckNanoObjCollisionThreadLatch(
								i * subList, (i + 1) * subList, objsToCheck, m, activeDomain, latch));

				// With fewer objects than threadCount, subList is 0 and the loop submits nothing.
				// This single task then covers [0, size) against the latch of one.
				if(residue == 0)
					executorThreads.execute(new CheckNanoObjCollisionThreadLatch(
							(threadCount - 1) * subList, threadCount * subList, objsToCheck, m, activeDomain, latch));
				else
					executorThreads.execute(new CheckNanoObjCollisionThreadLatch(
							(threadCount - 1) * subList, objsToCheck.size(), objsToCheck, m, activeDomain, latch));

				latch.await();
				// This is called only after the latch opens, so every range task has finished
				// before the lists are merged.
				activeDomain.joinAllCollisionsLists();
				
				}catch (Exception e1)
					{
					e1.printStackTrace();
					}
			}
			
		try
			{
			if (objsToCheck.size() > 0)	
				{
				int objSize = objsToCheck.size();
				List<AbstractDomain> domainToCheck = m.reorderDomain_byHeap(activeDomain);
				
				boolean isFinish = false;
				for (int i = 0; i < domainToCheck.size(); i++)
					{
					isFinish = false;
					try
						{
					
						for (int j = 0; j < objSize; j++)
							{
							if(isFinish)
								break;
							
							// Only objects still in the domain that was active at the start are
							// checked against the other domains.
							if (objsToCheck.get(j).getDomain() == activeDomain)
								{
								// Dminus..Dplus is the domain's distance band and Nminus..Nplus is
								// the object's band. A bound check runs when the bands overlap,
								// e.g. a domain at [4,6] and an object at [5,7].
								float Dplus = domainToCheck.get(i).getDistance() + domainToCheck.get(i).getBoundingRadius();
								float Dminus = domainToCheck.get(i).getDistance() - domainToCheck.get(i).getBoundingRadius();
								float Nplus = objsToCheck.get(j).getAbsDistancePlusRadius();
								float Nminus = objsToCheck.get(j).getAbsDistanceMinusRadius();
								// Once a domain's near edge lies past an object's far edge, the
								// remaining objects are skipped for that domain.
								if (Dminus > Nplus)
									isFinish = true;
								else
								if (((Dminus <= Nminus) && (Nminus <= Dplus)) || ((Dminus >= Nminus) && (Nplus >= Dminus))
										|| ((Dplus <= Nplus) && (Nminus <= Dplus)))
									{
										try
											{
											domainToCheck.get(i).getCollisionStrategy().checkExternalCollisionBound(
													domainToCheck.get(i), objsToCheck.get(j));
											}catch (Exception e)
												{
												e.printStackTrace();
												}
									}
								}
						
							}
					}catch(Exception e)
						{
						e.printStackTrace();
						}
				
				}
			}
			}catch (Exception e1) 
				{
				e1.printStackTrace();
				}
		
		}
	
}
