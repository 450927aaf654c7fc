/*
 * Moves one slice of nano objects through a step. The domain's BloodFlowModel first runs
 * laminarFlowMovement over the whole slice. Then each non-null object runs its own motion strategy
 * and has its velocity reset to the sum of its MM and MS components. The shared latch is counted
 * down once the slice is done, so a caller can await every slice.
 */
package simulator;

import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FlowModelMoveThread implements Runnable {

	protected List<NanoObj> partialNanoObjList = new ArrayList<NanoObj>();
	protected BloodFlowModel model;
	protected int size = 0;

	public CountDownLatch latch;

	public FlowModelMoveThread(List<NanoObj> L, CountDownLatch latch) {
		this.partialNanoObjList = L;
		// The model comes from the first object's domain, so an empty list fails here, and that
		// domain's mobility model must be a BloodFlowModel.
		this.model = (BloodFlowModel) this.partialNanoObjList.get(0).getDomain().getMobilityModel();
		this.size = partialNanoObjList.size();
		this.latch = latch;
	}

	@Override
	public void run() {
		try {
			// A failure here is only printed, and the per-object moves below still run.
			model.laminarFlowMovement(partialNanoObjList);
		} catch (Exception e1) {			
			e1.printStackTrace();
		}

		NanoObj p = null;

		for (int i = 0; i < this.size; i++) {
			try {

				p = partialNanoObjList.get(i);

				if (p != null) {
					p.getMotionStrategy().move(p);						
					
					float[] vMM = p.getVelocityComponentMM(); 
					float[] vMS = p.getVelocityComponentMS();
					float[] vTOT = new float[3]; 
					
					// E.g. MS (1, 0, 0) plus MM (0, 2, 0) gives (1, 2, 0), with a module of about
					// 2.236.
					vTOT[0] = vMS[0] + vMM[0]; 
					vTOT[1] = vMS[1] + vMM[1]; 
					vTOT[2] = vMS[2] + vMM[2];  			
											
					float[] anglesTOT = p.getVelocityAngles(vTOT[0], vTOT[1], vTOT[2]);
					float vModuleTOT = (float) Math.sqrt(  (vTOT[0] *vTOT[0]) + (vTOT[1] *vTOT[1]) + (vTOT[2] *vTOT[2])  );
					
					p.setVelocityComponent(vModuleTOT, anglesTOT[0], anglesTOT[1]);

				} else {
					System.out.println("========================");
					System.out.println(this.partialNanoObjList.get(0).getDomain().ID);
					System.out.println("FlowModelMoveThread -> p is NULL!!! - size: " + size + " - Iteration: " + i);
					System.out.println("disposed: "+this.partialNanoObjList.get(0).getDomain().getAllDisposedObj().size()+" - undisposed: "+this.partialNanoObjList.get(0).getDomain().getAllUndisposedObj().size());
					System.out.println("========================");
				}

			} catch (Exception e) {
				System.out.println("--Error on FlowModelMoveThread.run() - SIZE: " + size + " - p.size(): " + partialNanoObjList.size());
				e.printStackTrace();
				// Any error on one object ends the whole process, so the latch is never counted
				// down.
				System.exit(0);
			}
		}// for loop

		latch.countDown();
	}
}
