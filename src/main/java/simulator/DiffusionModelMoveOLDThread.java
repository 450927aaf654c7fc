/*
 * Runs one motion step for a slice of nano objects on a daemon thread, calling each object's
 * motion strategy in list order. The slice size is fixed at construction, and the whole process
 * exits if the list length differs while it runs.
 */
package simulator;

import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;

public class DiffusionModelMoveOLDThread extends Thread{

	protected List<NanoObj> partialNanoObjList = new ArrayList<NanoObj>(); 
	protected MobilityModel model; 
	protected int size = 0;
	
	public DiffusionModelMoveOLDThread(List<NanoObj> nanoList){
		partialNanoObjList = nanoList;
		// get(0) requires a non-empty list; the model is taken from the first object's domain.
		this.model = this.partialNanoObjList.get(0).getDomain().getMobilityModel();
		
		size = partialNanoObjList.size();
		// As a daemon, a thread that is still running does not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public void run(){
		
		NanoObj p = null;
		for (int i=0; i<size; i++){
			try{
				// The list is shared with the caller; a change in its length mid-run stops the JVM
				// rather than moving a partial slice.
				if (size != partialNanoObjList.size()){
					System.out.println("========================");
					System.out.println("DiffusionModelMoveOLDThread -> partialNanoList.size is changed!!! from: " + size + " to: " + partialNanoObjList.size());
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
				// Other failures are only logged, and the loop goes on to the next object.
				System.out.println("--Error on DiffusionModelMoveOLDThread.run() - SIZE: " + size + " - p.size(): " + partialNanoObjList.size());
				e.printStackTrace();
			}
		}
	}	
}
