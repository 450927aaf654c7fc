package simulator;
import MainLibrary.LigandObserver;
import MainLibrary.LinearMotion;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.NoMotion;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BloodFlowModel extends MobilityModel {

	// ************************************************************
	// ***************** Construction parts*************************
	// ************************************************************

	public int nodeCount = 0;
	public long createdCells = 0;
	public long notCreatedCells = 0;

	// ************************************************************
	// ***************** Intra-vessel flux parts*****************
	// ************************************************************

	// vessel length
	float depth = 88500f; // nm
	// margin and space created by the end of each vessel toward the next vessel
	float marginIterativeCreation = 1000.f; //nm


	// ************************************************************
	// ***************** Circulating Tumor Cell (CTC)s and Receptor Expressing (RX) CTCs****************
	// ***************** creation time
	float creationTimeCTC = 0.f;
	int typeCTC;
	int typeRBC;
	int typeWBC;
	int typePLA;


	// ***************** level of lateral spawning (measured from
	// center to radius)
	float latCTC = 0.f;// fraction of the radius
	// angular location of the CTC (in units of PI)
	float angleCTC = 0.f;

	// ***************** radial level of the RX-CTC
	double latRXCTC = 0;// fraction of the RX-CTC spawning radius
	int typeRXCTC;


	// ***************** level of RX-CTC distance from the CTC
	float distanceFromCTC = 0.f;// [nm] axial distance from the CTC


	// angular location of the RX-CTC (in units of PI)
	float angleRXCTC = 0.f;



	BloodCellFactory myFactory = null;

	// Saves the positions of a block of blood cells and re-creates them along the vessel
	static class BloodCellFactory
	{
		// original cell structures
		ArrayList<Float[]> firstMacrophageC = new ArrayList();
		ArrayList<Float[]> firstRedBloodCellC = new ArrayList();
		ArrayList<Float[]> firstPlateletC = new ArrayList();
		CylindricBloodVesselDomain mainCylinder; // dimensions and positioning

		float[] cylAbsCenter;
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		BloodFlowModel model;

		/**
		 * Records the centers of an existing block of cells as the template for later blocks, and
		 * fixes the CTC emission time and axial spawn offset.
		 */
		BloodCellFactory(CylindricBloodVesselDomain domain, BloodFlowModel model, ArrayList<Macrophage> WBC, ArrayList<RedBloodCell> RBC,ArrayList<PlateletVessel> PLA, float creationTimeCTC){

			// save position of the original data
			for (Macrophage current : WBC){

				// The center is copied into a new array, so later motion of the template cell does
				// not move the saved pattern.
				Float[] currentCenter={current.getCenter()[0],current.getCenter()[1],current.getCenter()[2]};
				firstMacrophageC.add(currentCenter);
			}
			for (RedBloodCell current : RBC){

				Float[] currentCenter={current.getCenter()[0],current.getCenter()[1],current.getCenter()[2]};
				firstRedBloodCellC.add(currentCenter);
			}
			for (PlateletVessel current : PLA){

				Float[] currentCenter={current.getCenter()[0],current.getCenter()[1],current.getCenter()[2]};
				firstPlateletC.add(currentCenter);
			}

			mainCylinder=domain; // dimensions and positioning
			cylAbsCenter = mainCylinder.getAbsCenter();
			this.model=model;
			// Registers the factory on the model, so the model holds a reference back to this
			// factory.
			this.model.myFactory=this;
			// emission time of the CTC in time steps
			this.emissionTime = (long) Math.ceil((creationTimeCTC/model.getManager().configWrapper._dt)/Math.pow(10,model.getManager().configWrapper.u)); // [TS]

			// Buffered part par
			this.displacement = -1 * (mainCylinder.getHeight() / 2.f -  2*model.depth);

			}

			long emissionTime=0l;
			float displacement;

			boolean hasCreatedCTC=false;
			boolean hasCreatedRXCTC=false;

			int wastedLimit = 2000;
				int wastedAttempt = 0;

				/**
				 * Generation process in Vessel ...
				 * BLOOD CELL (Macrophage, Red blood cell ...) packets
				 * @param displacement number of the block along the vessel
				 */

				public void generationProcess(int displacement,Color color)
				{




						// Block index along the vessel. Zero leaves the saved positions unshifted
						// on the axis.
						int aa = displacement;


						// ================================================
						// ============= Copia dei parametri di costruzione del modello
						// ================================================
						float depth = model.depth;	// lunghezza vaso sanguigno [nm]
						// These are local copies. nodeCount and createdCells are incremented
						// below, but the model fields themselves do not change in this method.
						float marginIterativeCreation =model.marginIterativeCreation; // spazio tra un blocco e il successivo
						int nodeCount = model.nodeCount;
						long createdCells = model.createdCells;


					Random random = new Random();


					// Create vector for the possibility to rotate the pattern
					SimpleVector dVersor = mainCylinder.getDirectionP();
					// WBC
					int size=firstMacrophageC.size();
					System.out.println("=========================");
					System.out.println("Macrophage - SIZE: " + size + " - aa: " +aa);
					System.out.println("Blood Cell - SIZE: " + firstRedBloodCellC.size() + " - aa: " +aa);
					System.out.println("Platelet Cell - SIZE: " + firstPlateletC.size() + " - aa: " +aa);
					System.out.println("=========================");

					// One angle is drawn per call and shared by all three cell loops, so
					// macrophages, red cells and platelets of the same block rotate together and
					// keep their relative layout.
					float angle = (float) (2 * Math.PI * random.nextDouble());

					for (int i=0;i<size;i++)
					{

						float[] center= new float[3];

						// Take master coordinates (where the block before was saved)
						center[0]=firstMacrophageC.get(i)[0];
						center[1]=firstMacrophageC.get(i)[1];
						center[2]=firstMacrophageC.get(i)[2];

						// let's place baricenter in the zero point to apply the
						// rotation around principal axis, let's place in the vessel center:
						// - x,z translation
						// - y dislocation
						center[0]=center[0]-cylAbsCenter[0];
						// Each block is shifted along the axis by one vessel length plus the
						// margin per block index. Example: aa=2 gives (88500+1000)*2 = 179,000 nm.
						// The shift is applied before the rotation, so it turns with the block.
						center[1]=center[1]-cylAbsCenter[1]+(depth+marginIterativeCreation)*aa;
						center[2]=center[2]-cylAbsCenter[2];


						SimpleVector centerVector=new SimpleVector(center);

						//Creation of the rotation
						Matrix rotation= new Matrix();
						// Rotation about the vessel direction, applied to coordinates made
						// relative to the absolute center, so cells turn around the vessel axis
						// rather than the world origin.
						rotation.rotateAxis(dVersor, angle);
						centerVector.rotate(rotation);
						centerVector.x+=cylAbsCenter[0];
						centerVector.y+=cylAbsCenter[1];
						centerVector.z+=cylAbsCenter[2];

						// Dislocation done ...
						observer=new ArrayList<LigandObserver>();

						observer.add(CD40LObserver.getInstance());


						Macrophage macrophage=new Macrophage(mainCylinder, centerVector.x, centerVector.y, centerVector.z, model.typeWBC, observer);

						macrophage.burstEmission = 0;


						// A cell with no time to live counts as a wasted attempt and is destroyed.
						// A later success resets the counter. Here the counter is never compared
						// with wastedLimit.
						if(macrophage.getTimeToLive()>0)
						{
							nodeCount++;
							wastedAttempt=0;
							createdCells++;
							model.setInitializationVelocity(macrophage);

						}
						else
						{
							wastedAttempt++;
							macrophage.destroy();

						}
					}


					// RBC
					size=firstRedBloodCellC.size();
					for (int i=0;i<size;i++)
					{

						float[] center= new float[3];

						// Take master coordinates (where the block before was saved)
						center[0]=firstRedBloodCellC.get(i)[0];
						center[1]=firstRedBloodCellC.get(i)[1];
						center[2]=firstRedBloodCellC.get(i)[2];

						// let's place baricenter in the zero point to apply the
						// rotation around principal axis, let's place in the vessel center:
						// - x,z translation
						// - y dislocation
						center[0]=center[0]-cylAbsCenter[0];
						center[1]=center[1]-cylAbsCenter[1]+(depth+marginIterativeCreation)*aa;
						center[2]=center[2]-cylAbsCenter[2];

						SimpleVector centerVector=new SimpleVector(center);
						//Creation of the rotation
						Matrix rotation= new Matrix();
						rotation.rotateAxis(dVersor, angle);
						centerVector.rotate(rotation);
						centerVector.x+=cylAbsCenter[0];
						centerVector.y+=cylAbsCenter[1];
						centerVector.z+=cylAbsCenter[2];
						// Dislocation done ...
						observer=new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());

						// Creation
						RedBloodCell RedBloodCell =new RedBloodCell(mainCylinder, centerVector.x, centerVector.y, centerVector.z, model.typeRBC, observer);

								RedBloodCell.burstEmission = 0;

						if(RedBloodCell.getTimeToLive()>0)
						{
							nodeCount++;
							wastedAttempt=0;
							createdCells++;
							model.setInitializationVelocity(RedBloodCell);
						}
						else
						{
							wastedAttempt++;
							RedBloodCell.destroy();

						}
					}

					// PLA
					size=firstPlateletC.size();
					for (int i=0;i<size;i++)
					{
						float[] center= new float[3];
						// Take master coordinates (where the block before was saved)
						center[0]=firstPlateletC.get(i)[0];
						center[1]=firstPlateletC.get(i)[1];
						center[2]=firstPlateletC.get(i)[2];
						// let's place baricenter in the zero point to apply the
						// rotation around principal axis, let's place in the vessel center:
						// - x,z translation
						// - y dislocation
						center[0]=center[0]-cylAbsCenter[0];
						center[1]=center[1]-cylAbsCenter[1]+(depth+marginIterativeCreation)*aa;
						center[2]=center[2]-cylAbsCenter[2];


												SimpleVector centerVector=new SimpleVector(center);
						//Creation of the rotation
						Matrix rotation= new Matrix();
						rotation.rotateAxis(dVersor, angle);
						centerVector.rotate(rotation);
						centerVector.x+=cylAbsCenter[0];
						centerVector.y+=cylAbsCenter[1];
						centerVector.z+=cylAbsCenter[2];
						// Dislocation done ...
						observer=new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());

						// Creation
						PlateletVessel platelet =new PlateletVessel(mainCylinder, centerVector.x, centerVector.y, centerVector.z, model.typePLA, observer);

								platelet.burstEmission = 0;


						if(platelet.getTimeToLive()>0)
						{
							nodeCount++;
							wastedAttempt=0;
							createdCells++;
							model.setInitializationVelocity(platelet);
						}
						else
						{
							wastedAttempt++;
							platelet.destroy();

						}
					}

		}

		// This method generates the CTC once its emission time is reached
		public void generateCTC()
		{

			double level = model.latCTC;
			int cellType = model.typeCTC;
			// The stored angle is in units of PI. 0.5 means 90 degrees, which puts the cell on the
			// +Z side.
			double angleCTC= model.angleCTC*Math.PI;

			// The CTC is placed at most once, and only when the current time has reached
			// emissionTime. After a failed attempt the flag stays false, so each later call tries
			// again.
			if (model.getManager().getCurrentTime() >= emissionTime && !hasCreatedCTC)
			{

				float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get(cellType+"-radius");

				float[] center = new float[] { mainCylinder.getAbsCenter()[0],
						mainCylinder.getAbsCenter()[1], mainCylinder.getAbsCenter()[2] };

				// Let's dislocate from cylinder axis
				// subtract the CTC radius
				float radialLevelBound = mainCylinder.getRadius()-radius;

				// Radial distance is a fraction of the usable radius (vessel radius minus cell
				// radius), so level 1 puts the cell touching the wall. Example: radius 10,000,
				// cell 3,000, level 0.5 gives 3,500 nm.
				float radialLevelBoundLevel = (float) (radialLevelBound*level);

				float xx = (float) (radialLevelBoundLevel*Math.cos(angleCTC));	// Vessel radial X versor position

				float yy = displacement;			// [nm]	 Vessel axial Y versor position

				float zz = (float) (radialLevelBoundLevel*Math.sin(angleCTC)); // Vessel radial Z versor position


				// Creation
				CTC CTC = new CTC(mainCylinder, center[0] + xx, center[1] + yy, center[2] + zz, cellType, observer);

				if (CTC.getTimeToLive() > 0)
				{
					model.nodeCount++;
					hasCreatedCTC=true;

					// ... notify the smartMobility strategy to export this to DB
					CTC.exportThis = true;
					model.createdCells++;

					model.setInitializationVelocity(CTC);

					System.out.println(">>>  CTC NODE DISPOSED!!! (CTC)  -  "+ (center[0] + xx) + ",  " + (center[1] + yy) + ",  " + (center[2] + zz));
					System.out.println(">>>  CTC radial level:       "+ level +" * ("+mainCylinder.getRadius()+" - "+radius + ") = " +(radialLevelBoundLevel) +" nm");

				} else {
					// Not created ...
					hasCreatedCTC=false;
					model.notCreatedCells++;
				}


			}


		}
		// This method generates the RX-CTC at a distance from the CTC
		public void generateRX_CTC()
		{

			double level = model.latRXCTC;
			int cellType = model.typeRXCTC;
			// Set by user interface
			float distanceFromCTC = model.distanceFromCTC;
			double angleRXCTC= model.angleRXCTC*Math.PI;

			// Unlike the CTC, the RX-CTC does not wait for emissionTime. It is attempted on every
			// call until one is created.
			if (!hasCreatedRXCTC)
			{

				float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get(cellType+"-radius");

				float[] center = new float[] { mainCylinder.getAbsCenter()[0],
						mainCylinder.getAbsCenter()[1], mainCylinder.getAbsCenter()[2] };

				// Let's dislocate from cylinder axis
				// subtract the RX-CTC radius
				float radialLevelBound = mainCylinder.getRadius()-radius;

				float radialLevelBoundLevel = (float) (radialLevelBound*level);

				float xx = (float) (radialLevelBoundLevel*Math.cos(angleRXCTC));	// Vessel radial X versor position
				// CTC's immediate front ...
				float yy = displacement+distanceFromCTC;			// [nm]	 Vessel axial Y versor position

				float zz = (float) (radialLevelBoundLevel*Math.sin(angleRXCTC)); // Vessel radial Z versor position

				List<LigandObserver> observer = new ArrayList<LigandObserver>();
				// The RX-CTC gets a CTC observer, while the blood cells get a CD40L observer.
				observer.add(CTCObserver.getInstance());

								CTC_RX CTC_RX = new CTC_RX(mainCylinder, center[0] + xx, center[1] + yy, center[2] + zz, cellType, observer);

								if (CTC_RX.getTimeToLive() > 0)
				{
					model.nodeCount++;
					hasCreatedRXCTC=true;

					// ... notify the smartMobility strategy to export this to DB
					CTC_RX.exportThis = true;
					model.createdCells++;

					System.out.println(">>>  CTC RX NODE DISPOSED!!! (CTCRX)  -  "+ (center[0] + xx) + ",  " + (center[1] + yy) + ",  " + (center[2] + zz));
							System.out.println(">>>  CTC RX NODE radial level:       "+ level +" * ("+mainCylinder.getRadius()+" - "+radius + ") = " +(radialLevelBoundLevel) +" nm");



				} else {
					hasCreatedRXCTC=false;

					model.notCreatedCells++;
				}


			}


		}
	}

	/**
	 * Emission process in Vessel to reestablish FLOWS (this method is used for debug and model build) ...
	 * @param mainCylinder vessel domain
	 */
	public void emissionProcessInVesselDeterministicINITIALIZE_LongVessel_DEBUG_FLUSSO(CylindricBloodVesselDomain mainCylinder){


		ArrayList<Macrophage> firstMacrophage  = new ArrayList ();
		ArrayList<RedBloodCell> firstRedBloodCell =  new ArrayList ();
		ArrayList<PlateletVessel> firstPlatelet =  new ArrayList ();
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		Macrophage WBC =null;

		// Domain, offset, which is the radius of the cylinder
		float bound = mainCylinder.getRadius();

		float depth = 88500f;

		// Simple block of cells following
		float displacement = -1400000f + depth/2.f;
		// The block origin is 1,400,000 nm below the center, shifted by half a vessel length,
		// giving -1,355,750 nm.
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + displacement, mainCylinder.getAbsCenter()[2] };


		float xx = 0.f, yy = 0.f, zz = 0.f;

		int wastedLimit = 2000;
		int wastedAttempt = 0;

		boolean hasFinished = false;

		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		// 		max radius distance from cylinder center
		float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		bound = bound - radius;

		// LINE
		try {


			// Create a radial point (position)
			double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);

			xx = (float) results[0]; // vessel radial X versor position
			yy = rand.nextFloat() * 2 * depth/2 - depth/2; // [nm] vessel axial Y versor position
			zz = (float) results[1]; // vessel radial Z versor position

			int size = 2;

			// With size 2 and a step of 2 the loop runs once, for i=1, so one gray macrophage is
			// placed at yy = -depth/2.
			for (int i = 1; i < size; i += 2) {

				int ds = (int) (19000);

				// ===========================
				// ====== Consistent line
				// ===========================
				xx = 5000.f;
				// Each later i would advance the line by ds = 19,000 nm along the axis.
				yy = -depth/2 + (i-1) * ds; //[nm]
				zz = 5000.f;

				observer = new ArrayList<LigandObserver>();

				observer.add(CD40LObserver.getInstance());



				WBC = new Macrophage(mainCylinder, initialDeploy[0] + xx, initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);

								WBC.burstEmission = 0;

				// Setto colore
				WBC.setColor(Color.gray);
				WBC.debugName="gray";

				if (WBC.getTimeToLive() > 0) {
					nodeCount++;
					wastedAttempt = 0;
					createdCells++;
					hasFinished = true;
					firstMacrophage.add(WBC);

					setInitializationVelocity(WBC);

				} else {
					wastedAttempt++;
				}
				// notCreatedCells grows only after more than wastedLimit failures in a row, not
				// for every failure.
				if (wastedAttempt > wastedLimit)
				{
					notCreatedCells++;
					hasFinished = true;
				}

			} // -for

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println();
		System.out.println("========  DEBUG  ========");
		System.out.println("Macrophage - SIZE: " + firstMacrophage.size());
		System.out.println("Blood Cell - SIZE: " + firstRedBloodCell.size());
		System.out.println("Platelet Cell - SIZE: " + firstPlatelet.size());
		System.out.println("Created: " + createdCells + "  -  NOT Created: "+ notCreatedCells);
		System.out.println("=========================");
	}


	/**
	 * Emission process in Vessel to test receptors (this method is used for debug and model build) ...
	 * @param mainCylinder vessel domain
	 */
	public void emissionProcess_DEBUG_RECETTORI(CylindricBloodVesselDomain mainCylinder){


		ArrayList<Macrophage> firstMacrophage  = new ArrayList ();
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		Macrophage WBC =null;
		CD40LCarrier CD40l=null;

		// Domain, offset, which is the radius of the cylinder
		float bound = mainCylinder.getRadius();

		float depth = 88500f;

		// Simple block of cells following
		float displacement = -1400000f + depth/2.f;
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + displacement, mainCylinder.getAbsCenter()[2] };

		float xx = 0.f, yy = 0.f, zz = 0.f;

		// 		max radius distance from cylinder center
		float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		bound = bound - radius;

		// LINE
		try {


			// Create a radial point (position)
			double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);

			xx = (float) results[0]; // vessel radial X versor position
			yy = rand.nextFloat() * 2 * depth/2 - depth/2; // [nm] vessel axial Y versor position
			// This yy is a random axial offset within +/- depth/2. The first macrophage and the
			// carriers use it; the second macrophage replaces it.
			zz = (float) results[1]; // vessel radial Z versor position


			// ===========================
			// WBC 1 ====== Consistent line
			// ===========================
			xx = 10000.f;
			zz = -10000.f;

			observer = new ArrayList<LigandObserver>();

			observer.add(CD40LObserver.getInstance());



			WBC = new Macrophage(mainCylinder, initialDeploy[0] + xx, initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);

						WBC.burstEmission = 0;

			// Setto colore
			WBC.setColor(Color.white);
					WBC.debugName="white";

			if (WBC.getTimeToLive() > 0) {
				nodeCount++;
				createdCells++;
				firstMacrophage.add(WBC);

				setInitializationVelocity(WBC);

				// Setting NoMotion after setInitializationVelocity keeps the macrophage
				// stationary.
				WBC.setMotionStrategy(NoMotion.getInstance());

			}

			// ================================================
			// =============  CD40 Ligand carrier
			// ================================================

			for (int o = 0; o < 10000; o++) {

				// Each of the 10,000 carriers gets a random radial point with a 2 nm margin.
				double[] results1 = getFlatCoordinates(mainCylinder.getRadius(), 2.f);

				xx = (float) results1[0]; // vessel radial X versor position
				zz = (float) results1[1]; // vessel radial Z versor position

				observer = new ArrayList<LigandObserver>();

				observer.add(CD40LObserver.getInstance());

				// velocity module and direction angles
				float mod = 10f,fi=0f,theta=(float) (Math.PI/5);

				// The carrier's Y is yy without initialDeploy[1], so it is absolute, unlike X and
				// Z.
				CD40l = new CD40LCarrier(mainCylinder, initialDeploy[0]+xx, yy,	initialDeploy[2]+zz, 1);
				CD40l.setMotionStrategy(LinearMotion.getInstance());
				// Speed is 10, with direction angles fi=0 and theta=PI/5.
				CD40l.setVelocityComponent(mod, fi, theta);
				CD40l.setColor(Color.black);

					}




			// second WBC
			xx = 20200.f;
					// The second macrophage sits 1,300,000 nm above the block origin.
					yy = 1300000.f;
					zz = -20200.f;


					observer = new ArrayList<LigandObserver>();

					observer.add(CD40LObserver.getInstance());



					WBC = new Macrophage(mainCylinder, initialDeploy[0] + xx, initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);

								WBC.burstEmission = 0;

					// Setto colore
					WBC.setColor(Color.white);
							WBC.debugName="white";

					if (WBC.getTimeToLive() > 0) {
						nodeCount++;
						createdCells++;
						firstMacrophage.add(WBC);

						setInitializationVelocity(WBC);

						WBC.setMotionStrategy(NoMotion.getInstance());

				}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		// Create a single fixed platelet
	public boolean createFixedPlatelet(CylindricBloodVesselDomain mainCylinder, int level)
	{
				float depth = 88500f;


				float tempDepth = -1000000f;

				float[] pos = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + tempDepth, mainCylinder.getAbsCenter()[2] };

				boolean created = false;

				// Check ad hoc position
				float bound = (float) (mainCylinder.getRadius());	// radius

				float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("12-radius");

				// The radius is projected onto a 45 degree diagonal, then two platelet radii are
				// taken off, so the platelet sits where the diagonal X and Z meet.
				bound =(float) (bound*Math.cos(Math.PI/4.f) - 2*radius);

				// 1...5
				float levelSize =bound/5.f;
				bound = bound-  levelSize*level;

				float xx = bound;
				float yy = depth/2.f;			// [nm]	 Vessel axial Y versor position
				float zz = bound; // Vessel radial Z versor position

						// absolute axial position
						yy = -282500f;


						List<LigandObserver> observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());

						PlateletVessel platelet1 = new PlateletVessel(mainCylinder, pos[0]+xx, yy, pos[2]+zz, 12, observer);

						platelet1.setColor(Color.RED);

						checkIsFullInside(platelet1);

						if (platelet1.getTimeToLive() > 0) {

											nodeCount++;
											created = true;
											createdCells++;


											setInitializationVelocity(platelet1);
										} else {
											created = false;
											notCreatedCells++;
										}


				return created;
	}
	// Create a single fixed platelet in the long vessel
	public boolean createFixedPlatelet_LongVessel (CylindricBloodVesselDomain mainCylinder, int level)
	{
				float[] pos = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] , mainCylinder.getAbsCenter()[2] };

				boolean created = false;

				// Check ad hoc position
				float bound = (float) (mainCylinder.getRadius());	// radius

				float radius = (Float)mainCylinder.getManager().configWrapper.nodeConfig.get("12-radius");

				//== Position
				bound =(float) (bound*Math.cos(Math.PI/4.f) - 2*radius);

				// 1...5
				float levelSize =bound/5.f;
				bound = bound-  levelSize*level;

				float xx = bound;
				float yy =-1350000f;//[nm]	 Vessel axial Y versor position
				float zz = bound; // Vessel radial Z versor position


						// This replaces -1,350,000. Here yy is added to the center's Y, so the
						// offset is relative.
						yy = 650000f;


						List<LigandObserver> observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());

						PlateletVesselTX platelet1 = new PlateletVesselTX(mainCylinder, pos[0]+xx, pos[1]+yy, pos[2]+zz, 12, observer);

						platelet1.setColor(Color.RED);


						if (platelet1.getTimeToLive() > 0) {
											nodeCount++;
											created = true;
											createdCells++;


											setInitializationVelocity(platelet1);
											System.out.println(">>> TX NODE DISPOSED!!! (Platelet)");


										} else {
											created = false;
											notCreatedCells++;
										}


				return created;
	}






	/**
	 * This does nothing as written, so the call on line 724 has no effect.
	 */
	public void checkIsFullInside(NanoObj obj){}

}
