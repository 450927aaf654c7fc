/*
 * Moves a slice of nano objects through their motion strategies as a Runnable and signals
 * completion through a shared CountDownLatch, so a coordinator can wait for every slice of a step.
 * Any exception, or any change in the list length, ends the process.
 */
package simulator;

import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DiffusionModelMoveThread implements Runnable{

	protected List<NanoObj> partialNanoObjList = new ArrayList<NanoObj>(); 
	protected int size = 0;
	
	public CountDownLatch latch;

	public DiffusionModelMoveThread(List<NanoObj> nanoList, CountDownLatch latch){
		partialNanoObjList = nanoList;
		// Size is fixed here and compared on every iteration; a differing length mid-run
		// terminates the JVM.
		size = partialNanoObjList.size();
		this.latch = latch;
	}

	@Override
	public void run(){
		
		NanoObj p = null;
		for (int i=0; i<size; i++){
			try{
				if (size != partialNanoObjList.size()){
					System.out.println("========================");
					System.out.println("DiffusionModelMoveThread -> partialNanoList.size is changed!!! from: " + size + " to: " + partialNanoObjList.size());
					System.out.println("========================");
					System.exit(0);
				}
				else{
					p = partialNanoObjList.get(i);
					if (p != null){
						p.getMotionStrategy().move(p);
					}
				}
				
			}
			catch(Exception e){
				System.out.println("--Error on DiffusionModelMoveThread.run() - SIZE: " + size + " - p.size(): " + partialNanoObjList.size()
						+ "  -  p: " + p.getTypeNanoObj());
				e.printStackTrace();
				System.exit(0);
			}
		}
		// Counted down only after the whole slice has moved, so a waiting caller resumes once
		// every runnable sharing the latch has finished.
		latch.countDown();
	}	
}
