/*
 * Parallelises movement and collision checks like the diffusion variant, but with two differences
 * in how work is cut. move always aims for four slices per processor and runs
 * FlowModelMoveThread2Timesteps tasks that also receive the model. checkCollision's second phase
 * is parallel too: the model's reordered domain list is split into index ranges for
 * CheckDomainCollisionThread tasks. Every one of those tasks shares the active domain's carrier
 * list. Each phase waits on its own latch before going on, so the method returns only after all
 * submitted tasks have counted down.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.CarrierObj;
import MainLibrary.CheckNanoObjCollisionThreadLatch;
import MainLibrary.HeapSorter;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewFlowThreadingStrategy extends AbstractThreadingStrategy
	{
	private final int maxThreads = Runtime.getRuntime().availableProcessors();
	private ExecutorService executorThreads;

	public NewFlowThreadingStrategy(MobilityModel m)
		{
		super(m);
		executorThreads = Executors.newFixedThreadPool(maxThreads);
		}

	@Override
	public void move(List<NanoObj> nanoList)
		{
		// For example, with 4 processors and 40 objects, div is 16 and intPart 2. Fifteen tasks
		// cover [0,30), and the last covers [30,40) so it takes the remainder. Lists of 16 or
		// fewer objects go to one task.
		int div = maxThreads * 4;
		int intPart;
		int size = nanoList.size();
		int i;
		CountDownLatch latch = new CountDownLatch(size > 0 ? 1 : 0);
		if (size > div)
			{
			intPart = size / div;
			if (intPart > 0)
				latch = new CountDownLatch(div);

			for (i = 0; i < div - 1; i++)
				executorThreads.execute(
						new FlowModelMoveThread2Timesteps(nanoList.subList(intPart * i, intPart * (i + 1)), latch, m));

			executorThreads.execute(
					new FlowModelMoveThread2Timesteps(nanoList.subList(intPart * (div - 1), size), latch, m));
			}
		else
			if (size > 0)
				executorThreads.execute(new FlowModelMoveThread2Timesteps(nanoList, latch, m));

		try
			{
			// With an empty list no task is submitted and the latch starts at zero.
			latch.await();
			}
		catch (InterruptedException e)
			{
			e.printStackTrace();
			}
		}

	@Override
	public void checkCollision(List<NanoObj> objsToCheck)
		{
		//HeapSorter of particles
		AbstractDomain activeDomain = null;
		int objToCheck_size = objsToCheck.size();
		if (objToCheck_size > 0)
			{
			activeDomain = objsToCheck.get(0).getDomain();

			HeapSorter h = new HeapSorter();
			h.sort(objsToCheck);

			try
				{
				// The objects are ranged as in move. With 4 processors and 50 objects, 15 tasks of
				// 3 cover [0,45) and the last covers [45,50). Below 16 objects, one task covers
				// everything against a latch of one.
				int threadCount = maxThreads * 4;
				int subList = objToCheck_size / threadCount;
				int residue = objToCheck_size % threadCount;
				CountDownLatch latch = new CountDownLatch(1);
				if (subList > 0)
					{
					latch = new CountDownLatch(threadCount);
					for (int i = 0; i < threadCount - 1; i++)
						executorThreads.execute(new CheckNanoObjCollisionThreadLatch(i * subList, (i + 1) * subList,
								objsToCheck, m, activeDomain, latch));
					}

				if (residue == 0)
					executorThreads.execute(new CheckNanoObjCollisionThreadLatch((threadCount - 1) * subList,
							threadCount * subList, objsToCheck, m, activeDomain, latch));
				else
					executorThreads
							.execute(new CheckNanoObjCollisionThreadLatch((threadCount - 1) * subList, objToCheck_size,
									objsToCheck, m, activeDomain, latch));
				latch.await();
				// The lists are merged only after every range task has counted down.
				activeDomain.joinAllCollisionsLists();
				}
			catch (Exception e1)
				{
				e1.printStackTrace();
				}
			}

		try
			{
			if (objToCheck_size > 0)
				{
				//riordino i domini voluti dall'observer
				List<AbstractDomain> domainToCheck = m.reorderDomain_byHeap(activeDomain);
				try
					{
					int d_size = domainToCheck.size();
					// The carrier list is read straight from the active domain's observer and
					// handed to every domain task, so all of them share it.
					List<CarrierObj> carrierList = activeDomain.getLivingObjObserver().activeCarrierList;
					// The domain phase is skipped when there are no domains to check or no active
					// carriers.
					if (d_size > 0 && carrierList.size() > 0)
						{
						// Here domains rather than objects are split, with the same
						// four-per-processor ranging and a last range that absorbs the remainder.
						int threadCount = maxThreads * 4;
						int subList = d_size / threadCount;
						int residue = d_size % threadCount;
						CountDownLatch latch = new CountDownLatch(1);
						if (subList > 0)
							{
							latch = new CountDownLatch(threadCount);
							for (int i = 0; i < threadCount - 1; i++)
								executorThreads
										.execute(new CheckDomainCollisionThread(i * subList, (i + 1) * subList,
												domainToCheck, m, activeDomain, carrierList, latch));
							}

						if (residue == 0)
							executorThreads.execute(new CheckDomainCollisionThread((threadCount - 1) * subList,
									threadCount * subList, domainToCheck, m, activeDomain, carrierList, latch));
						else
							executorThreads.execute(new CheckDomainCollisionThread((threadCount - 1) * subList, d_size,
									domainToCheck, m, activeDomain, carrierList, latch));

						// checkCollision returns only after every domain task has counted down.
						latch.await();
						}
					}
				catch (Exception e1)
					{
					e1.printStackTrace();
					}
				}
			}
		catch (Exception e1)
			{
			e1.printStackTrace();
			}
		}

	}
