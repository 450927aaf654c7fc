/*
 * Serves as a mobility model whose movement and collision hooks do nothing and whose
 * networkCreation builds a fixed scene. networkCreation creates a cylindric domain under the root
 * domain, a cube domain nested in that cylinder, and one Platelet in the cylinder. The Platelet
 * carries the CD40LObserver, has burstEmission 10 and moves by the BrownianMotion singleton.
 * getDiffusionCoefficient returns 0, checkCoords returns false and no threading strategy is
 * supplied.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/*
**********************************************
*             DATABASE CREATION              *
**********************************************
*/
	public class MobilityModelForDbCreation extends MobilityModel{
		
		public void algorithm(AbstractDomain domain){ }
		
		
		
		public void networkCreation(){
			
			System.out.println("-----------------------------------");
			System.out.println("Auto-Create Network... [DATABASE INITIALIZATION]");
			System.out.println("-----------------------------------");
			
			List<LigandObserver> observer = new ArrayList<LigandObserver>();
			
			float height3, rad3;
			float[] cdCenter3;
			
			// The cylinder has height 3,000,000 and radius 10,000 and is centred at (100000,
			// 100000, 100000).
			height3 = (float) 3000000; //height x
			rad3 = (float) 10000;//rad y
			cdCenter3 = new float[3];
			cdCenter3[0] = 100000;
			cdCenter3[1] = 100000;
			cdCenter3[2] = 100000;
			
			CylindricStrategy cs = new CylindricStrategy(0);
			
			DiffusionModel mainFlow = new DiffusionModel(getManager().rootDomain);
			CylindricDomain mainCylinder = new CylindricDomain(getManager().rootDomain, 
					mainFlow, 
					cs, 
					true, 
					false, 
					height3,
					rad3, 
					cdCenter3,
					false);
			
			
			mainCylinder.ID = "Cylindric";
			
			//Cube for cube mobility
			float[] cdCenter5;
			cdCenter5 = new float[3];
			cdCenter5[0] = 10000f;
			cdCenter5[1] = 1480000f;
			cdCenter5[2] = 0f;
			
			CubicStrategy cubeStrategy = new CubicStrategy(0);
			DiffusionModel cubeDiffusion = new DiffusionModel(getManager().rootDomain);
			// The cube has size 1000 and mainCylinder as its parent. It is centred at (10000,
			// 1480000, 0) and has its own diffusion model built on the root domain.
			CubicDomain cubetto = new CubicDomain(mainCylinder, cubeDiffusion, cubeStrategy, true, false, (float) 1000, cdCenter5, false);
			cubetto.ID = "CUBE";
			
			// DCs
			observer = new ArrayList<LigandObserver>();
			observer.add(CD40LObserver.getInstance());
			
			// DC Trigger
			Platelet platelet1 = new Platelet(mainCylinder, (float)107500, (float)1300000, (float)100000, 4, observer);
			platelet1.setColor(Color.darkGray);

			if (platelet1.getTimeToLive()>0){
			}
			System.out.println("[FIXED CREATION]");
			platelet1.burstEmission = 10;
			BrownianMotion m = BrownianMotion.getInstance();
			platelet1.setMotionStrategy(m);
			
			
			
		}
		
		public void checkCollision(List<NanoObj> objsToCheck){}
		@Override
		public void detectCollision(NanoObj n1, NanoObj n2){}
		public void move(List<NanoObj> nanoObjList){}
		public void avoidCollision(AbstractDomain domain){}
		@Override
		public void relocateObjs( NanoObj p1,  NanoObj	p2){}
		@Override
		public float getDiffusionCoefficient(NanoObj p){
			return 0.0F;
		}
		public boolean checkCoords(float x, float y, float z){ return false; }
		public AbstractThreadingStrategy getThreadingStrategy(){ return null; }
	}
