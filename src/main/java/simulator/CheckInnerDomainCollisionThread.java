package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Worker that checks one slice of a shared object list for collisions with the domain bound, then
 * signals the shared latch.
 */
public class CheckInnerDomainCollisionThread implements Runnable{
	
	private List<NanoObj> objsToCheck=new ArrayList<NanoObj>();
	private int start;
	private int stop;
	
	public CountDownLatch latch;
	
	public AbstractDomain mainDomain=null;
	
	public CheckInnerDomainCollisionThread(int start,int stop,AbstractDomain mainDomain,List<NanoObj> objsToCheck,CountDownLatch latch){
		
		this.objsToCheck=objsToCheck;
		this.start=start;
		this.stop=stop;
		this.latch=latch;
		this.mainDomain=mainDomain;
		
	}
	



	public void run() {
		
	
		
		try {
			// Range is start inclusive, stop exclusive; subList is a view backed by the shared
			// list.
			mainDomain.getCollisionStrategy().checkInternalCollisionBound(objsToCheck.subList(start, stop));
			
		} finally {
			// In a finally block, so an exception above still counts the latch down and releases
			// a waiting caller.
			latch.countDown();
		}
		
	}

}
