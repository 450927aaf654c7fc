package simulator;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BloodFlowModel extends MobilityModel {
	
	public int nodeCount = 0;
	public long createdCells = 0;
	public long notCreatedCells = 0;
	
	float vesselLength = 8000000;
	float depth = 88500;
	float marginIterativeCreation = 1000;
	float creationTimeCTC = 0;
	
	int typeRBC;
	int typeWBC;
	int typePLA;
	
	float CFL = 0;
	
	HashMap<String, Float> initializationValues = new HashMap<String, Float>();
	
	
	public void emissionProcessInVesselDeterministicINITIALIZE_LongVessel(CylindricBloodVesselDomain mainCylinder) {

		ArrayList<Macrophage> firstMacrophage = new ArrayList<Macrophage>();
		ArrayList<RedBloodCell> firstRedBloodCell = new ArrayList<RedBloodCell>();
		ArrayList<PlateletVessel> firstPlatelet = new ArrayList<PlateletVessel>();
		
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		
		float[] apoci = new float[3];
		
		SimpleVector dVersor;
		
		Matrix rotation;
		
		float bound = mainCylinder.getRadius();
		
		float ehy = 0;
		// This local hides the field depth of the same value, and the offset below uses it.
		float depth = 88500;
		
		// The section is centred 600*1000 + depth/2 above the cylinder's absolute centre along y.
		float altitudePorzione = 600*1000 + depth/2;				//altezza del mainCylinder a cui viene generata la porzione
		float[] apoci0 = { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + altitudePorzione, mainCylinder.getAbsCenter()[2] };
		
		long newTTL = 0;
		float x = 0;
		float y = 0;
		float z = 0;
		
		int wastedLimit = 2000;
		int wastedAttempt = 0;
		
		boolean hasFinished = false;
		
		float cylQuadraticRadius = mainCylinder.getRadius()*mainCylinder.getRadius();
		
		float radius;
		float xRel, zRel;
		int iterationMacro = 50;							//numero di iterazioni di macrofagi
		
		radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get(15+"-radius");
		
		// bound is computed here but never read. The inside test uses cylQuadraticRadius, the full
		// radius squared, not the radius reduced by the cell radius.
		bound = bound - radius;
		
		try {
				
			//MACROFAGO
			hasFinished = false;
			// Only one macrophage is placed in the first section, while the loop below places 20
			// red cells and 1 platelet in each of its 50 rounds.
			while(!hasFinished) {
				double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xRel = (float) arrayDiCoordinate[0];
				// rand.nextFloat()*2*depth/2 equals rand.nextFloat()*depth, so ehy is uniform in
				// [-depth/2, depth/2).
				ehy = (rand.nextFloat()*2*depth/2) - (depth/2);
				zRel = (float) arrayDiCoordinate[1];

					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadius) {
						
						x = xRel;
						y = ehy;
						z = zRel;
						
						observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());
						Macrophage macro = new Macrophage(mainCylinder, apoci0[0]+x, apoci0[1]+y, apoci0[2]+z, 15, observer);
						
						macro.burstEmission = 0;
		
						newTTL = macro.getTimeToLive();
						
						if(newTTL > 0) {
							
							++nodeCount;
							wastedAttempt = 0;
							
							createdCells++;
							hasFinished = true;
							
							
							firstMacrophage.add(macro);
							
							setInitializationVelocity(macro);
						}
						else {
							
							wastedAttempt ++;
						}
						
						// When the cap is exceeded, the cell is given up and counted in
						// notCreatedCells instead of looping forever. The retry counter only
						// advances for candidates that pass the inside test.
						if(wastedAttempt > wastedLimit) {
							
							this.notCreatedCells ++;
							hasFinished = true;
						}
					}
			}
					
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		System.out.println();
		// Each round prints its index as a progress trace.
		for(int gg=0; gg<iterationMacro; gg++) {
				
			System.out.print(" | "+gg);
			
			//RED BLOOD CELL
			for(int hh=0; hh<20; hh++) {
				
				bound = mainCylinder.getRadius();
				radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get(14+"-radius");
				
				bound = bound - radius;
				
				x = 0;
				y = 0;
				z = 0;
				
				wastedAttempt = 0;
				
				hasFinished = false;
				while(!hasFinished) {
					double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
					xRel = (float) arrayDiCoordinate[0];
					ehy = (rand.nextFloat()*2*depth/2) - (depth/2);
					zRel = (float) arrayDiCoordinate[1];
	
						//se è all'interno del mainCylinder
						if(xRel*xRel + zRel*zRel < cylQuadraticRadius) {
							
							x = xRel;
							y = ehy;
							z = zRel;
							
							observer = new ArrayList<LigandObserver>();
							observer.add(CD40LObserver.getInstance());
							RedBloodCell rbCell = new RedBloodCell(mainCylinder, apoci0[0]+x, apoci0[1]+y, apoci0[2]+z, 14, observer);
						
							rbCell.burstEmission = 0;
							
							newTTL = rbCell.getTimeToLive();
							if(newTTL > 0) {
								
								++nodeCount;
								wastedAttempt = 0;
								
								createdCells++;
								hasFinished = true;
								
								
								firstRedBloodCell.add(rbCell);
								
								setInitializationVelocity(rbCell);
							}
							else {
								
								// Red cells and platelets with a non-positive time to live are
								// destroyed before retrying. Failed macrophages are not.
								wastedAttempt ++;
								rbCell.destroy();
							}
							
							if(wastedAttempt > wastedLimit) {
								
								this.notCreatedCells ++;
								hasFinished = true;
							}
						}
				}
				
			}
			
			//PLATELET CELL
			bound = mainCylinder.getRadius();
			radius = (float) mainCylinder.getManager().configWrapper.nodeConfig.get(13+"-radius");
			
			bound = bound - radius;
			
			x = 0;
			y = 0;
			z = 0;
			
			wastedAttempt = 0;
			
			hasFinished = false;
			while(!hasFinished) {
				double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xRel = (float) arrayDiCoordinate[0];
				ehy = (rand.nextFloat()*2*depth/2) - (depth/2);
				zRel = (float) arrayDiCoordinate[1];

					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadius) {
						
						x = xRel;
						y = ehy;
						z = zRel;
						
						observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());
						PlateletVessel plat = new PlateletVessel(mainCylinder, apoci0[0]+x, apoci0[1]+y, apoci0[2]+z, 13, observer);
					
						plat.burstEmission = 0;
						
						newTTL = plat.getTimeToLive();
						if(newTTL > 0) {
							
							++nodeCount;
							wastedAttempt = 0;
							
							createdCells++;
							hasFinished = true;
							
							
							firstPlatelet.add(plat);
							
							setInitializationVelocity(plat);
						}
						else {
							
							wastedAttempt ++;
							plat.destroy();
						}
						
						if(wastedAttempt > wastedLimit) {
							
							this.notCreatedCells ++;
							hasFinished = true;
						}
					}
			}

			
		}
		
		System.out.println();
		System.out.println("=========================");
		System.out.println("Macrophage - SIZE: "+firstMacrophage.size());
		System.out.println("Blood Cell - SIZE: "+firstRedBloodCell.size());
		System.out.println("Platelet Cell - SIZE: "+firstPlatelet.size());
		System.out.println("Created: "+this.createdCells+"  -  NOT Created: "+this.notCreatedCells);
		System.out.println("=========================");

		Random rr = new Random();
		int size;
		int size2;
		
		int size3;
		float x0, y0, z0;

		float phi;
		dVersor = mainCylinder.getDirectionP();

		//replicate the first portion along the vessel, rotated around its axis
		for(int aa=1; aa<37+1; aa++) {
			
			size = firstMacrophage.size();
			
			System.out.println("=========================");
			System.out.println("Macrophage - SIZE: "+size	+" - aa: "+aa);
			System.out.println("Blood Cell - SIZE: "+firstRedBloodCell.size() +" - aa: "+aa);
			System.out.println("Platelet Cell - SIZE: "+firstPlatelet.size() +" - aa: "+aa);
			System.out.println("=========================");
			// One angle is drawn for each copy, so all three cell types in a copy keep their
			// relative positions.
			phi = (float) ( 2*Math.PI * rr.nextDouble() );
			

			//MACROFAGO
			for(int i=0; i<size; i++) {
				
				x0 = firstMacrophage.get(i).getCenter()[0];
				y0 = firstMacrophage.get(i).getCenter()[1];
				z0 = firstMacrophage.get(i).getCenter()[2];
				
				// The point is shifted by -100*1000 on every axis before rotating about dVersor
				// and shifted back after, so the rotation pivots around (100000,100000,100000),
				// not the origin.
				apoci[0] = x0-(float)100*1000;
				apoci[1] = (float) ( y0-(float)100*1000 + (93.5)*1000*aa );
				apoci[2] = z0-(float)100*1000;
				
				SimpleVector wPos = new SimpleVector(apoci);
				rotation = new Matrix();
				rotation.rotateAxis(dVersor, phi);
				wPos.rotate(rotation);
				
				x = wPos.x+(float)100*1000;
				y = wPos.y+(float)100*1000;
				z = wPos.z+(float)100*1000;
				
				observer = new ArrayList<LigandObserver>();
				observer.add(CD40LObserver.getInstance());
				Macrophage macro = new Macrophage(mainCylinder, x, y, z, 15, observer);
				
				macro.burstEmission = 0;
				
				newTTL = macro.getTimeToLive();
				
				if(newTTL > 0) {
					
					++nodeCount;
					wastedAttempt = 0;
					
					createdCells++;
					hasFinished = true;
					
					setInitializationVelocity(macro);
				}
				else {
					
					wastedAttempt ++;
				}
				
			}
			
			size2 = firstRedBloodCell.size();
			
			//RED BLOOD CELL
			for(int i=0; i<size2; i++) {
					
					x0 = firstRedBloodCell.get(i).getCenter()[0];
					y0 = firstRedBloodCell.get(i).getCenter()[1];
					z0 = firstRedBloodCell.get(i).getCenter()[2];
					
					apoci[0] = x0-(float)100*1000;
					apoci[1] = (float) ( y0-(float)100*1000 + (93.5)*1000*aa );
					apoci[2] = z0-(float)100*1000;
					
					SimpleVector wPos = new SimpleVector(apoci);
					rotation = new Matrix();
					rotation.rotateAxis(dVersor, phi);
					wPos.rotate(rotation);
					
					x = wPos.x+(float)100*1000;
					y = wPos.y+(float)100*1000;
					z = wPos.z+(float)100*1000;
					
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell rbCell = new RedBloodCell(mainCylinder, x, y, z, 14, observer);
					
					rbCell.burstEmission = 0;
					
					newTTL = rbCell.getTimeToLive();
					if(newTTL > 0) {
						
						++nodeCount;
						wastedAttempt = 0;
						
						createdCells++;
						hasFinished = true;
						
						setInitializationVelocity(rbCell);
					}
					else {
						
						wastedAttempt ++;
						rbCell.destroy();
					}
					
			}
			
			size3 = firstPlatelet.size();
			
			//PLATELET CELL
			for(int i=0; i<size3; i++) {

					x0 = firstPlatelet.get(i).getCenter()[0];
					y0 = firstPlatelet.get(i).getCenter()[1];
					z0 = firstPlatelet.get(i).getCenter()[2];

					apoci[0] = x0-(float)100*1000;
					apoci[1] = (float) ( y0-(float)100*1000  + (93.5)*1000*aa );
					apoci[2] = z0-(float)100*1000;

					SimpleVector wPos = new SimpleVector(apoci);
					rotation = new Matrix();
					rotation.rotateAxis(dVersor, phi);
					wPos.rotate(rotation);
					
					x = wPos.x+(float)100*1000;
					y = wPos.y+(float)100*1000;
					z = wPos.z+(float)100*1000;									
					
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel plat = new PlateletVessel(mainCylinder, x, y, z, 13, observer);
				
					plat.burstEmission = 0;
					
					newTTL = plat.getTimeToLive();
					if(newTTL > 0) {
						
						++nodeCount;
						wastedAttempt = 0;
						
						createdCells++;
						hasFinished = true;
						
						setInitializationVelocity(plat);
					}
					else {
						
						wastedAttempt ++;
						plat.destroy();
					}
			}
			
		}
	
	}
	
	@SuppressWarnings("unchecked")
	public void emissionProcessInVesselDeterministicINITIALIZE_LongVessel_CTC(CylindricBloodVesselDomain mainCylinder) {


		ArrayList<Macrophage> firstMacrophage = new ArrayList<Macrophage>();
		ArrayList<RedBloodCell> firstRedBloodCell = new ArrayList<RedBloodCell>();
		ArrayList<PlateletVessel> firstPlatelet = new ArrayList<PlateletVessel>();
		
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		float ehy = 0;
		
		// The section sits near the lower end of the cylinder: its centre is 2*depth above
		// -height/2 relative to the absolute centre.
		float altitudePorzione = -(mainCylinder.getHeight()/2 - 2*depth);				//altezza del mainCylinder a cui viene generata la porzione
		float[] apoci0 = { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + altitudePorzione, mainCylinder.getAbsCenter()[2] };
		
		long newTTL = 0;
		float x = 0;
		float y = 0;
		float z = 0;
		
		int wastedLimit = 200;
		int wastedAttempt = 0;
		
		boolean hasFinished = false;
		
		float xRel, zRel;
		
		// The counts come from initializationValues and are rounded to the nearest integer. A
		// missing key makes the unboxing throw NullPointerException.
		int sectionRBC = Math.round(initializationValues.get("sectionRBC"));			//quantità di RBC che vengono generate nella porzione presa in esame di vaso sanguigno
		int sectionWBC = Math.round(initializationValues.get("sectionWBC"));			//quantità di WBC (qui macrophage) che vengono generate nella porzione presa in esame di vaso sanguigno
		int sectionPLA = Math.round(initializationValues.get("sectionPLA"));			//quantità di Platelet che vengono generate nella porzione presa in esame di vaso sanguigno
		
		float radiusWBC;
		float radiusRBC;
		float radiusPLAT;
		
		float cylQuadraticRadiusWBC, cylQuadraticRadiusRBC, cylQuadraticRadiusPLA;
		
		radiusWBC = (float) mainCylinder.getManager().configWrapper.nodeConfig.get(typeWBC+"-radius");
		
		// The cell centre must lie within the vessel radius minus the cell radius, so that the
		// whole cell fits inside the wall.
		cylQuadraticRadiusWBC = (float) Math.pow((mainCylinder.getRadius() - radiusWBC), 2);
		
		try {
			
			System.out.println();
			System.out.println();
			System.out.print("White Blood Cells creation  =>  ");

			//WBC
			for(int gg=0; gg<sectionWBC; gg++) {
					
				System.out.print(" | "+gg);
				hasFinished = false;
				while(!hasFinished) {
					double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radiusWBC);
					xRel = (float) arrayDiCoordinate[0];
					// This is uniform in [-depth/2, depth/2), which is the same range as the other
					// sampling lines written as 2*depth/2.
					ehy = rand.nextFloat()*depth - (depth/2);
					zRel = (float) arrayDiCoordinate[1];
	
					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadiusWBC) {
						
						x = xRel;
						y = ehy;
						z = zRel;
						
						observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());
						Macrophage macro = new Macrophage(mainCylinder, apoci0[0]+x, apoci0[1]+y, apoci0[2]+z, typeWBC, observer);
						
						macro.burstEmission = 0;
		
						newTTL = macro.getTimeToLive();
						
						if(newTTL > 0) {
							
							++nodeCount;
							wastedAttempt = 0;
							
							createdCells++;
							hasFinished = true;
							
							
							firstMacrophage.add(macro);
							
							setInitializationVelocity(macro);
						}
						else {
							
							wastedAttempt ++;
						}
						
						if(wastedAttempt > wastedLimit) {
							
							this.notCreatedCells ++;
							hasFinished = true;
						}
					}
				}
			}
					
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
		// Integer division happens before Math.round, so sectionRBC/sectionPLA is already
		// truncated: 90/40 gives ratio 2, not 2.25. If sectionPLA rounds to 0, this line throws
		// ArithmeticException before the ratio check runs.
		int ratio = Math.round(sectionRBC/sectionPLA);
		// A ratio of 0 would make the inner red-cell loop run zero times and divide by zero at the
		// next line. The process therefore exits when platelets outnumber red cells.
		if(ratio<1){
			
			System.out.println();
			System.out.println();
		 	System.out.println("[ERROR on RBC and/or PLATELET concentration. The RBC conc. must be higher or equal to PLATELET conc.]");
			System.out.println();
			System.out.println("- Simulation aborted -");
			System.out.println();
			System.exit(1);
		}
		// Each step below creates ratio red cells plus one platelet, so maxStep is how many
		// platelets this section gets. With sectionRBC=90 and ratio 2, maxStep is 45 and 90 red
		// cells are tried.
		int maxStep = Math.round(sectionRBC/ratio);
		// This is the number of depth-sized slabs, each with its margin, that fit the vessel
		// length: 8000000/(88500+1000) rounds to 89. The loop at the end starts at 1, because slab
		// 0 is the section built here.
		int fillCylinder = Math.round(vesselLength /( depth + marginIterativeCreation ));
		
		radiusRBC = (float) mainCylinder.getManager().configWrapper.nodeConfig.get(typeRBC+"-radius");
		radiusPLAT = (float) mainCylinder.getManager().configWrapper.nodeConfig.get(typePLA+"-radius");
		
		cylQuadraticRadiusRBC = (float) Math.pow((mainCylinder.getRadius() - radiusRBC), 2);
		cylQuadraticRadiusPLA = (float) Math.pow((mainCylinder.getRadius() - radiusPLAT), 2);
		
		
		System.out.println();
		System.out.println();
		System.out.print("Red Blood Cells and Platelet creation  =>  ");

		//RBC + PLA
		for(int gg=0; gg<maxStep; gg++) {
				
			System.out.print(" | "+gg);
			
			//RED BLOOD CELL
			for(int hh=0; hh<ratio; hh++) {
				

				x = 0;
				y = 0;
				z = 0;
				
				wastedAttempt = 0;
				
				hasFinished = false;
				while(!hasFinished) {
					// CFL widens the margin passed to the sampler for red cells only. The inside
					// test still uses the radius without CFL.
					double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radiusRBC+CFL);
					xRel = (float) arrayDiCoordinate[0];
					ehy = rand.nextFloat()*depth - (depth/2);
					zRel = (float) arrayDiCoordinate[1];
	
					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadiusRBC) {
						
						x = xRel;
						y = ehy;
						z = zRel;
						
						observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());
						RedBloodCell rbCell = new RedBloodCell(mainCylinder, apoci0[0]+x, apoci0[1]+y, apoci0[2]+z, typeRBC, observer);
						
						rbCell.burstEmission = 0;
						
						newTTL = rbCell.getTimeToLive();
						if(newTTL > 0) {
							
							++nodeCount;
							wastedAttempt = 0;
							
							createdCells++;
							hasFinished = true;
							
							
							firstRedBloodCell.add(rbCell);
							
							setInitializationVelocity(rbCell);
						}
						else {
							
							wastedAttempt ++;
							rbCell.destroy();
						}
						
						if(wastedAttempt > wastedLimit) {
							
							this.notCreatedCells ++;
							hasFinished = true;
						}
					}
				}
				
			}
			
			x = 0;
			y = 0;
			z = 0;
			
			wastedAttempt = 0;
			
			hasFinished = false;
			while(!hasFinished) {
				double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radiusPLAT);
				xRel = (float) arrayDiCoordinate[0];
				ehy = rand.nextFloat()*2*depth/2 - (depth/2.0F);
				zRel = (float) arrayDiCoordinate[1];

				//se è all'interno del mainCylinder
				if(xRel*xRel + zRel*zRel < cylQuadraticRadiusPLA) {
					
					x = xRel;
					y = ehy;
					z = zRel;
					
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel plat = new PlateletVessel(mainCylinder, apoci0[0]+x, apoci0[1]+y, apoci0[2]+z, typePLA, observer);
				
					plat.burstEmission = 0;
					
					newTTL = plat.getTimeToLive();
					if(newTTL > 0) {
						
						++nodeCount;
						wastedAttempt = 0;
						
						createdCells++;
						hasFinished = true;
						
						
						firstPlatelet.add(plat);
						
						setInitializationVelocity(plat);
					}
					else {
						
						wastedAttempt ++;
						plat.destroy();
					}
					
					if(wastedAttempt > wastedLimit) {
						
						this.notCreatedCells ++;
						hasFinished = true;
					}
				}
			}
			
		
		}
		
		System.out.println();
		System.out.println("=========================");
		System.out.println("Macrophage - SIZE: "+firstMacrophage.size());
		System.out.println("Blood Cell - SIZE: "+firstRedBloodCell.size());
		System.out.println("Platelet Cell - SIZE: "+firstPlatelet.size());
		System.out.println("Created: "+this.createdCells+"  -  NOT Created: "+this.notCreatedCells);
		System.out.println("=========================");
		
		// The factory receives the first section and the CTC creation time, and then builds the
		// remaining slabs from it.
		BloodCellFactory cellFactory = new BloodCellFactory(mainCylinder, this, 
				firstMacrophage, firstRedBloodCell, firstPlatelet, this.creationTimeCTC);
			
		cellFactory.generateRX_CTC();
			

		// Slabs 1 to fillCylinder-1 are generated, and each is presumably indexed by aa inside the
		// factory.
		for(int aa=1; aa<fillCylinder; aa++) {
				
			cellFactory.generationProcess(aa, Color.red);
		}
	}
}
