/*
 * Moves one slice of nano objects like FlowModelMoveThread, but also advances each position here.
 * After laminarFlowMovement and each object's motion strategy, carriers get their velocity reset
 * to the sum of MM and MS, as does every object while ddt is below 1. Carriers then move by that
 * sum. Other objects move by their stored velocity divided by ddt_step.
 */
package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FlowModelMoveThread2Timesteps implements Runnable {

	protected List<NanoObj> partialNanoObjList = new ArrayList<NanoObj>();
	protected BloodFlowModel model;
	protected int size = 0;

	public CountDownLatch latch;
	public int ddt_step = 1; 

	public FlowModelMoveThread2Timesteps(List<NanoObj> L, CountDownLatch latch, MobilityModel m) {
		this.partialNanoObjList = L;
		this.model = (BloodFlowModel) this.partialNanoObjList.get(0).getDomain().getMobilityModel();
		this.size = partialNanoObjList.size();
		this.latch = latch;
		
		// This is the number of whole time steps per time unit, truncated toward zero: timeUnit 1
		// and _dt 0.25 give 4. A result of 0 makes the non-carrier move a float division by zero,
		// giving infinite or NaN coordinates.
		this.ddt_step = (int) (m.getManager().configWrapper.timeUnit / m.getManager().configWrapper._dt);
	}

	@Override
	public void run() {
		try {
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
							
							//time between two time steps will divide the total velocity
							//e.g. if timeStep is in microseconds and desired time is in second
							// it will be a division by 1000000 (10^6)
							// number of time step between two time units 
							float[] vTOT = new float[3];
							
							// For a non-carrier with ddt of 1 or more, the velocity is not
							// recombined and vTOT stays zero here, but it is replaced below.
							if ((p instanceof CarrierObj) || (p.getManager().configWrapper.ddt < 1)) {
								
								float[] vMM = p.getVelocityComponentMM(); 
								float[] vMS = p.getVelocityComponentMS();
								
								vTOT[0] = vMS[0] + vMM[0]; 
								vTOT[1] = vMS[1] + vMM[1]; 
								vTOT[2] = vMS[2] + vMM[2];  			
														
								float[] anglesTOT = p.getVelocityAngles(vTOT[0], vTOT[1], vTOT[2]);
								float vModuleTOT = (float) Math.sqrt(  (vTOT[0] *vTOT[0]) + (vTOT[1] *vTOT[1]) + (vTOT[2] *vTOT[2])  );
								p.setVelocityComponent(vModuleTOT, anglesTOT[0], anglesTOT[1]);
								
							}	
								
							
							int divider = 1;
							
							// Non-carriers read back their stored velocity component and spread it
							// over ddt_step steps. Carriers keep divider 1 and take the whole
							// summed vector.
							if (p instanceof CarrierObj == false) {
								vTOT = p.getVelocityComponent();
								divider = ddt_step; 
							}
								
									
							// The new position is built in a fresh array and applied through
							// setCenter.
							float nano_center[] = p.getCenter();
							float[] center = new float[3];
							center[0] = nano_center[0];
							center[1] = nano_center[1];
							center[2] = nano_center[2];	
							
							center[0] +=  ( vTOT[0] /  divider);	
							center[1] +=  ( vTOT[1] /  divider);	
							center[2] +=  ( vTOT[2] /  divider);
							p.setCenter(center[0], center[1], center[2]);	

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
				// As in FlowModelMoveThread, any error ends the process before the latch is
				// counted down.
				System.exit(0);
			}
		}// for loop

		latch.countDown();
	}
}
