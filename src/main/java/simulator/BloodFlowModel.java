package simulator;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.RootDomain;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BloodFlowModel extends MobilityModel {

	/**
	 * Boltzmann constant in J/K, used by the Stokes-Einstein diffusion terms.
	 */
	private static final double k = 1.381 * (Math.pow(10,-23));
	
	public float plasmaViscosity = 0.0013f;
	public int plateletLevel = 0;
	public float meanFlowVel = -1;
	public int ECReceptor = 2000;

	public int nodeCount = 0;
	public int HUVECCount = 0;

	public boolean isTheFirst = true;
	
	public int totalDesideredCells = 4204;
	
	public long createdCells = 0;
	public long notCreatedCells = 0;
	
	public int step = 0;
	public int cycle = 0;
	
	
	public boolean hasCreatedTxNode = false;
	
	float powMinusU = 0;
	float constantTerm1 = 0, constantTerm2 = 0, constantTerm3 = 0;
	boolean hasInitialized = false;
	
	
		float vesselLength = 8E06f;
		float vesselRadius = 30000f;
		
		float concRBC = 0;
		float concWBC = 0;
		float concPLA = 0;
		
		float depth = 88500f;
		float marginIterativeCreation = 1000;
		
		
		float creationTimeCTC = 0;
		

	int typeCTC, typeRBC, typeWBC, typePLA;
	
	float CFL = 0;
	float latCTC = 0;
	float angleCTC = 0;
	
	double latRXCTC = 0;
	int typeRXCTC;
	float distanceFromCTC = 0;
	float angleRXCTC = 0;

	BloodCellFactory myFactory = null;
	
	Random randForCell = new Random();
	
	HashMap<String,Float> initializationValues = new HashMap<String, Float>();
		
		
	public long nanoCollision = 0;
	private boolean hasToMonitor = true;
		
	
	protected int domainStrategyType = 1;
	

    /**
     * Transient, so the threading strategy is not serialized with the model.
     */
    private transient AbstractThreadingStrategy threadingStrategy = new NewFlowThreadingStrategy(this);

    private final int maxThreads = Runtime.getRuntime().availableProcessors();
	/**
	 * Pool sized to the processor count when the model is constructed.
	 */
	private ExecutorService executorThreads =  Executors.newFixedThreadPool(maxThreads);
	
	
	public String type = "";

    
    public BloodFlowModel(){}
    
    public BloodFlowModel(String type) {
    	this.type = type;
    }
                                   
    public BloodFlowModel(RootDomain domain){
        super(domain);
    }
    
    
    // Precomputes the Stokes-Einstein based terms; only the radius dependence is left for each particle
    public void initDiffusionCoeff(float nano_dt){
    	float eta = getManager().configWrapper.viscosity;
    	float T = getManager().configWrapper.T;
    	float u = getManager().configWrapper.u;
    	powMinusU = (float) Math.pow(10, (-u)); 
 		// Boltzmann constant times temperature over 6*pi*viscosity, the Stokes-Einstein
 		// coefficient without the radius.
 		constantTerm1 =(float) ((k*T) / (6*Math.PI*eta*(Math.pow(10,u))));
 		constantTerm2 = (float)(2 * nano_dt * (Math.pow(10,u)));
 		constantTerm3 = (constantTerm1 * constantTerm2);
 		// The 10^u factors multiplied in by constantTerm1 and constantTerm2 cancel, and the final
 		// 10^-u scales the result; only 1/sqrt(radius) is left per particle.
 		constantTerm3 = (float) (Math.sqrt(constantTerm3)*powMinusU);
    }
    
    @Override
	public float getDiffusionCoefficient(NanoObj nanoObj){
    	if (!hasInitialized){
    		float nano_dt=1;
    		if (nanoObj.getRadius() < 100){
    			nano_dt = getManager().get_dt();
    		}else {
    			nano_dt = getManager().configWrapper.timeUnit;
    		}
    		initDiffusionCoeff(nano_dt);
    		hasInitialized = true;
    	}
    	// Computed once per model: the first particle seen picks the time step, radius below 100
    	// taking the manager's dt and otherwise the config time unit, and every later particle
    	// reuses those terms whatever its own radius.
    	float sigma2NEW = (float) (constantTerm3 / Math.sqrt(nanoObj.getRadius()));
    	return sigma2NEW;
	}
    

	public void networkCreationForEndothelium_LongVessel(boolean hasToRestore){
		
		if(!hasToRestore){
			System.out.println("-----------------------------------");
			System.out.println("Auto-Create Network... [ENDOTHELIUM]");
			System.out.println("-----------------------------------");
			System.out.println();
			System.out.println(">>>  Node TX release WITHOUT RECEPTORS!!!");
			// Each endothelial cell is a cubic receptor domain placed around the vessel wall; the
			// vessel is fixed at 8E06 nm long with radius 30000 nm.
			System.out.println();

			
			boolean useOctree = false;
			
			ArrayList<LigandObserver> observerForDomain = new ArrayList<LigandObserver>();
			observerForDomain.add(CD40LObserver.getInstance());

			float height3 = 8E06f;
			float rad3 = 30000f;
			float[] cdCenter3 = new float[3];
			cdCenter3[0] = 100000;
			cdCenter3[1] = 100000;
			cdCenter3[2] = 100000;

			
			CylindricStrategyBloodVessel cs = new CylindricStrategyBloodVessel(domainStrategyType);
			CylindricBloodVesselDomain mainCylinder = new CylindricBloodVesselDomain(getManager().rootDomain, this, cs, true, false, height3, rad3, cdCenter3, useOctree, 0);
			mainCylinder.ID = "CylindricBloodVesselDomain";
			getManager().addDomainForExport(mainCylinder);

			SimpleVector directionN = new SimpleVector (1,0,0);
			mainCylinder.setDirectionN(directionN);

			
			float huvecDiameter = 15000;
			float cylinderCircumference = (float) (2*Math.PI*rad3);
			// Whole number of cells around the circumference: 2*pi*30000 / 15000 is about 12.57,
			// giving 13 cells with side about 14500 nm.
			int huvecNumber = Math.round(cylinderCircumference / huvecDiameter);
			float huvecSide = cylinderCircumference / huvecNumber;
			// Apothem of the inscribed polygon with huvecNumber sides; adding half a side places
			// each cube center outside it.
			float apothem = (float) (rad3 * Math.cos(Math.PI/huvecNumber));
			float huvecCenter = apothem + huvecSide/2;


			SimpleVector dVersor = mainCylinder.getDirectionP().normalize();

			SimpleVector tempVector = null;
			// Adds 0.5 to the smallest component of the axis so tempVector is not parallel to it,
			// and the cross product below gives a nonzero radial direction.
			if (dVersor.x <= dVersor.y && dVersor.x <= dVersor.z){
				tempVector = new SimpleVector (dVersor.x + 0.5, dVersor.y      , dVersor.z);
			}else if (dVersor.y <= dVersor.x && dVersor.y <= dVersor.z){
				tempVector = new SimpleVector (dVersor.x      , dVersor.y + 0.5, dVersor.z);
			}else if (dVersor.z <= dVersor.x && dVersor.z <= dVersor.y){
				tempVector = new SimpleVector (dVersor.x      , dVersor.y      , dVersor.z + 0.5);
			}
			SimpleVector huvecCenterVector = dVersor.calcCross(tempVector).normalize();

			huvecCenterVector.scalarMul(huvecCenter);


			float[] domainCenter = mainCylinder.getAbsCenter();
			SimpleVector domainCenterVector = new SimpleVector();
			domainCenterVector.x = domainCenter[0];
			domainCenterVector.y = domainCenter[1];
			domainCenterVector.z = domainCenter[2];
			
			float displacement = -600000;

			float[] layerCenter = mainCylinder.getAbsCenter();	
			SimpleVector layerCenterVector = new SimpleVector();
			layerCenterVector.x = layerCenter[0];
			// Subtracting the negative displacement moves the first layer 600000 nm along +y.
			layerCenterVector.y = layerCenter[1] - displacement;
			layerCenterVector.z = layerCenter[2];
			
			int totalEC = 0;


			// Rings j = 1 to 235, 235 rings of huvecNumber cubes each.
			for (int j = 1; j < (int)(236); j++) {
				for (int i = 0; i < huvecNumber; i++) {

					// The ring offset is turned into an absolute position only for this step; it
					// is subtracted again after the cube is built so that the rotation below turns
					// an offset around the axis, not an absolute point.
					huvecCenterVector.add(layerCenterVector);

					System.out.println("Layer Center - x: "+layerCenterVector.x+", y: "+layerCenterVector.y+", z: "+layerCenterVector.z+"  -  HUVEC Size: "+huvecSide);


					SimpleVector relativeHuvecCenterVector = new SimpleVector();
					relativeHuvecCenterVector.x = huvecCenterVector.x - domainCenter[0];
					relativeHuvecCenterVector.y = huvecCenterVector.y - domainCenter[1];
					relativeHuvecCenterVector.z = huvecCenterVector.z - domainCenter[2];
					
					float[] cellCenter = new float[]{relativeHuvecCenterVector.x, relativeHuvecCenterVector.y, relativeHuvecCenterVector.z};

					CubicReceptorStrategy cubic = new CubicReceptorStrategy(domainStrategyType);
					CubicReceptorDomain cube = new CubicReceptorDomain(mainCylinder, this, cubic, false, true, huvecSide/2, cellCenter, 2, ECReceptor, observerForDomain, false);

					huvecCenterVector.sub(layerCenterVector);
					

					System.out.println("relative Center - x: "+relativeHuvecCenterVector.x+", y: "+relativeHuvecCenterVector.y+", z: "+relativeHuvecCenterVector.z);
					
					SimpleVector cubeDirection = new SimpleVector(huvecCenterVector).normalize();
					cube.setDirectionP(cubeDirection);
					cube.setDirectionN(dVersor);
					
					Matrix rotation = new Matrix();
					float angle = (float) (2*Math.PI / huvecNumber);
					rotation.rotateAxis(dVersor, angle);
					// Advances the offset by one cell's share of the circle, so after huvecNumber
					// steps it returns to where the ring started.
					huvecCenterVector.rotate(rotation);
					// Cube i is rotated by i times the angular step, matching its position in the
					// ring.
					cube.rotationAngleP = angle*i;
					
					
					long start = System.nanoTime();
					cube.createReceptorsForHUVEC(cube.receptorQuantity, huvecNumber, i, layerCenterVector, dVersor);
					long stop = System.nanoTime();
					System.out.println("RECEPTOR CREATED IN: "+ ((stop - start)/1000));
					
					
					totalEC++;

				}
				// The axis versor is scaled to huvecSide*j, the cumulative offset of ring j from
				// the domain center, then normalized again below before the next ring uses it as
				// an axis.
				dVersor.scalarMul(huvecSide*j);
				
				domainCenterVector.add(dVersor);
				
				layerCenterVector = new SimpleVector(domainCenterVector);
				layerCenterVector.y -= displacement;
				
				dVersor = dVersor.normalize();
				
				// The domain center is reloaded at the end of each ring so the next ring's offset
				// starts from the cylinder center, not from the previous ring.
				domainCenter = mainCylinder.getAbsCenter();
				domainCenterVector = new SimpleVector(domainCenter);
				
			}
			System.out.println(">>> ENDOTHELIAL CELLS DISPOSED!");
			System.out.println();

			extraInfo = "[Vessel Radius: "+rad3+" nm - Vessel Length: "+height3+" nm - Domain Type: "+domainStrategyType+" - Plasma Viscosity: "+plasmaViscosity+" - Mean Flow Velocity: "+meanFlowVel+" m/s - Endothelial cells: "+totalEC+" - Endothelial side: "+huvecSide+" - Endothelial Receptors: "+ECReceptor+" nm - Inelastic coeff. (walls): "+cs.inelasticCoefficient+" - Inelastic coeff. (walls longit): "+cs.inelasticCoefficientLongit+" - Inelastic coeff. (particles): "+ed+"] ";
			System.out.println();
			System.out.println("===========  GLOBAL PARAMETERS  ==========");
			System.out.println(">>>  Vessel Radius: "+rad3+" nm");
			System.out.println(">>>  Vessel Length: "+height3+" nm");
			System.out.println(">>>  Domain Type: "+domainStrategyType);
			System.out.println(">>>  Plasma Viscosity: "+plasmaViscosity);
			System.out.println(">>>  Mean Flow Velocity: "+meanFlowVel+" m/s");
			System.out.println(">>>  Endothelial cells: "+totalEC);
			System.out.println(">>>  Endothelial side: "+huvecSide+" nm");
			System.out.println(">>>  Endothelial Receptors: "+ECReceptor);
			System.out.println(">>>  Inelastic coeff. (walls): "+cs.inelasticCoefficient);
			System.out.println(">>>  Inelastic coeff. longit. (walls): "+cs.inelasticCoefficientLongit);
			System.out.println(">>>  Inelastic coeff. (particles): "+ed);
			System.out.println("===========================================");
			
			System.out.println();
			// A zero or negative mean velocity stops the run after the network is built; -1, the
			// default, always exits here unless the velocity was set.
			if (meanFlowVel <= 0){
				try{
					throw new Exception();
				}catch(Exception e){
					System.out.println(">>> ERROR - Simulation STOPPED!");
					System.out.println(">>> Set the  *Mean Flow Velocity [m/s]*  by command line. (eg:  -vmean0.0005)");
					System.exit(0);
				}
			}
		}
		
	}
	
	
	public void networkCreation_CTC(boolean hasToRestore){
		
		if(!hasToRestore){
			System.out.println("-----------------------------------");
			System.out.println("Auto-Create Network... [CTC]");
			System.out.println("-----------------------------------");
			System.out.println();

			
			boolean useOctree = false;
			

			float height3 = vesselLength;
			float rad3 = vesselRadius;
			float[] cdCenter3 = new float[3];
			cdCenter3[0] = 100000;
			cdCenter3[1] = 100000;
			cdCenter3[2] = 100000;

			
			CylindricStrategyBloodVesselSTENT cs = new CylindricStrategyBloodVesselSTENT(domainStrategyType);
			CylindricBloodVesselDomain mainCylinder = new CylindricBloodVesselDomain(getManager().rootDomain, this, cs, true, true, height3, rad3, cdCenter3, useOctree, 1);
			mainCylinder.ID = "CylindricBloodVesselDomain";

			SimpleVector directionN = new SimpleVector (1,0,0);
			mainCylinder.setDirectionN(directionN);

			float[] domainCenter = mainCylinder.getAbsCenter();
			SimpleVector domainCenterVector = new SimpleVector();
			domainCenterVector.x = domainCenter[0];
			domainCenterVector.y = domainCenter[1];
			domainCenterVector.z = domainCenter[2];
			

			// Volume in mm^3 (lengths in nm), excluding the two initialization sections
			float vesselVolume = (float)(Math.PI*rad3*rad3*(height3-2*depth)*Math.pow(10, -18));
    		
			// Concentrations are per mm^3, so these totals are expected cell counts, which may be
			// fractional. With concentrations left at 0 all totals are 0.
			float totalRBC = concRBC * vesselVolume;
			
			float totalWBC = concWBC * vesselVolume;
			
			float totalPLA = concPLA * vesselVolume;
			
			
			// Volume of one initialization section of length depth, about 0.25 mm^3 with the
			// default sizes.
			float sectionVolume = (float)(Math.PI*rad3*rad3*depth*Math.pow(10, -18));
			
			// Expected cell counts per section, kept as floats; they are stored in
			// initializationValues under these keys for later use.
			float sectionRBC = concRBC * sectionVolume;
			float sectionWBC = concWBC * sectionVolume;
			float sectionPLA = concPLA * sectionVolume;
			
			initializationValues.put("sectionRBC", sectionRBC);
			initializationValues.put("sectionWBC", sectionWBC);
			initializationValues.put("sectionPLA", sectionPLA);

		
			extraInfo = "[Vessel Radius: "+rad3+" nm - Vessel Length: "+height3+" nm - Domain Type: "+domainStrategyType+" - Plasma Viscosity: "+plasmaViscosity+" - Mean Flow Velocity: "+meanFlowVel+" m/s - Endothelial cells: "+" - Inelastic coeff. (walls): "+cs.inelasticCoefficient+" - Inelastic coeff. (walls longit): "+cs.inelasticCoefficientLongit+" - Inelastic coeff. (particles): "+ed+"] ";
			System.out.println();
			System.out.println("===========  GLOBAL PARAMETERS  ==========");
			System.out.println(">>>  Vessel Radius: "+rad3+" nm");
			System.out.println(">>>  Vessel Length: "+height3+" nm");

			System.out.println(">>>  RBC conc: "+concRBC+"/mm^3  -  Total RBC: "+totalRBC+"  -  Initialization section: "+sectionRBC);
			System.out.println(">>>  WBC conc: "+concWBC+"/mm^3  -  Total WBC: "+totalWBC+"  -  Initialization section: "+sectionWBC);
			System.out.println(">>>  PLA conc: "+concPLA+"/mm^3  -  Total PLA: "+totalPLA+"  -  Initialization section: "+sectionPLA);
			
			System.out.println(">>>  Domain Type: "+domainStrategyType);
			System.out.println(">>>  Plasma Viscosity: "+plasmaViscosity);
			System.out.println(">>>  Mean Flow Velocity: "+meanFlowVel+" m/s");
			System.out.println(">>>  Inelastic coeff. (walls): "+cs.inelasticCoefficient);
			System.out.println(">>>  Inelastic coeff. longit. (walls): "+cs.inelasticCoefficientLongit);
			System.out.println(">>>  Inelastic coeff. (particles): "+ed);
			System.out.println("===========================================");
			System.out.println();
				System.out.println();
				System.out.println("===========  CTC PARAMETERS  ==========");
				System.out.println(">>>  CTC angle (radial positioning):    "+angleCTC+" * PI = "+(angleCTC*Math.PI));
				System.out.println(">>>  RX CTC angle (radial positioning): "+angleRXCTC+" * PI = "+(angleRXCTC*Math.PI));
				System.out.println(">>>  CTC radial level:       "+latCTC);
				System.out.println(">>>  RX-CTC radial level:    "+latRXCTC);
				System.out.println(">>>  CTC cell - RX CTC cell longitudinal distance:    "+distanceFromCTC+" nm");
				System.out.println("===========================================");
				System.out.println();
			
			// Same guard as the endothelium network: with no positive mean flow velocity the run
			// exits after printing the parameters.
			if (meanFlowVel <= 0){
				try{
					throw new Exception();
				}catch(Exception e){
					System.out.println(">>> ERROR - Simulation STOPPED!");
					System.out.println(">>> Set the  *Mean Flow Velocity [m/s]*  by command line. (eg:  -vmean0.0005)");
					System.exit(0);
				}
			}
		}

	}
	
	
}
