package simulator;
import MainLibrary.AbstractCollision;
import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.LinearMotion;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.RootDomain;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import flanagan.complex.Complex;
import flanagan.math.Polynomial;
import java.awt.Color;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BloodFlowModel is a Mobility Model that simulates the laminar flow of Nano Objects inside a Cylindric Blood Vessel Domain.
 * @see MobilityModel
 *
 */
public class BloodFlowModel extends MobilityModel {

	/**
	 * Boltzmann constant in joules per kelvin. The Stokes-Einstein terms in initDiffusionCoeff
	 * divide by it, and getPouseuilleCoefficient divides by it, in both cases together with the
	 * configured temperature T.
	 */
	private static final double k = 1.381 * (Math.pow(10,-23));
	
	//plasma viscosity coefficient
	public float plasmaViscosity = 0.0013f;
	/**
	 * Level passed to the fixed-platelet creators. Each unit moves the platelet inward by one
	 * fifth of its diagonal bound, so 0 keeps it nearest the wall and 5 puts it on the axis.
	 */
	public int plateletLevel = 0;
	/**
	 * Mean flow speed in m/s. getPoiseuilleVelocity uses it to derive the flow rate. The starting
	 * value -1 marks it as unset, and both network builders stop the program when it is still zero
	 * or negative after setup.
	 */
	public float meanFlowVel = -1;
	/**
	 * Receptor quantity given to each cubic endothelial domain that
	 * networkCreationForEndothelium_LongVessel builds.
	 */
	public int ECReceptor = 2000;

	/**
	 * Running count of created nodes. The emitters, the fixed-platelet creators and
	 * BloodCellFactory add one for each object whose time to live comes back positive.
	 */
	public int nodeCount = 0;
	public int HUVECCount = 0;

	public boolean isTheFirst = true;
	
	public int totalDesideredCells = 4204;
	
	/**
	 * Totals of successful and failed creations. A failure is recorded when a sampling loop
	 * exceeds its retry limit. In the refill methods, the failure count is the number of cells
	 * still missing when the loop stops.
	 */
	public long createdCells = 0;
	public long notCreatedCells = 0;
	
	/**
	 * State of the step-by-step emitters. Step 0 makes the macrophage, steps 1 to 20 make one red
	 * cell each, and step 21 makes a platelet. cycle counts the completed rounds of red cells and
	 * platelets.
	 */
	public int step = 0;
	public int cycle = 0;
	
	
	/**
	 * Becomes true once the time-gated fixed platelet has been placed. The deterministic emitters
	 * store the creator's result here, so they keep trying on later calls only until one attempt
	 * succeeds.
	 */
	public boolean hasCreatedTxNode = false;
	
	/**
	 * Diffusion terms that initDiffusionCoeff fills once and every later call reuses. Only the
	 * radius factor is applied per particle.
	 */
	float powMinusU = 0;
	float constantTerm1 = 0, constantTerm2 = 0, constantTerm3 = 0;
	/**
	 * Guards the one-time computation of the cached diffusion terms in getDiffusionCoefficient.
	 */
	boolean hasInitialized = false;
	
	
	// ************************************************************
	// ***************** Construction parts*************************
	// ************************************************************


	// ************************************************************
	// ***************** Intra-vessel flux parts*****************
	// ************************************************************

		// vessel length
		float vesselLength = 8E06f;
		/**
		 * Vessel geometry in nm. networkCreation_CTC builds its vessel from these fields, and the
		 * CTC initializer uses vesselLength to decide how many slice copies fill the vessel.
		 */
		float vesselRadius = 30000f;
		
		/**
		 * Cell concentrations per mm^3. networkCreation_CTC multiplies them by volumes in mm^3 to
		 * get cell counts for the whole vessel and for one initialization section.
		 */
		float concRBC = 0;
		float concWBC = 0;
		float concPLA = 0;
		
		/**
		 * Axial thickness in nm of one seeded section. The CTC initializer and BloodCellFactory
		 * read this field, while several other emitters declare their own local depth of the same
		 * value.
		 */
		float depth = 88500f;
		// margin and space created by the end of each vessel toward the next vessel
		float marginIterativeCreation = 1000;
		
		
	// ************************************************************
	// ***************** Circulating Tumor Cell (CTC)s and Receptor Expressing (RX) CTCs****************
		// ***************** creation time
		float creationTimeCTC = 0;
		

	/**
	 * Cell type numbers passed to the cell constructors. The CTC initializer and the factory also
	 * build config keys from them, for example typeRBC+"-radius", to look up each cell's radius.
	 */
	int typeCTC, typeRBC, typeWBC, typePLA;
	
	/**
	 * Extra margin added to the red cell radius when radial positions are sampled. It keeps red
	 * cells a further CFL away from the wall than their radius alone would.
	 */
	float CFL = 0;
	// ***************** level of lateral spawning (measured from
	// center to radius)
	float latCTC = 0;
	// angular location of the CTC (in units of PI)
	float angleCTC = 0;
	
	// ***************** radial level of the RX-CTC
	double latRXCTC = 0;
	/**
	 * Type number of the RX-CTC. generateRX_CTC looks up its radius under typeRXCTC+"-radius" and
	 * passes it to the CTC_RX constructor.
	 */
	int typeRXCTC;
	// ***************** level of RX-CTC distance from the CTC
	float distanceFromCTC = 0;
	// angular location of the RX-CTC (in units of PI)
	float angleRXCTC = 0;

	/**
	 * Set by the BloodCellFactory constructor, so this field holds the most recently built
	 * factory.
	 */
	BloodCellFactory myFactory = null;
	
	/**
	 * Shared generator drawn on by getFlatCoordinates. The emitters draw the axial offset from the
	 * separate rand field, so radial and axial samples come from two sequences.
	 */
	Random randForCell = new Random();
	
	/**
	 * Per-section cell counts under the keys "sectionRBC", "sectionWBC" and "sectionPLA".
	 * networkCreation_CTC writes them, and the CTC initializer rounds them. If the builder has not
	 * run, unboxing a missing entry throws NullPointerException.
	 */
	HashMap<String,Float> initializationValues = new HashMap<String, Float>();
		
		
	/**
	 * Counts collisions handled by the relocate methods: one for each call that gets past the
	 * zero-speed check.
	 */
	public long nanoCollision = 0;
	/**
	 * True until the Casson refill creates its first red blood cell. That cell gets exportThis set
	 * to false, and the flag is cleared so no later cell is treated the same way.
	 */
	private boolean hasToMonitor = true;
		
	
	/**
	 * Strategy type number given to each cylindric and cubic strategy that
	 * networkCreationForEndothelium_LongVessel and networkCreation_CTC build.
	 */
	protected int domainStrategyType = 1;
	

    /**
     * Does the per-step work for move and checkCollision. It is transient, so Java serialization
     * leaves it out.
     */
    private transient AbstractThreadingStrategy threadingStrategy = new NewFlowThreadingStrategy(this);

    private final int maxThreads = Runtime.getRuntime().availableProcessors();
	private ExecutorService executorThreads =  Executors.newFixedThreadPool(maxThreads);
	
	
	/**
	 * Layout selector read by networkCreation. A value containing "Endothelial" builds the walled
	 * long vessel, one containing "CTC" builds the CTC vessel, and any other value builds nothing.
	 */
	public String type = "";

    
    /**
     * Model with an empty type, so networkCreation builds no network unless type is set later.
     */
    public BloodFlowModel(){}
    
    /**
     * Model whose network layout networkCreation later chooses from the given type string.
     */
    public BloodFlowModel(String type) {
    	this.type = type;
    }
                                   
    /**
     * Model bound to the given root domain through the superclass constructor; type stays empty.
     */
    public BloodFlowModel(RootDomain domain){
        super(domain);
    }
    
    
    // Precomputes the Stokes-Einstein based terms; only the radius dependence is left for each particle
    public void initDiffusionCoeff(float nano_dt){
    	// Viscosity, temperature and the unit exponent u are read from the manager's
    	// configuration, so the manager must be available before the first diffusion query.
    	float eta = getManager().configWrapper.viscosity;
    	float T = getManager().configWrapper.T;
    	float u = getManager().configWrapper.u;
    	// 10^-u. After the square root it brings the result back to the model's length unit.
    	powMinusU = (float) Math.pow(10, (-u)); 
 		// Stokes-Einstein numerator kT/(6 pi eta), divided here by 10^u. The radius divisor is
 		// left out because it differs from particle to particle.
 		constantTerm1 =(float) ((k*T) / (6*Math.PI*eta*(Math.pow(10,u))));
 		// 2 dt 10^u. Multiplied by constantTerm1, the two 10^u factors cancel and leave 2 k T dt /
 		// (6 pi eta).
 		constantTerm2 = (float)(2 * nano_dt * (Math.pow(10,u)));
 		// constantTerm3 ends as sqrt(2 k T dt / (6 pi eta)) times 10^-u. Dividing it by the square
 		// root of a radius r gives sqrt(2 D dt), with D = kT/(6 pi eta r).
 		constantTerm3 = (constantTerm1 * constantTerm2);
 		constantTerm3 = (float) (Math.sqrt(constantTerm3)*powMinusU);
    }
    
    @Override
	public float getDiffusionCoefficient(NanoObj nanoObj){
    	// The first particle queried fixes the time step: a radius below 100 uses the manager's
    	// dt, any other radius uses the configured time unit. Later particles reuse that choice
    	// whatever their size.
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
    	// Per-particle step: with a radius of 25, the cached constant is divided by 5.
    	return (float) (constantTerm3 / Math.sqrt(nanoObj.getRadius()));
	}
    

	public void networkCreationForEndothelium_LongVessel(boolean hasToRestore){
		
		// Nothing is built when hasToRestore is true, and the mean-velocity check at the end is
		// skipped as well.
		if(!hasToRestore){
			System.out.println("-----------------------------------");
			System.out.println("Auto-Create Network... [ENDOTHELIUM]");
			System.out.println("-----------------------------------");
			System.out.println();
			System.out.println(">>>  Node TX release WITHOUT RECEPTORS!!!");
			System.out.println();

			
			// The octree is off for this vessel; the shorter two-ring builder turns it on.
			boolean useOctree = false;
			
			// One observer list holding the CD40L observer is shared by every cubic cell domain
			// created below.
			ArrayList<LigandObserver> observerForDomain = new ArrayList<LigandObserver>();
			observerForDomain.add(CD40LObserver.getInstance());

			// The vessel is 8E06 nm long with a 30000 nm radius, centred at 100000 on each axis.
			float height3 = 8E06f;
			float rad3 = 30000f;
			float[] cdCenter3 = new float[3];
			cdCenter3[0] = 100000;
			cdCenter3[1] = 100000;
			cdCenter3[2] = 100000;

			
			CylindricStrategyBloodVessel cs = new CylindricStrategyBloodVessel(domainStrategyType);
			CylindricBloodVesselDomain mainCylinder = new CylindricBloodVesselDomain(getManager().rootDomain, this, cs, true, false, height3, rad3, cdCenter3, useOctree, 0);
			mainCylinder.ID = "CylindricBloodVesselDomain";
			// The vessel is registered for export here; the cube domains built below are not.
			getManager().addDomainForExport(mainCylinder);

			// The vessel's N direction is set to the x axis. getPoiseuilleVelocity later combines
			// distances along N and O to get a particle's radial distance.
			SimpleVector directionN = new SimpleVector (1,0,0);
			mainCylinder.setDirectionN(directionN);

			
			// Each ring of cells is a regular polygon. The circumference 2 pi 30000, about 188496,
			// divided by 15000 and rounded gives 13 cells, each about 14499.7 wide.
			float huvecDiameter = 15000;
			float cylinderCircumference = (float) (2*Math.PI*rad3);
			int huvecNumber = Math.round(cylinderCircumference / huvecDiameter);
			float huvecSide = cylinderCircumference / huvecNumber;
			// The apothem of the 13-gon is 30000 cos(pi/13), about 29128. Adding half a side,
			// about 7250, puts each cube centre about 36378 from the axis.
			float apothem = (float) (rad3 * Math.cos(Math.PI/huvecNumber));
			float huvecCenter = apothem + huvecSide/2;


			// Unit vector of the vessel axis. Rings are rotated around it and stepped along it.
			SimpleVector dVersor = mainCylinder.getDirectionP().normalize();

			SimpleVector tempVector = null;
			// Adding 0.5 to the smallest component gives a vector that is not parallel to the
			// axis, so the cross product below is not zero. For an axis (0,1,0) the helper is
			// (0.5,1,0), and the cross product normalizes to (0,0,-1).
			if (dVersor.x <= dVersor.y && dVersor.x <= dVersor.z){
				tempVector = new SimpleVector (dVersor.x + 0.5, dVersor.y      , dVersor.z);
			}else if (dVersor.y <= dVersor.x && dVersor.y <= dVersor.z){
				tempVector = new SimpleVector (dVersor.x      , dVersor.y + 0.5, dVersor.z);
			}else if (dVersor.z <= dVersor.x && dVersor.z <= dVersor.y){
				tempVector = new SimpleVector (dVersor.x      , dVersor.y      , dVersor.z + 0.5);
			}
			// Radial unit vector at right angles to the axis; it gives the direction of the first
			// cube in each ring.
			SimpleVector huvecCenterVector = dVersor.calcCross(tempVector).normalize();

			// huvecCenterVector now holds the current cube's offset from its ring centre, about
			// 36378 long.
			huvecCenterVector.scalarMul(huvecCenter);


			float[] domainCenter = mainCylinder.getAbsCenter();
			SimpleVector domainCenterVector = new SimpleVector();
			domainCenterVector.x = domainCenter[0];
			domainCenterVector.y = domainCenter[1];
			domainCenterVector.z = domainCenter[2];
			
			// The negative displacement is subtracted from y, so the first ring centre sits 600000
			// above the vessel centre on the y axis.
			float displacement = -600000;

			float[] layerCenter = mainCylinder.getAbsCenter();	
			SimpleVector layerCenterVector = new SimpleVector();
			layerCenterVector.x = layerCenter[0];
			layerCenterVector.y = layerCenter[1] - displacement;
			layerCenterVector.z = layerCenter[2];
			
			int totalEC = 0;


			// 235 rings, with j running from 1 to 235. j also sets how far the next ring is placed
			// along the axis.
			for (int j = 1; j < 236; j++) {
				// One cube per polygon side, 13 with the default radius.
				for (int i = 0; i < huvecNumber; i++) {

					// The offset is made absolute only long enough to derive the relative centre.
					// The ring centre is subtracted again below, so the vector stays a radial
					// offset that can be rotated about the axis.
					huvecCenterVector.add(layerCenterVector);

					System.out.println("Layer Center - x: "+layerCenterVector.x+", y: "+layerCenterVector.y+", z: "+layerCenterVector.z+"  -  HUVEC Size: "+huvecSide);


					SimpleVector relativeHuvecCenterVector = new SimpleVector();
					// Cube centres are given relative to the vessel's absolute centre, which is
					// the form the cube domain constructor receives.
					relativeHuvecCenterVector.x = huvecCenterVector.x - domainCenter[0];
					relativeHuvecCenterVector.y = huvecCenterVector.y - domainCenter[1];
					relativeHuvecCenterVector.z = huvecCenterVector.z - domainCenter[2];
					
					float[] cellCenter = new float[]{relativeHuvecCenterVector.x, relativeHuvecCenterVector.y, relativeHuvecCenterVector.z};

					CubicReceptorStrategy cubic = new CubicReceptorStrategy(domainStrategyType);
					CubicReceptorDomain cube = new CubicReceptorDomain(mainCylinder, this, cubic, false, true, huvecSide/2, cellCenter, 2, ECReceptor, observerForDomain, false);

					// Removing the ring centre leaves the vector as a radial offset again before
					// it is rotated.
					huvecCenterVector.sub(layerCenterVector);
					

					System.out.println("relative Center - x: "+relativeHuvecCenterVector.x+", y: "+relativeHuvecCenterVector.y+", z: "+relativeHuvecCenterVector.z);
					
					// The cube's P direction points radially outward from the axis, and its N
					// direction runs along the axis.
					SimpleVector cubeDirection = new SimpleVector(huvecCenterVector).normalize();
					cube.setDirectionP(cubeDirection);
					cube.setDirectionN(dVersor);
					
					// Rotating by 2 pi / 13 about the axis moves the offset to the next polygon
					// side. rotationAngleP records the cube's own angle, i times that step, so the
					// first cube has 0.
					Matrix rotation = new Matrix();
					float angle = (float) (2*Math.PI / huvecNumber);
					rotation.rotateAxis(dVersor, angle);
					huvecCenterVector.rotate(rotation);
					cube.rotationAngleP = angle*i;
					
					
					// Receptor creation time is printed in microseconds: the nanoTime difference
					// divided by 1000.
					long start = System.nanoTime();
					// Receptors are created with the number of cubes per ring, this cube's index
					// in the ring, the ring centre and the axis.
					cube.createReceptorsForHUVEC(cube.receptorQuantity, huvecNumber, i, layerCenterVector, dVersor);
					long stop = System.nanoTime();
					System.out.println("RECEPTOR CREATED IN: "+ ((stop - start)/1000));
					
					
					totalEC++;

				}
				// scalarMul changes dVersor in place to huvecSide*j. The next ring centre is the
				// vessel centre plus that vector, shifted by the same 600000 in y.
				dVersor.scalarMul(huvecSide*j);
				
				domainCenterVector.add(dVersor);
				
				// domainCenterVector is reset to the vessel centre after each ring, so the offset
				// does not accumulate. Ring j+1 sits j*huvecSide along the axis from the vessel
				// centre, which puts ring 3 about 28999 past ring 1.
				layerCenterVector = new SimpleVector(domainCenterVector);
				layerCenterVector.y -= displacement;
				
				// normalize returns a new unit vector, which restores dVersor as the rotation axis
				// for the next ring.
				dVersor = dVersor.normalize();
				
				domainCenter = mainCylinder.getAbsCenter();
				domainCenterVector = new SimpleVector(domainCenter);
				
			}
			System.out.println(">>> ENDOTHELIAL CELLS DISPOSED!");
			System.out.println();

			// One-line summary of the run parameters, kept in extraInfo. ed is the restitution
			// coefficient that the relocate methods use in their collision exchange.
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
			// A mean velocity that is still zero or negative ends the program with exit status 0
			// after a message on how to set it. The throw only serves to enter the catch block
			// that does this.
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
		
		// Skipped entirely when restoring, including the velocity check and the section counts, so
		// initializationValues then stays empty.
		if(!hasToRestore){
			System.out.println("-----------------------------------");
			System.out.println("Auto-Create Network... [CTC]");
			System.out.println("-----------------------------------");
			System.out.println();

			
			boolean useOctree = false;
			

			// The geometry comes from the vesselLength and vesselRadius fields, so changing those
			// fields changes this vessel and the volumes derived below.
			float height3 = vesselLength;
			float rad3 = vesselRadius;
			float[] cdCenter3 = new float[3];
			cdCenter3[0] = 100000;
			cdCenter3[1] = 100000;
			cdCenter3[2] = 100000;

			
			// Uses the stent variant of the cylindric strategy; its two wall restitution
			// coefficients are printed with the other parameters.
			CylindricStrategyBloodVesselSTENT cs = new CylindricStrategyBloodVesselSTENT(domainStrategyType);
			CylindricBloodVesselDomain mainCylinder = new CylindricBloodVesselDomain(getManager().rootDomain, this, cs, true, true, height3, rad3, cdCenter3, useOctree, 1);
			mainCylinder.ID = "CylindricBloodVesselDomain";

			SimpleVector directionN = new SimpleVector (1,0,0);
			mainCylinder.setDirectionN(directionN);

			// Absolute centre of the new vessel. It is copied into a vector, but only the volumes
			// below feed later steps.
			float[] domainCenter = mainCylinder.getAbsCenter();
			SimpleVector domainCenterVector = new SimpleVector();
			domainCenterVector.x = domainCenter[0];
			domainCenterVector.y = domainCenter[1];
			domainCenterVector.z = domainCenter[2];
			

			// Volume in mm^3 (lengths in nm), excluding the two initialization sections
			float vesselVolume = (float)(Math.PI*rad3*rad3*(height3-2*depth)*Math.pow(10, -18));
    		
			// With the default radius 30000, length 8E06 and depth 88500, the volume is
			// pi*9E8*7.823E6 nm^3, about 0.0221 mm^3. The concentrations are multiplied by this to
			// give whole-vessel totals.
			float totalRBC = concRBC * vesselVolume;
			
			float totalWBC = concWBC * vesselVolume;
			
			float totalPLA = concPLA * vesselVolume;
			
			
			// Volume of one section of thickness depth: pi*9E8*88500 nm^3, about 2.50E-4 mm^3. A
			// concentration of 1E6 per mm^3 therefore gives about 250 cells per section.
			float sectionVolume = (float)(Math.PI*rad3*rad3*depth*Math.pow(10, -18));
			
			float sectionRBC = concRBC * sectionVolume;
			float sectionWBC = concWBC * sectionVolume;
			float sectionPLA = concPLA * sectionVolume;
			
			// These unrounded counts are what the CTC initializer rounds with Math.round to decide
			// how many cells to seed in its first section.
			initializationValues.put("sectionRBC", sectionRBC);
			initializationValues.put("sectionWBC", sectionWBC);
			initializationValues.put("sectionPLA", sectionPLA);

		
			// Summary for extraInfo. The endothelial cell count is left blank because this vessel
			// has no wall cells.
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
				// The angles are configured in units of pi and printed together with their value
				// in radians.
				System.out.println(">>>  CTC angle (radial positioning):    "+angleCTC+" * PI = "+(angleCTC*Math.PI));
				System.out.println(">>>  RX CTC angle (radial positioning): "+angleRXCTC+" * PI = "+(angleRXCTC*Math.PI));
				System.out.println(">>>  CTC radial level:       "+latCTC);
				System.out.println(">>>  RX-CTC radial level:    "+latRXCTC);
				System.out.println(">>>  CTC cell - RX CTC cell longitudinal distance:    "+distanceFromCTC+" nm");
				System.out.println("===========================================");
				System.out.println();
			
			// Same mean-velocity guard as the endothelium builder: exit status 0 when the speed is
			// still zero or negative.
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
	
	

	
	
	

	/**
	 * Creates the blood vessel and lines its wall with two layers of HUVEC
	 * endothelial cells.
	 */
	public void networkCreationForEndothelium() {
		System.out
				.println("-----------------------------------");
		System.out
				.println("Auto-Create Network... [ENDOTHELIUM]");
		System.out
				.println("-----------------------------------");
		
		// Unlike the long-vessel builder, this one turns the octree on for the vessel.
		boolean useOctree = true;

		ArrayList<LigandObserver> observerForDomain = new ArrayList<LigandObserver>();
		observerForDomain.add(CD40LObserver.getInstance());
		
		// Creo il Cilindro più grande (Blood Vessel)
		float height3 = 2.601e6f;
		// The vessel is 2.601e6 nm long with a radius of 30000, centred at 100000 on each axis.
		float rad3 = 30000f;
		float cdCenter3[] = { 100000f,
				100000f, 100000f };

		CylindricStrategyBloodVessel cs = new CylindricStrategyBloodVessel(1);
		BloodFlowModel mainFlow = new BloodFlowModel(getManager().rootDomain);

		CylindricBloodVesselDomain mainCylinder = new CylindricBloodVesselDomain(
				getManager().rootDomain, mainFlow, cs, true, false, height3, rad3,
				cdCenter3, useOctree, 0);
		
		mainCylinder.ID = "CylindricBloodVesselDomain";
		
		/*
		 * Una HUVEC per lato
		 */
		float huvecDiameter = 15000.000f;
		// Same 13-sided ring as the long-vessel builder, with sides of about 14499.7 and cube
		// centres about 36378 from the axis.
		float cylinderCircumference = (float) (2 * Math.PI * rad3);
		int huvecNumber = Math.round(cylinderCircumference / huvecDiameter);
		float huvecSide = cylinderCircumference / huvecNumber; // lato
		float apothem = (float) (rad3 * Math.cos(Math.PI / huvecNumber)); // apotema
		float huvecCenter = apothem + huvecSide / 2f; // distanza verticale dal lato al centro
		
		// Calcolo il centro HUVEC abs
		SimpleVector dVersor = mainCylinder.getDirectionP().normalize();
		// Same helper-vector choice as the long-vessel builder: bumping the smallest axis
		// component keeps the cross product from being zero.
		SimpleVector tempVector = null;
		if((dVersor.x <= dVersor.y) && (dVersor.x <= dVersor.z)){
			tempVector = new SimpleVector(dVersor.x + 0.5, dVersor.y, dVersor.z);
		} else
		if((dVersor.y <= dVersor.x) && (dVersor.y <= dVersor.z)){
			tempVector = new SimpleVector(dVersor.x, dVersor.y + 0.5, dVersor.z);
		}else
		if((dVersor.z <= dVersor.x) && (dVersor.z <= dVersor.y)){
			tempVector = new SimpleVector(dVersor.x, dVersor.y, dVersor.z + 0.5);
		}
		
		SimpleVector huvecCenterVector = dVersor.calcCross(tempVector).normalize();
		huvecCenterVector.scalarMul(huvecCenter);
		float[] domainCenter = mainCylinder.getAbsCenter();

		SimpleVector domainCenterVector = new SimpleVector();
		domainCenterVector.x = domainCenter[0];
		domainCenterVector.y = domainCenter[1];
		domainCenterVector.z = domainCenter[2];
		
		//Calcolo la distanza tra i livelli (Layers)
		float displacement = (float) ((mainCylinder.getHeight() - 101000 - 500000) / 2
				- (mainCylinder.getHeight() - 101000 - 250000) * 0.1) - (huvecDiameter - 500) / 2;
		
		// With a height of 2.601e6: (2601000-101000-500000)/2 = 1000000, minus
		// (2601000-101000-250000)*0.1 = 225000, gives 775000. The first ring centre is therefore
		// 775000 below the vessel centre on y.
		displacement = (float) ((mainCylinder.getHeight() - 101000 - 500000) / 2
				- (mainCylinder.getHeight() - 101000 - 250000) * 0.1);
		
		
		// Creo il sistema di riferimento delle HUVEC poste sull'asse verticale
		// del cilindro
		float[] layerCenter = mainCylinder.getAbsCenter();

		SimpleVector layerCenterVector = new SimpleVector();
		layerCenterVector.x = layerCenter[0];
		layerCenterVector.y = layerCenter[1] - displacement;
		layerCenterVector.z = layerCenter[2];
		
		// Only two rings here, for j = 1 and 2.
		for (int j = 1; j < 3; j++) {
			for (int i = 0; i < huvecNumber; i++) {
				huvecCenterVector.add(layerCenterVector);
				System.out.println("Layer Center - x: " + layerCenterVector.x + ", y: " + layerCenterVector.y + ", z: " + layerCenterVector.z + "  -  HUVEC Size: " + huvecDiameter);
				
				SimpleVector relativeHuvecCenterVector = new SimpleVector();
				relativeHuvecCenterVector.x = huvecCenterVector.x
						- domainCenter[0];
				relativeHuvecCenterVector.y = huvecCenterVector.y
						- domainCenter[1];
				relativeHuvecCenterVector.z = huvecCenterVector.z
						- domainCenter[2];
				
				float[] cellCenter = { relativeHuvecCenterVector.x,
						relativeHuvecCenterVector.y, relativeHuvecCenterVector.z };

				// Creo la strategy da assegnare alle HUVEC
				CubicReceptorStrategy cubic = new CubicReceptorStrategy(1);
				// These cubes get a receptor quantity of 0 in the constructor; their receptors are
				// created below by createReceptorsForHUVEC with a count of 1000.
				CubicReceptorDomain cube = new CubicReceptorDomain(mainCylinder, this,
						cubic, true, true, huvecSide / 2f, cellCenter, 2, 0,
						observerForDomain, false);
				
				huvecCenterVector.sub(layerCenterVector);
				
				System.out.println("relative Center - x: " + relativeHuvecCenterVector.x + ", y: " + relativeHuvecCenterVector.y + ", z: " + relativeHuvecCenterVector.z);
				
				SimpleVector cubeDirection = new SimpleVector(huvecCenterVector).normalize();

				cube.setDirectionP(cubeDirection);

				// ruoto il vettore per la HUVEC successiva
				Matrix rotation = new Matrix();
				float angle = (float) (2.0 * Math.PI / huvecNumber);
				rotation.rotateAxis(dVersor, angle);
				huvecCenterVector.rotate(rotation);
				// With 3D display on, the 3D object of each cube after the first is turned by i
				// times the step angle about the axis, so the mesh matches the position the cube
				// was placed at.
				if (rootDomain.getManager().is3DEnable) {
					if (i > 0) {
						// ruoto anche l'oggetto 3D della HUVEC
						Object3D o = rootDomain.getManager().engine
								.getWrapperDomain3D(cube);
						o.rotateAxis(
							dVersor, angle* i);
					}

				}
				
				// A fixed 1000 receptors per cube, together with the ring size, the cube index,
				// the ring centre and the axis.
				cube.createReceptorsForHUVEC(1000, huvecNumber, i, layerCenterVector, dVersor);

			}
			
			//Creo il vettore tra i 2 punti per la direzione del livello
			dVersor.scalarMul(huvecSide * j);
			
			domainCenterVector.add(dVersor);
			
			// calcolo il centro del livello (layer)
			layerCenterVector = new SimpleVector(domainCenterVector);
			layerCenterVector.y -= displacement;
			
			dVersor = dVersor.normalize();// per le proiezioni sull'asse

			domainCenter = mainCylinder.getAbsCenter();
			domainCenterVector = new SimpleVector(domainCenter);
		}
	
		System.out.println(">>> ENDOTHELIAL CELLS DISPOSED!");
		System.out.println();
	}	
	
	/**
	 * @param mainCylinder
	 */
	public void emissionProcessInVessel(final CylindricBloodVesselDomain mainCylinder) {
		
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		// bound starts at the vessel radius and is reduced by each cell type's config radius
		// before that type is sampled.
		float bound = mainCylinder.getRadius();
		
		float depth = 88500f;
		
		float tempDepth = -1e6f;

		// The offset from the centre is computed here, but the y value is then overwritten with
		// the absolute coordinate -726750.
		float[] initialDeploy = new float[] {
				mainCylinder.getAbsCenter()[0],	mainCylinder.getAbsCenter()[1] + tempDepth,
					mainCylinder.getAbsCenter()[2]};
		
		initialDeploy[1] = -726750f;
		
		// Cells are sampled only when the fixed platelet at level 0 is created. Otherwise the
		// method just clears the TX flag and prints a delayed-release message.
		if (createFixedPlatelet(mainCylinder, 0) == true) {
		
		// The TX flag is cleared on both branches of this test.
		mainCylinder.hasToCreateTXNode = false;


		float x = 0, y = 0, z = 0;
		// Up to 1000 consecutive rejected cells are allowed before a cell type gives up; each
		// success resets the counter.
		int wastedLimit = 1000;
		int wastedAttempt = 0;

		boolean hasFinished = false;

		int i = 0;
		
		// The inside test compares against the square of the full vessel radius, not the reduced
		// bound.
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder
				.getRadius();
		
		int cellCount = 0;

		// Config radius of type 15, read from the node configuration map by the key "15-radius".
		// The bound shrinks by it, so the sampling box keeps that margin.
		float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		bound -= radius;

		while (!hasFinished && cellCount > 0) {

			// Random point in the bounding box of the vessel section
			x = rand.nextFloat() * 2.000f * bound - bound;
			y = rand.nextFloat() * 2 * depth / 2.000f - depth / 2.000f;
			z = rand.nextFloat() * 2.000f * bound - bound;

			if (x * x + z * z < cylQuadraticRadius) {
				observer = new ArrayList<LigandObserver>();
				observer.add(CD40LObserver.getInstance());
				
				Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0]
						+ x, initialDeploy[1] + y, initialDeploy[2] + z, 15, observer);

				checkIsFullInside(macrophage);

				// A positive time to live marks a created cell; any other value counts as a wasted
				// attempt.
				if (macrophage.getTimeToLive() > 0) {

					nodeCount++;
					wastedAttempt = 0;
					i++;
				} else {
					wastedAttempt++;
				}

				// The loop stops after more than wastedLimit consecutive failures or once i
				// reaches cellCount.
				if (wastedAttempt > wastedLimit || i >= cellCount) {
					hasFinished = true;
				}
			macrophage.burstEmission = 0;
			}

		}
		
		// Prints the failure streak left when the loop ended and how many cells were created.
		System.out.println(">>> MACROPHAGE WASTE: " + wastedAttempt + "  -  Created: " + i);
		

		// The same sampling is repeated for red cells, using type 14 and its config radius.
		bound = mainCylinder.getRadius();
		
		cellCount = 0;

		radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
		bound = mainCylinder.getRadius() - radius;
		x = 0;
		y = 0;
		z = 0;
		
		 i = 0;
		wastedAttempt = 0;
		hasFinished = false;

		while (!hasFinished && cellCount > 0) {

			// Random point in the bounding box of the vessel section
			x = rand.nextFloat() * 2.000f * bound - bound;
			y = rand.nextFloat() * 2 * depth / 2.000f - depth / 2.000f;
			z = rand.nextFloat() * 2.000f * bound - bound;

			if (x * x + z * z < cylQuadraticRadius) {
				observer = new ArrayList<LigandObserver>();
				observer.add(CD40LObserver.getInstance());
				
				RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
						initialDeploy[0]
						+ x, initialDeploy[1] + y, initialDeploy[2] + z, 14, observer);

				checkIsFullInside(redBloodCell);

				if (redBloodCell.getTimeToLive() > 0) {

					nodeCount++;
					wastedAttempt = 0;
					i++;
				} else {
					wastedAttempt++;
				}

				if (wastedAttempt > wastedLimit || i >= cellCount) {
					hasFinished = true;
				}
				redBloodCell.burstEmission = 0;

			}

		}
		
		System.out.println(">>> RED CELL WASTE: " + wastedAttempt + "  -  Created: " + i);

		// And again for platelets, using type 13 and its config radius.
		cellCount = 0;
		
		bound = mainCylinder.getRadius();
		

		radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
		bound = mainCylinder.getRadius() - radius;
		x = 0;
		y = 0;
		z = 0;

		i = 0;
		wastedAttempt = 0;
		hasFinished = false;

		while (!hasFinished && cellCount > 0) {

			// Random point in the bounding box of the vessel section
			x = rand.nextFloat() * 2.000f * bound - bound;
			y = rand.nextFloat() * 2 * depth / 2.000f - depth / 2.000f;
			z = rand.nextFloat() * 2.000f * bound - bound;

			if (x * x + z * z < cylQuadraticRadius) {
				observer = new ArrayList<LigandObserver>();
				observer.add(CD40LObserver.getInstance());
				
				PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0]
						+ x, initialDeploy[1] + y, initialDeploy[2] + z, 13, observer);

					checkIsFullInside(platelet);
					platelet.burstEmission = 0;

				if (platelet.getTimeToLive() > 0) {


					nodeCount++;
					wastedAttempt = 0;
					i++;
				} else {
					wastedAttempt++;
				}

				if (wastedAttempt > wastedLimit || i >= cellCount) {
					hasFinished = true;
				}
			}

		}
		
		System.out.println(">>> PLATELET WASTE: " + wastedAttempt + "  -  Created: " + i);

		}else{

			// Reached when the fixed platelet could not be created; no cells are sampled in this
			// call.
			mainCylinder.hasToCreateTXNode = false;
		System.out.println(">>> DELAYED RELEASE");
			
		}
		
	}

	/**
	 * Generates a couple of parabolic coordinates.
	 * 
	 * @param cylRadius
	 * @param nanoRadius
	 * @return a vector of x and z polar coordinates
	 */
	public double[] getParabolicCoordinates(float cylRadius, float nanoRadius) {
		// A new Random on each call, unlike getFlatCoordinates, which reuses randForCell.
		Random rr = new Random();
		// Solves a cubic whose first coefficient is twice a uniform random value in [0,1). The
		// code keeps the real part of the first root that lies in [0,1], checking the third root
		// first. If no root lies there, sol stays 0 and the point lands on the axis.
		Complex[] routh = Polynomial.cubic(2 * rr.nextDouble(), -3, 0.000, 1);
		double sol = 0;

		if (routh[2].getReal() <= 1.000 && routh[2].getReal() >= 0.000) {
			sol = routh[2].getReal();
		} else if (routh[1].getReal() <= 1.000 && routh[1].getReal() >= 0.000) {
			sol = routh[1].getReal();
		} else if (routh[0].getReal() <= 1.000 && routh[0].getReal() >= 0.000) {
			sol = routh[0].getReal();
		}

		// Scaling by cylRadius - nanoRadius keeps the particle's centre at least one particle
		// radius from the wall.
		double ro = sol * (cylRadius - nanoRadius);

		// The angle is uniform over the full circle; x = ro cos(theta) and z = ro sin(theta) lie
		// in the plane across the vessel.
		double theta = rr.nextDouble() * Math.PI * 2.000;

		double x = ro * Math.cos(theta);
		double z = ro * Math.sin(theta);

		return new double[] { x, z };
	}

	/**
	 * Generates a couple of linear coordinates which are simply proportional to
	 * the distance from the center.
	 * 
	 * @param cylRadius
	 * @param nanoRadius
	 * @return a vector of x and z polar coordinates
	 */
	public double[] getFlatCoordinates(float cylRadius, float nanoRadius) {
		// Draws from the shared randForCell, so calls from different emitters advance one
		// sequence.
		Random rr = randForCell;

		// ro is uniform in distance, not in area, so points crowd toward the axis. Half of them
		// fall within half the usable radius, which covers only a quarter of the cross-section.
		double ro = rr.nextDouble() * (cylRadius - nanoRadius);

		// With cylRadius 30000 and nanoRadius 4000, ro lies in [0, 26000), so x*x + z*z stays
		// below 26000^2. The callers' tests against the vessel radius squared therefore pass.
		double theta = rr.nextDouble() * Math.PI * 2.000;

		double x = ro * Math.cos(theta);
		double z = ro * Math.sin(theta);

		return new double[] { x, z };
	}

	/**
	 * The domain, at d or under it, with the given ID; null if there is none.
	 */
	private AbstractDomain findDomain(AbstractDomain d, String id) {
		// Depth-first search that checks d before its children and returns the first match. id
		// must not be null, because equals is called on it.
		if (id.equals(d.ID)) {
			return d;
		}
		for (AbstractDomain child : d.getAllChildDomains()) {
			AbstractDomain found = findDomain(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Restores NodeObj properties from Database
	 * @param mainCylinderId
	 * @param configWrapper
	 */
	public void restoreBloodCells(String mainCylinderId, int configWrapper) {
		
		// Rows come back as one flat map whose keys are an object's ID, a dash and a field name,
		// such as the ID followed by "-x".
		Map<String, String> nanoObjs = MySQLBackup_BloodVessel
				.getInstance().getQuery_NanoObj(mainCylinderId, configWrapper);
		
		// The first loop collects distinct IDs. Splitting a key at its first dash keeps the part
		// before it, and mapIter serves as a set. An ID that itself contains a dash would be cut
		// at that dash.
		Iterator it00 = nanoObjs.keySet().iterator();

		int i = 0;
		
		Map<String, String> mapIter = new HashMap<String, String>();
		while (it00.hasNext()) {
			String element = (String) it00.next();
			String[] parsed = element.split("-", 2);
			mapIter.put(parsed[0], "ok");
		}

	Iterator it = mapIter.keySet().iterator();

	while (it.hasNext()) {
		String element = (String) it.next();
		
		// The set entries are already bare IDs, so this split leaves them unchanged.
		String[] parsed = element.split("-", 2);
		String ID = parsed[0];
		
		float[] relativeCenter = new float[3];
		
		String mainDomain = nanoObjs.get(parsed[0] + "-domain");
		// These lookups and conversions run before the try block. A missing field or malformed
		// number therefore throws out of the method and stops the restore of every remaining
		// object.
		float x = Float.valueOf(nanoObjs.get(parsed[0] + "-x"));
		float y = Float.valueOf(nanoObjs.get(parsed[0] + "-y"));
		float z = Float.valueOf(nanoObjs.get(parsed[0] + "-z"));
		float radius = Float.valueOf(nanoObjs.get(parsed[0] + "-radius"));
		float mass = Float.valueOf(nanoObjs.get(parsed[0] + "-mass"));
		float velocity_module = Float.valueOf(nanoObjs.get(parsed[0] + "-velocity_module"));
		float velocity_fi = Float.valueOf(nanoObjs.get(parsed[0] + "-velocity_fi"));
		float velocity_theta = Float.valueOf(nanoObjs.get(parsed[0] + "-velocity_theta"));
		float velocityMM_module = Float.valueOf(nanoObjs.get(parsed[0] + "-velocityMM_module"));
		float velocityMM_fi = Float.valueOf(nanoObjs.get(parsed[0] + "-velocityMM_fi"));
		float velocityMM_theta = Float.valueOf(nanoObjs.get(parsed[0] + "-velocityMM_theta"));
		float velocityMS_module = Float.valueOf(nanoObjs.get(parsed[0] + "-velocityMS_module"));
		float velocityMS_fi = Float.valueOf(nanoObjs.get(parsed[0] + "-velocityMS_fi"));
		float velocityMS_theta = Float.valueOf(nanoObjs.get(parsed[0] + "-velocityMS_theta"));
		String myClass = nanoObjs.get(parsed[0] + "-class");
		String type = nanoObjs.get(parsed[0] + "-type");
		long ttl = Long.valueOf(nanoObjs.get(parsed[0] + "-ttl"));
		
		Float.valueOf(nanoObjs.get(parsed[0] + "-absDistance"));
		long informationCount = Long.valueOf(nanoObjs.get(parsed[0] + "-informationCount"));
		long collisionCount = Long.valueOf(nanoObjs.get(parsed[0] + "-collisionCount"));
		String toString = nanoObjs.get(parsed[0] + "-toString");
		Byte.valueOf(nanoObjs.get(parsed[0] + "-disposed"));
		
		int configType = Integer.valueOf(nanoObjs.get(parsed[0] + "-configType"));
				
		// The class name is the part of the stored toString before the last '@', matching the
		// ClassName@hash form that Object.toString writes. For "simulator.RedBloodCell@1b6d" it is
		// "simulator.RedBloodCell".
		String thisClass = toString.substring(0, toString.lastIndexOf("@"));
		
		try {
			@SuppressWarnings("rawtypes")
			Class nanoClass = Class.forName(thisClass);
			// Looks up the public constructor that takes a domain, three coordinates, a config
			// type and an observer list. This is the same shape the emitters use when they create
			// cells.
			Class[] parameterTypes = {AbstractDomain.class,float.class,float.class,float.class, int.class, List.class};
			Constructor nanoConstructor = nanoClass.getConstructor(parameterTypes);
			List<LigandObserver> observer = new ArrayList<LigandObserver>();
			observer.add(CD40LObserver.getInstance());
			
			// The stored coordinates are passed as given to the same constructor that normal
			// creation uses, with the stored domain looked up by its ID.
			NodeObj nano = (NodeObj)nanoConstructor.newInstance(findDomain(getManager().rootDomain, mainCylinderId),x,y,z,configType, observer);
		
			// The three velocity vectors are restored from their stored modules and angles.
			nano.setVelocityComponent(velocity_module, velocity_fi, velocity_theta);
			nano.setVelocityComponentMM(velocityMM_module, velocityMM_fi, velocityMM_theta);
			nano.setVelocityComponentMS(velocityMS_module, velocityMS_fi, velocityMS_theta);
		
			// Time to live, counters and mass are overwritten with the stored values after
			// construction.
			nano.setTimeToLive(ttl);

			nano.informationCount = (int) informationCount;
			nano.collisionCount = (int) collisionCount;
			nano.setMass(mass);
			
			// Only types matching exactly "Platelet" or "Macrophage" get their node configuration
			// and receptors restored. String.matches tests the whole string as a regex.
			if(type.matches("Platelet") || type.matches("Macrophage")){
				Map<String, String> nodeConfig = MySQLBackup_BloodVessel
					.getInstance().getQuery_config_wrapper_node(configWrapper, configType);
			
			NodeObj node = nano;
			
			// The stored burstEmission value is used both as the burst setting and as the state
			// type.
			node.burstEmission = Integer.valueOf(nodeConfig.get("burstEmission"));
			node.receptorNumberType = Integer.valueOf(nodeConfig.get("receptorType"));

			node.zoom3D = Integer.valueOf(nodeConfig.get("zoom3D"));
			node.setStateType(Integer.valueOf(nodeConfig.get("burstEmission")));
			// The receptor list is emptied first, so it holds only the stored receptors re-created
			// below.
			node.receptorList.clear();
			
			Map<String, String> receptors = MySQLBackup_BloodVessel
					.getInstance().getReceptorsForNode(toString, configWrapper);
					
					// Receptor keys are grouped by ID with the same split-at-first-dash set used
					// for the objects.
					Iterator itR = receptors.keySet().iterator();

			int iR = 0;
			
			Map<String, String> mapIterReceptor = new HashMap<String, String>();
			while (itR.hasNext()) {
				String elementR = (String) itR.next();
				String[] parsedR = elementR.split("-", 2);
				mapIterReceptor.put(parsedR[0], "ok");
			}

		Iterator itR1 = mapIterReceptor.keySet().iterator();

		while (itR1.hasNext()) {
			String elementR2 = (String) itR1.next();

			String[] parsedR2 = elementR2.split("-", 2);
			
			float[] center = new float[3];
			center[0] = Float.valueOf(receptors.get(parsedR2[0] + "-x"));
			center[1] = Float.valueOf(receptors.get(parsedR2[0] + "-y"));
			center[2] = Float.valueOf(receptors.get(parsedR2[0] + "-z"));
			
			short rRadius = Short.valueOf(receptors.get(parsedR2[0] + "-radius"));
			
			// Each receptor is rebuilt from its stored centre and radius; the node radius passed
			// is the stored object radius.
			node.createSingleReceptor(center,
					radius, rRadius, node.receptorNumberType);

		}			
		
		System.out.println("NodeObj - " + toString + "  >>> RECEPTORS COUNT: " + node.receptorList.size());

		}

		
	} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}






	public void emissionProcessInVesselDeterministic(CylindricBloodVesselDomain mainCylinder) {
		// create the list of observer for children nodes
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		// bound is reset from the vessel radius and reduced by the config radius of each cell type
		// in the branches below.
		float bound = mainCylinder.getRadius();
		float length = (float) 88500;
		float tempDepth = (float) (-1 * Math.pow(10, 6));
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0],
				mainCylinder.getAbsCenter()[1] + tempDepth, mainCylinder.getAbsCenter()[2] };
		// The axial start is fixed at -682500 - 44250 = -726750, an absolute value that replaces
		// the offset computed just above.
		initialDeploy[1] = (float) -682500 - length / 2;
		// Step count for 0.2e9 divided by the time unit; with a time unit of 1e6 that is 200.
		// After that, one fixed platelet is tried on each call until one is created.
		long plateletTime = (long) (0.2 * Math.pow(10, 9) / getManager().configWrapper.timeUnit);
		if (getManager().getCurrentTime() > plateletTime && hasCreatedTxNode == false) {
			hasCreatedTxNode = createFixedPlatelet(mainCylinder, plateletLevel);
		}

		float xx = 0.0f;
		float yy = 0.0f;
		float zz = 0.0f;
		// At most 100 consecutive failures per cell before giving up on it.
		int wastedLimit = 100;
		int wastedAttempt = 0;
		boolean hasFinished = false;
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		step = -1;

		if (step == 0) {
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
			bound -= radius;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];

				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);
					// the child counts as created only if it has been initialized
					macrophage.burstEmission = 0;
					if (macrophage.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(macrophage);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			return;
		}

		// 14
		if (step > 0 && step <= 20) {
			bound = mainCylinder.getRadius();
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell redBloodCell = new RedBloodCell(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 14, observer);
					redBloodCell.burstEmission = 0;
					if (redBloodCell.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(redBloodCell);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			step++;
			return;
		}

		// 13
		if (step == 21) {

			bound = mainCylinder.getRadius();
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 13, observer);
					platelet.burstEmission = 0;
					if (platelet.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(platelet);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			if (cycle < 50) {
				cycle++;
				step = 1;
				return;
			} else {
				System.out.println("| Step | " + step + "  | Cycle | " + cycle + " | Created | "
						+ this.createdCells + " | Not Created | " + this.notCreatedCells);
				cycle = 0;
				step = 0;
				return;
			}
		}
	}

	public void emissionProcessInVesselDeterministic_LongVessel(CylindricBloodVesselDomain mainCylinder) {

		ArrayList<NanoObj> countForAvgVelocity = new ArrayList<>();

		// create the list of observer for children nodes
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		float bound = mainCylinder.getRadius();
		float length = (float) 88500;
		// The section centre sits 1.4e6 + 44250 = 1444250 below the vessel centre on y.
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0],
				mainCylinder.getAbsCenter()[1] + ((float) (-1.4 * Math.pow(10, 6)) - length / 2), mainCylinder.getAbsCenter()[2] };
		// Same time gate as the other deterministic emitter, but the TX platelet comes from
		// createFixedPlatelet_LongVessel.
		long plateletTime = (long) (0.2 * Math.pow(10, 9) / getManager().configWrapper.timeUnit);
		if (getManager().getCurrentTime() > plateletTime && hasCreatedTxNode == false) {
			hasCreatedTxNode = createFixedPlatelet_LongVessel(mainCylinder, plateletLevel);
		}

		float xx = 0.0f;
		float yy = 0.0f;
		float zz = 0.0f;
		int wastedLimit = 100;
		int wastedAttempt = 0;
		boolean hasFinished = false;
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		// Each call creates at most one cell, chosen by step: the macrophage at step 0, a red cell
		// at steps 1 to 20, and a platelet at step 21.
		if (step == 0) {
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
			bound -= radius;
			hasFinished = false;
			// Loops until a cell is created or more than wastedLimit attempts fail; a run of
			// failures adds one to notCreatedCells.
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				// rand.nextFloat()*2*length/2 is nextFloat()*length, so yy is uniform in [-44250,
				// 44250).
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];

				// getFlatCoordinates keeps ro below the vessel radius minus the cell radius, so
				// this test passes whenever the cell radius is not negative.
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);
					macrophage.burstEmission = 0;
					// the child counts as created only if it has been initialized
					if (macrophage.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(macrophage);
						countForAvgVelocity.add(macrophage);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						this.notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			// The next call moves on to the red cells.
			step++;
			return;
		}

		// 1-20
		if (step > 0 && step <= 20) {
			bound = mainCylinder.getRadius();
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell redBloodCell = new RedBloodCell(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 14, observer);
					redBloodCell.burstEmission = 0;
					if (redBloodCell.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(redBloodCell);
						countForAvgVelocity.add(redBloodCell);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			// After step 20, the next call takes the platelet branch.
			step++;
			return;
		}

		// 21
		if (step == 21) {

			bound = mainCylinder.getRadius();
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 13, observer);
					platelet.burstEmission = 0;
					if (platelet.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						hasFinished = true;
						this.setInitializationVelocity(platelet);
						countForAvgVelocity.add(platelet);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit) {
						notCreatedCells++;
						hasFinished = true;
					}
				}
			}
			// cycle runs from 0 to 50, so a full sequence makes 51 rounds: 1 macrophage, 1020 red
			// cells and 51 platelets over 1072 calls. The counts are then printed, and step
			// returns to 0 for a new macrophage.
			if (cycle < 50) {
				cycle++;
				step = 1;
				return;
			} else {
				System.out.println("| Step | " + step + "  | Cycle | " + cycle + " | Created | "
						+ this.createdCells + " | Not Created | " + this.notCreatedCells);
				cycle = 0;
				step = 0;
				return;
			}
		}
	}

	public void emissionProcessInVesselDeterministic_LongVessel_NEW_Casson(CylindricBloodVesselDomain mainCylinder) {

		ArrayList<NanoObj> countForAvgVelocity = new ArrayList<>();

		// create the list of observer for children nodes
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		float bound = mainCylinder.getRadius();
		float length = (float) 88500;
		// The section centre sits 600000 - 44250 = 555750 above the vessel centre on y.
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0],
				mainCylinder.getAbsCenter()[1] + ((float) (600 * 1000) - length / 2), mainCylinder.getAbsCenter()[2] };

		// refill the channel with the cells missing from the original count
		long[] originalCount = ((LivingBloodObjObserver) mainCylinder.getLivingObjObserver()).getOriginalCount();
		long[] cellCount = ((LivingBloodObjObserver) mainCylinder.getLivingObjObserver()).getCellCount();
		long miss_red = originalCount[0] - cellCount[0];
		long miss_mac = originalCount[1] - cellCount[1];
		long miss_plat = originalCount[2] - cellCount[2];

		float xx = 0.0f;
		float yy = 0.0f;
		float zz = 0.0f;
		int wastedLimit = 100;
		int wastedAttempt = 0;
		boolean hasFinished = false;
		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		// Cell kinds are refilled in the order macrophages, red cells, platelets, and each kind
		// only when its missing count is positive.
		if (miss_mac > 0) {
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
			bound -= radius;
			hasFinished = false;
			// Unlike the step emitters, this loop keeps going after a success until the missing
			// count reaches zero; each success resets the failure streak.
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 15, observer);
					macrophage.burstEmission = 0;
					if (macrophage.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						miss_mac--;
						this.setInitializationVelocity(macrophage);
						countForAvgVelocity.add(macrophage);
					} else
						wastedAttempt++;

					// When the attempts run out, the cells still missing are counted in
					// notCreatedCells; when every missing cell was created, nothing is.
					if (wastedAttempt > wastedLimit || miss_mac <= 0) {
						this.notCreatedCells += miss_mac;
						hasFinished = true;
					}
				}
			}
		}

		// bound is reset before the red cell radius is subtracted, so the macrophage adjustment
		// does not carry over.
		if (miss_red > 0) {
			bound = mainCylinder.getRadius();
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					RedBloodCell redBloodCell = new RedBloodCell(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 14, observer);
					redBloodCell.burstEmission = 0;
					if (redBloodCell.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						miss_red--;
						// only the first created red blood cell is excluded from export
						if (hasToMonitor) {
							redBloodCell.exportThis = false;
							hasToMonitor = false;
						}
						this.setInitializationVelocity(redBloodCell);
						countForAvgVelocity.add(redBloodCell);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit || miss_red <= 0) {
						this.notCreatedCells += miss_red;
						hasFinished = true;
					}
				}
			}
		}

		if (miss_plat > 0) {
			bound = mainCylinder.getRadius();
			float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
			bound -= radius;
			xx = 0.0f;
			yy = 0.0f;
			zz = 0.0f;
			wastedAttempt = 0;
			hasFinished = false;
			while (!hasFinished) {
				double[] coordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xx = (float) coordinate[0];
				yy = rand.nextFloat() * 2 * length / 2 - length / 2.0F;
				zz = (float) coordinate[1];
				if ((xx * xx + zz * zz) < cylQuadraticRadius) {
					observer = new ArrayList<LigandObserver>();
					observer.add(CD40LObserver.getInstance());
					PlateletVessel platelet = new PlateletVessel(mainCylinder, initialDeploy[0] + xx,
							initialDeploy[1] + yy, initialDeploy[2] + zz, 13, observer);
					platelet.burstEmission = 0;
					if (platelet.getTimeToLive() > 0) {
						this.nodeCount++;
						wastedAttempt = 0;
						this.createdCells++;
						miss_plat--;
						this.setInitializationVelocity(platelet);
						countForAvgVelocity.add(platelet);
					} else
						wastedAttempt++;

					if (wastedAttempt > wastedLimit || miss_plat <= 0) {
						this.notCreatedCells += miss_plat;
						hasFinished = true;
					}
				}
			}
			// Returns after the platelet refill, which is the last kind handled either way.
			return;
		}
	}

    
    @Deprecated
    public void emissionProcessInVesselDeterministic_LongVessel_NEW_CassonCTC(CylindricBloodVesselDomain mainCylinder){
        ArrayList <NanoObj> createdObjs = new ArrayList<>();
        
        List<LigandObserver> observer = new ArrayList<>();
        float bound = mainCylinder.getRadius();
        float depth = 88500.0f;
        // Same section centre as the Casson refill: 555750 above the vessel centre on y.
        float displacement = 600000.f-depth/2.0f;
        float[] initialDeploy = {mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + displacement, mainCylinder.getAbsCenter()[2]};
        
        // Same missing-count logic as emissionProcessInVesselDeterministic_LongVessel_NEW_Casson,
        // with index 0 for red cells, 1 for macrophages and 2 for platelets.
        long[] originalCount = (((LivingBloodObjObserver)mainCylinder.getLivingObjObserver()).getOriginalCount());
        long[] cellCount = (((LivingBloodObjObserver)mainCylinder.getLivingObjObserver()).getCellCount());
        long missCells_red =  originalCount[0] - cellCount[0];
        long missCells_mp =   originalCount[1] - cellCount[1];
        long missCells_plat = originalCount[2] - cellCount[2];
        
        float xx = 0; float yy = 0; float zz = 0;
        int wastedLimit;
        wastedLimit = 100;
        int wastedAttempt = 0;
        boolean hasFinished;
        hasFinished = false;
        float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();
        
        
        //MACROPHAGE
        if(missCells_mp > 0){
            bound = mainCylinder.getRadius();
            float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
            bound -= radius;
        
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    Macrophage macrophage = new Macrophage(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           15,
                                                           observer);
                    macrophage.burstEmission = 0;
                    if(macrophage.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        missCells_mp--;

                        this.setInitializationVelocity(macrophage);
                        createdObjs.add(macrophage); 
                    } 
                    else {
                        wastedAttempt++;
                    };
                
                    // When the failure streak runs out, the macrophages still missing are added to
                    // notCreatedCells; after a full refill, zero is added.
                    if((wastedAttempt > wastedLimit) || missCells_mp <= 0){
                        notCreatedCells += missCells_mp;
                        hasFinished = true;
                    };
                }
            }
        }
        
        //RED BLOOD CELL
        if(missCells_red > 0){
            bound = mainCylinder.getRadius();
            float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
            bound -= radius;
        
            xx = 0; yy = 0; zz = 0;
            wastedAttempt = 0;
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           14,
                                                           observer);
                    redBloodCell.burstEmission = 0;
                    if(redBloodCell.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        missCells_red--;
                        //all'inizio del sistema si forza un oggetto da monitorare... per capire cosa accade
                        if(hasToMonitor){
                            redBloodCell.exportThis=false;
                            hasToMonitor=false;
                        }
                        this.setInitializationVelocity(redBloodCell);
                        createdObjs.add(redBloodCell); 
                        
                    } 
                    else{
                        wastedAttempt++;
                    };
                
                    // Same accounting for red cells: the count still missing is added when the
                    // loop stops.
                    if((wastedAttempt > wastedLimit) || missCells_red <= 0){
                        notCreatedCells += missCells_red;
                        hasFinished = true;
                    };
                
                }
            }
        }
        
        //PLATELET
        if(missCells_plat > 0){
            bound = mainCylinder.getRadius();
            float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
            bound -= radius;

            xx = 0; yy = 0; zz = 0;
            wastedAttempt = 0;
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    PlateletVessel platelet1 = new PlateletVessel(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           13,
                                                           observer);
                    platelet1.burstEmission = 0;
                    
                    if(platelet1.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        missCells_plat--;
                        
                        this.setInitializationVelocity(platelet1);
                        createdObjs.add(platelet1); 
                    } 
                    else {
                        wastedAttempt++;
                    };
                
                    if((wastedAttempt > wastedLimit) || missCells_plat <= 0){
                        notCreatedCells += missCells_plat;
                        hasFinished = true;
                    };
                }
            }
        }
    }
    
    public void setInitializationVelocity(NanoObj n){
        // The object's domain must be a CylindricBloodVesselDomain; any other domain makes this
        // cast throw ClassCastException.
        CylindricBloodVesselDomain d = (CylindricBloodVesselDomain)n.getDomain();
        float dx = 0.0f;
        // Only the y component is set, to the Poiseuille speed at the object's radial distance.
        // The object therefore starts along y at the local flow speed, in the m/s value that
        // getPoiseuilleVelocity returns.
        float dy = this.getPoiseuilleVelocity(d, n);
        float dz = 0.0f;
        float[] angles = n.getVelocityAngles(dx, dy, dz);
        // The MM component and the total velocity get the same module and angles, so the object
        // starts with no other velocity part.
        n.setVelocityComponentMM(dy,angles[0], angles[1]);
        n.setVelocityComponent(dy, angles[0], angles[1]);
    }
    
    /**
    * Initializes the vessel with a first slice of cells (one macrophage, red blood cells
    * and platelets) and then replicates that slice along the vessel.
    */
    public void emissionProcessInVesselDeterministicINITIALIZE(CylindricBloodVesselDomain mainCylinder){
        
        // The first slice's cells are kept in these lists so their centres can be copied into the
        // later slices.
        ArrayList<Macrophage> firstMacrophage = new ArrayList<>();
        ArrayList<RedBloodCell> firstRedBloodCell = new ArrayList<>();
        ArrayList<PlateletVessel> firstPlatelet = new ArrayList<>();
        
        
        List<LigandObserver> observer = new ArrayList<>();
        float bound = mainCylinder.getRadius();
        float depth = 88500.0f;
        float tempDepth = -1000000;
        float[] initialDeploy = {mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + tempDepth, mainCylinder.getAbsCenter()[2]};
        // The slice centre is fixed at y = -726750, the same absolute level used by
        // emissionProcessInVessel.
        initialDeploy[1] = -682500 - depth/2.0f;
        float xx = 0; float yy = 0; float zz = 0;
        int wastedLimit;
        // Up to 2000 consecutive failures are allowed per cell in this initializer.
        wastedLimit = 2000;
        int wastedAttempt = 0;
        boolean hasFinished;
        hasFinished = false;
        float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();
        float radius;
        
        //MACROPHAGE
            bound = mainCylinder.getRadius();
            radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
            bound -= radius;
        
            hasFinished = false;
            boolean isLogged = false;
            
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];
                    
                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    Macrophage macrophage = new Macrophage(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           15,
                                                           observer);
                    macrophage.burstEmission = 0;
                    if(macrophage.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        hasFinished = true;

                        this.setInitializationVelocity(macrophage);
                        firstMacrophage.add(macrophage); 
                    } 
                    else {
                        wastedAttempt++;
                    };
                
                    if((wastedAttempt > wastedLimit)){
                        notCreatedCells++;
                        hasFinished = true;
                    };
                }
            }

        // 50 rounds of 20 red cells and one platelet, giving the first slice up to 1000 red cells
        // and 50 platelets besides its single macrophage.
        for(int gg=0; gg < 50; gg++){
        
            for(int hh=0; hh<20; hh++){
                //RED BLOOD CELL
                bound = mainCylinder.getRadius();
                radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
                bound -= radius;

                xx = 0; yy = 0; zz = 0;
                wastedAttempt = 0;
                hasFinished = false;
                while(!hasFinished){
                    double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                    xx = (float)results[0];
                    //YY in [-depth/2 , depth/2]
                    yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                    zz = (float)results[1];

                    if ((xx*xx + zz*zz) < cylQuadraticRadius){
                        observer = new ArrayList<>();
                        observer.add(CD40LObserver.getInstance());
                        RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
                                                               initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                               initialDeploy[1] + yy,
                                                               initialDeploy[2] + zz,
                                                               14,
                                                               observer);
                        redBloodCell.burstEmission = 0;
                        if(redBloodCell.getTimeToLive() > 0){
                            nodeCount++;
                            wastedAttempt = 0;
                            createdCells++;
                            hasFinished = true;
                            firstRedBloodCell.add(redBloodCell);

                            this.setInitializationVelocity(redBloodCell);
                        } 
                        else{
                            wastedAttempt++;
                        };

                        if(wastedAttempt > wastedLimit){
                            notCreatedCells++;
                            hasFinished = true;
                        };

                    }
                }
            }
            	
            //PLATELET
            bound = mainCylinder.getRadius();
            radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
            bound -= radius;

            xx = 0; yy = 0; zz = 0;
            wastedAttempt = 0;
            hasFinished = false;
            while(!hasFinished){
                double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);
                xx = (float)results[0];
                //YY in [-depth/2 , depth/2]
                yy = (rand.nextFloat() * (2 * depth / 2) - (depth / 2));
                zz = (float)results[1];

                if ((xx*xx + zz*zz) < cylQuadraticRadius){
                    observer = new ArrayList<>();
                    observer.add(CD40LObserver.getInstance());
                    PlateletVessel platelet1 = new PlateletVessel(mainCylinder,
                                                           initialDeploy[0] + xx, //Occhio al pos relativo con absolute
                                                           initialDeploy[1] + yy,
                                                           initialDeploy[2] + zz,
                                                           13,
                                                           observer);
                    platelet1.burstEmission = 0;		
                    if(platelet1.getTimeToLive() > 0){
                        nodeCount++;
                        wastedAttempt = 0;
                        createdCells++;
                        hasFinished = true;
                        firstPlatelet.add(platelet1);

                        this.setInitializationVelocity(platelet1);
                    } 
                    else {
                        wastedAttempt++;
                    };

                    if(wastedAttempt > wastedLimit){
                        notCreatedCells++;
                        hasFinished = true;
                    };

                }
            }
        }
        
        // One Random draws a new rotation angle for each copy.
        Random rr = new Random();
        SimpleVector dVersor = new SimpleVector(0.0f, 1.0f, 0.0f);
        isLogged = false;
        // Replicate the first slice along the vessel, each copy rotated by a random angle around the y axis
        for(int aa = 1; aa < 17; aa++){
            int size = firstMacrophage.size();
            System.out.println("=========================");
            System.out.println("Macrophage - SIZE: " + size + " - aa: " + aa);
            System.out.println("Blood Cell - SIZE: " + firstRedBloodCell.size() + " - aa: " + aa);
            System.out.println("Platelet Cell - SIZE: " + firstPlatelet.size() + " - aa: " + aa);
            System.out.println("=========================");
            
            
            // One angle per copy, shared by all three cell kinds, so the copy turns as a whole.
            float angle = (float)(2.0f*Math.PI*rr.nextDouble());
            //Macrophage 
            for(int i = 0; i < size; i++){
                float[] center = new float[3];
                center[0] = firstMacrophage.get(i).getCenter()[0];
                center[1] = firstMacrophage.get(i).getCenter()[1];
                center[2] = firstMacrophage.get(i).getCenter()[2];
                
                // Subtracting 100000 from each coordinate, rotating about the y axis and adding
                // 100000 back turns the point about the line x = z = 100000. The y shift is
                // applied before the rotation, which leaves y unchanged.
                center[0] -= 100000.0f;
                center[1] = center[1] - 100000.0f + 93500*aa;
                center[2] -= 100000.0f;
                SimpleVector centerVector = new SimpleVector(center);

                Matrix rotation = new Matrix();
                rotation.rotateAxis(dVersor, angle);
                centerVector.rotate(rotation);
                
                centerVector.x += 100000.0f;
                centerVector.y += 100000.0f;
                centerVector.z += 100000.0f;
                
                observer = new ArrayList<>();
                observer.add(CD40LObserver.getInstance());
                Macrophage macrophage = new Macrophage(mainCylinder,
                                                       centerVector.x, //Occhio al pos relativo con absolute
                                                       centerVector.y,
                                                       centerVector.z,
                                                       15,
                                                       observer);
                macrophage.burstEmission = 0;
                // Each copied cell gets a single attempt; a failure only raises wastedAttempt and
                // is not added to notCreatedCells.
                if(macrophage.getTimeToLive() > 0){
                    nodeCount++;
                    wastedAttempt = 0;
                    createdCells++;
                    hasFinished = true;

                    this.setInitializationVelocity(macrophage);
                } 
                else {
                    wastedAttempt++;
                };
            }
            
            //Red Blood Cell
            int size2 = firstRedBloodCell.size();
            for(int i = 0; i < size2; i++){
                float[] center = new float[3];
                center[0] = firstRedBloodCell.get(i).getCenter()[0];
                center[1] = firstRedBloodCell.get(i).getCenter()[1];
                center[2] = firstRedBloodCell.get(i).getCenter()[2];
                
                center[0] -= 100000.0f;
                center[1] = center[1] - 100000.0f + 93500*aa;
                center[2] -= 100000.0f;
                SimpleVector centerVector = new SimpleVector(center);

                Matrix rotation = new Matrix();
                rotation.rotateAxis(dVersor, angle);
                centerVector.rotate(rotation);
                
                centerVector.x += 100000.0f;
                centerVector.y += 100000.0f;
                centerVector.z += 100000.0f;
                
                observer = new ArrayList<>();
                observer.add(CD40LObserver.getInstance());
                RedBloodCell redBloodCell = new RedBloodCell(mainCylinder,
                                                       centerVector.x, 
                                                       centerVector.y,
                                                       centerVector.z,
                                                       14,
                                                       observer);
                redBloodCell.burstEmission = 0;
                if(redBloodCell.getTimeToLive() > 0){
                    nodeCount++;
                    wastedAttempt = 0;
                    createdCells++;
                    hasFinished = true;

                    this.setInitializationVelocity(redBloodCell);
                } 
                else{
                    wastedAttempt++;
                };
            }
            
            //Platelets
            int size3 = firstPlatelet.size();
            for(int i = 0; i < size3; i++){
                float[] center = new float[3];
                center[0] = firstPlatelet.get(i).getCenter()[0];
                center[1] = firstPlatelet.get(i).getCenter()[1];
                center[2] = firstPlatelet.get(i).getCenter()[2];
                
                center[0] -= 100000.0f;
                center[1] = center[1] - 100000.0f + 93500*aa;
                center[2] -= 100000.0f;
                SimpleVector centerVector = new SimpleVector(center);

                Matrix rotation = new Matrix();
                rotation.rotateAxis(dVersor, angle);
                centerVector.rotate(rotation);
                
                centerVector.x += 100000.0f;
                centerVector.y += 100000.0f;
                centerVector.z += 100000.0f;
                
                observer = new ArrayList<>();
                observer.add(CD40LObserver.getInstance());
                PlateletVessel platelet1 = new PlateletVessel(mainCylinder,
                                                       centerVector.x, 
                                                       centerVector.y,
                                                       centerVector.z,
                                                       13,
                                                       observer);
                platelet1.burstEmission = 0;
                if(platelet1.getTimeToLive() > 0){
                    nodeCount++;
                    wastedAttempt = 0;
                    createdCells++;
                    hasFinished = true;

                    this.setInitializationVelocity(platelet1);
                } 
                else{
                    wastedAttempt++;
                };
            }
            
            
        }
    }
    
    
    

	
	
	
	
	
	
	
	public void emissionProcessInVesselDeterministicINITIALIZE_LongVessel(CylindricBloodVesselDomain mainCylinder) {

		ArrayList<Macrophage> firstMacrophage = new ArrayList<Macrophage>();
		ArrayList<RedBloodCell> firstRedBloodCell = new ArrayList<RedBloodCell>();
		ArrayList<PlateletVessel> firstPlatelet = new ArrayList<PlateletVessel>();
		
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		
		float[] apoci = new float[3];
		
		SimpleVector dVersor;
		
		Matrix rotation;
		
		float bound = mainCylinder.getRadius();
		
		float yRel = 0;
		float depth = 88500;
		
		// The slice centre sits 600000 + 44250 = 644250 above the vessel centre on y.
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
		// iterationMacro sets the 50 rounds of red cells and platelets that follow the one
		// macrophage.
		int iterationMacro = 50;							//numero di iterazioni di macrofagi
		
		radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		
		bound = bound - radius;
		
		// Only the macrophage sampling is inside the try block; exceptions in the later loops
		// propagate to the caller.
		try {
				
			//MACROFAGO
			hasFinished = false;
			while(!hasFinished) {
				double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xRel = (float) arrayDiCoordinate[0];
				// rand.nextFloat()*2*depth/2 equals rand.nextFloat()*depth, so yRel is uniform in
				// [-depth/2, depth/2).
				yRel = (rand.nextFloat()*2*depth/2) - (depth/2);
				zRel = (float) arrayDiCoordinate[1];

					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadius) {
						
						x = xRel;
						y = yRel;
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
		for(int gg=0; gg<iterationMacro; gg++) {
				
			System.out.print(" | "+gg);
			
			//RED BLOOD CELL
			for(int hh=0; hh<20; hh++) {
				
				bound = mainCylinder.getRadius();
				radius = mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
				
				bound = bound - radius;
				
				x = 0;
				y = 0;
				z = 0;
				
				wastedAttempt = 0;
				
				hasFinished = false;
				while(!hasFinished) {
					double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
					xRel = (float) arrayDiCoordinate[0];
					yRel = (rand.nextFloat()*2*depth/2) - (depth/2);
					zRel = (float) arrayDiCoordinate[1];
	
						//se è all'interno del mainCylinder
						if(xRel*xRel + zRel*zRel < cylQuadraticRadius) {
							
							x = xRel;
							y = yRel;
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
								
								wastedAttempt ++;
								// Red cells that fail are destroyed, unlike the macrophage
								// failures above.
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
			radius = mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
			
			bound = bound - radius;
			
			x = 0;
			y = 0;
			z = 0;
			
			wastedAttempt = 0;
			
			hasFinished = false;
			while(!hasFinished) {
				double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radius);
				xRel = (float) arrayDiCoordinate[0];
				yRel = (rand.nextFloat()*2*depth/2) - (depth/2);
				zRel = (float) arrayDiCoordinate[1];

					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadius) {
						
						x = xRel;
						y = yRel;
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
							// Failed platelets are destroyed as well, and one more failure is
							// counted toward the limit.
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
		// Copies are rotated about the vessel's own P direction rather than a fixed y axis.
		dVersor = mainCylinder.getDirectionP();

		//replicate the first portion along the vessel, rotated around its axis
		for(int aa=1; aa<37+1; aa++) {
			
			size = firstMacrophage.size();
			
			System.out.println("=========================");
			System.out.println("Macrophage - SIZE: "+size	+" - aa: "+aa);
			System.out.println("Blood Cell - SIZE: "+firstRedBloodCell.size() +" - aa: "+aa);
			System.out.println("Platelet Cell - SIZE: "+firstPlatelet.size() +" - aa: "+aa);
			System.out.println("=========================");
			phi = (float) ( 2*Math.PI * rr.nextDouble() );
			

			//MACROFAGO
			for(int i=0; i<size; i++) {
				
				x0 = firstMacrophage.get(i).getCenter()[0];
				y0 = firstMacrophage.get(i).getCenter()[1];
				z0 = firstMacrophage.get(i).getCenter()[2];
				
				// Translate, rotate and translate back: the point turns about the line through
				// (100000, 100000, 100000) along dVersor. The 93500*aa shift is added on y before
				// the rotation.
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
						// Copied red cells that fail are destroyed and not retried.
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

		float yRel = 0;
		
		// Uses the depth field. With an 8E06 height and 88500 depth, the slice centre sits -(4E06
		// - 177000) = -3823000 from the vessel centre on y, two depths in from that end.
		float altitudePorzione = -(mainCylinder.getHeight()/2 - 2*depth);				//altezza del mainCylinder a cui viene generata la porzione
		float[] apoci0 = { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + altitudePorzione, mainCylinder.getAbsCenter()[2] };
		
		long newTTL = 0;
		float x = 0;
		float y = 0;
		float z = 0;
		
		// Up to 200 consecutive failures are allowed per cell in this initializer.
		int wastedLimit = 200;
		int wastedAttempt = 0;
		
		boolean hasFinished = false;
		
		float xRel, zRel;
		
		// Rounding the stored float counts turns 250.2 into 250 and 250.5 into 251.
		int sectionRBC = Math.round(initializationValues.get("sectionRBC"));			//quantità di RBC che vengono generate nella porzione presa in esame di vaso sanguigno
		int sectionWBC = Math.round(initializationValues.get("sectionWBC"));			//quantità di WBC (qui macrophage) che vengono generate nella porzione presa in esame di vaso sanguigno
		int sectionPLA = Math.round(initializationValues.get("sectionPLA"));			//quantità di Platelet che vengono generate nella porzione presa in esame di vaso sanguigno
		
		float radiusWBC;
		float radiusRBC;
		float radiusPLAT;
		
		float cylQuadraticRadiusWBC, cylQuadraticRadiusRBC, cylQuadraticRadiusPLA;
		
		// With typeWBC 15 the key is "15-radius".
		radiusWBC = mainCylinder.getManager().configWrapper.nodeConfig.get(typeWBC+"-radius");
		
		// Squared usable radius for this type. getFlatCoordinates already keeps ro below the
		// vessel radius minus the cell radius, so samples fail this test only when float rounding
		// puts them on the edge.
		cylQuadraticRadiusWBC = (float) Math.pow((mainCylinder.getRadius() - radiusWBC), 2);
		
		try {
			
			System.out.println();
			System.out.println();
			System.out.print("White Blood Cells creation  =>  ");

			//WBC
			for(int gg=0; gg<sectionWBC; gg++) {
					
				System.out.print(" | "+gg);
				wastedAttempt = 0;
				hasFinished = false;
				while(!hasFinished) {
					double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radiusWBC);
					xRel = (float) arrayDiCoordinate[0];
					// nextFloat()*depth - depth/2 keeps the axial offset in [-44250, 44250) with
					// the default depth.
					yRel = rand.nextFloat()*depth - (depth/2);
					zRel = (float) arrayDiCoordinate[1];
	
					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadiusWBC) {
						
						x = xRel;
						y = yRel;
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
		
		
		// Red cells per platelet, truncated: 90/40 gives ratio 2 and a remainder of 10. With no
		// platelets every red cell goes into a single step.
		int ratio = sectionRBC/Math.max(sectionPLA, 1);
		// A ratio of 0 would make the inner red-cell loop run zero times. The process therefore
		// exits when platelets outnumber red cells.
		if(ratio<1){
			
			System.out.println();
			System.out.println();
		 	System.out.println("[ERROR on RBC and/or PLATELET concentration. The RBC conc. must be higher or equal to PLATELET conc.]");
			System.out.println();
			System.out.println("- Simulation aborted -");
			System.out.println();
			System.exit(1);
		}
		// Each step below creates ratio red cells, one more in the first steps until the
		// remainder is used up, plus one platelet while platelets are configured. With
		// sectionRBC=90 and sectionPLA=40, maxStep is 40 and 90 red cells are tried.
		int maxStep = Math.max(sectionPLA, 1);
		// Number of slices along the vessel: 8E06/(88500+1000) is about 89.4, rounded to 89, so
		// the factory adds copies 1 to 88 after the first slice.
		int fillCylinder = Math.round(vesselLength /( depth + marginIterativeCreation ));
		
		radiusRBC = mainCylinder.getManager().configWrapper.nodeConfig.get(typeRBC+"-radius");
		radiusPLAT = mainCylinder.getManager().configWrapper.nodeConfig.get(typePLA+"-radius");
		
		// Squared usable radii for red cells and platelets, each reduced by that type's own
		// radius.
		cylQuadraticRadiusRBC = (float) Math.pow((mainCylinder.getRadius() - radiusRBC), 2);
		cylQuadraticRadiusPLA = (float) Math.pow((mainCylinder.getRadius() - radiusPLAT), 2);
		
		
		System.out.println();
		System.out.println();
		System.out.print("Red Blood Cells and Platelet creation  =>  ");

		//RBC + PLA
		for(int gg=0; gg<maxStep; gg++) {
				
			System.out.print(" | "+gg);
			
			//RED BLOOD CELL
			for(int hh=0; hh<ratio + (gg < sectionRBC % maxStep ? 1 : 0); hh++) {
				

				x = 0;
				y = 0;
				z = 0;
				
				wastedAttempt = 0;
				
				hasFinished = false;
				while(!hasFinished) {
					// Passing radiusRBC + CFL shrinks the sampled radius by the CFL margin on top
					// of the cell radius.
					double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radiusRBC+CFL);
					xRel = (float) arrayDiCoordinate[0];
					yRel = rand.nextFloat()*depth - (depth/2);
					zRel = (float) arrayDiCoordinate[1];
	
					//se è all'interno del mainCylinder
					if(xRel*xRel + zRel*zRel < cylQuadraticRadiusRBC) {
						
						x = xRel;
						y = yRel;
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
							// A red cell with no positive time to live is destroyed before the
							// next try.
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
			
			// A platelet is made in a step only while gg < sectionPLA. With sectionPLA 0, maxStep
			// is 1 and the single step makes red cells only.
			hasFinished = gg >= sectionPLA;
			while(!hasFinished) {
				double[] arrayDiCoordinate = getFlatCoordinates(mainCylinder.getRadius(), radiusPLAT);
				xRel = (float) arrayDiCoordinate[0];
				yRel = rand.nextFloat()*2*depth/2 - (depth/2.0F);
				zRel = (float) arrayDiCoordinate[1];

				//se è all'interno del mainCylinder
				if(xRel*xRel + zRel*zRel < cylQuadraticRadiusPLA) {
					
					x = xRel;
					y = yRel;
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
		
		// The factory copies the centres of the first slice and registers itself as myFactory on
		// this model.
		BloodCellFactory cellFactory = new BloodCellFactory(mainCylinder, this, 
				firstMacrophage, firstRedBloodCell, firstPlatelet, this.creationTimeCTC);
			
		// The RX-CTC is placed once here; generateCTC, which waits for the CTC emission time, is a
		// separate call.
		cellFactory.generateRX_CTC();
			

		// Copies 1 to fillCylinder - 1, each placed (depth + marginIterativeCreation) * aa further
		// along the axis with its own random rotation.
		for(int aa=1; aa<fillCylinder; aa++) {
				
			cellFactory.generationProcess(aa, Color.red);
		}
	}


	// Saves the positions of a block of blood cells and re-creates them along the vessel
	static class BloodCellFactory
	{
		// original cell structures
		ArrayList<Float[]> firstMacrophageC = new ArrayList<>();
		/**
		 * Centres are stored as boxed copies, so moving the first slice's cells later does not
		 * change the pattern that generationProcess repeats.
		 */
		ArrayList<Float[]> firstRedBloodCellC = new ArrayList<>();
		ArrayList<Float[]> firstPlateletC = new ArrayList<>();
		CylindricBloodVesselDomain mainCylinder; // dimensions and positioning

		/**
		 * Absolute vessel centre, read once in the constructor; the rotations in generationProcess
		 * are about the axis through it.
		 */
		float[] cylAbsCenter;
		/**
		 * Observer list reassigned for every cell that generationProcess creates; generateCTC
		 * passes whatever list it holds at that time.
		 */
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		BloodFlowModel model;

		/**
		 * Copies the centres from the three lists, binds the vessel and model, and computes the
		 * CTC emission time and axial displacement from the model's configuration and depth.
		 */
		BloodCellFactory(CylindricBloodVesselDomain domain, BloodFlowModel model, ArrayList<Macrophage> WBC, ArrayList<RedBloodCell> RBC,ArrayList<PlateletVessel> PLA, float creationTimeCTC){

			// save position of the original data
			for (Macrophage current : WBC){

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
			// Registering here means the model always points at the most recently built factory.
			this.model.myFactory=this;
			// emission time of the CTC in time steps
			this.emissionTime = (long) Math.ceil((creationTimeCTC/model.getManager().configWrapper._dt)/Math.pow(10,model.getManager().configWrapper.u)); // [TS]

			// Buffered part par
			this.displacement = -1 * (mainCylinder.getHeight() / 2.f -  2*model.depth);

			}

			/**
			 * CTC emission time in time steps, set in the constructor as ceil((creationTimeCTC /
			 * _dt) / 10^u). A creationTimeCTC of 0 gives 0, so the CTC is due from the first
			 * check.
			 */
			long emissionTime=0l;
			/**
			 * Axial offset from the vessel centre, -(height/2 - 2*depth). For an 8E06 vessel with
			 * 88500 depth this is -3823000, the same level as the first seeded slice.
			 */
			float displacement;

			/**
			 * Each flag is set only after its cell is created, so a failed placement can be tried
			 * again on a later call.
			 */
			boolean hasCreatedCTC=false;
			boolean hasCreatedRXCTC=false;

			int wastedLimit = 2000;
				int wastedAttempt = 0;

				/**
				 * Generation process in Vessel ...
				 * BLOOD CELL (Macrophage, Red blood cell ...) packets
				 * @param blockIndex number of the block along the vessel
				 */

				public void generationProcess(int blockIndex,Color color)
				{




						// blockIndex scales the axial shift: 1 puts the copy one depth plus one
						// margin past the first slice.
						int aa = blockIndex;


						// ================================================
						// ============= Copia dei parametri di costruzione del modello
						// ================================================
						float depth = model.depth;	// lunghezza vaso sanguigno [nm]
						// These are local copies. nodeCount and createdCells are incremented
						// below and written back to the model at the end of this method.
						float marginIterativeCreation =model.marginIterativeCreation; // spazio tra un blocco e il successivo
						int nodeCount = model.nodeCount;
						long createdCells = model.createdCells;


					// A fresh Random per block draws the single angle that all cells of the block
					// share.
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
						// The shift is (depth + marginIterativeCreation) * aa, which is 89500 * aa
						// with the defaults, so block 3 lies 268500 past the first slice. It is
						// added on y before the rotation.
						center[1]=center[1]-cylAbsCenter[1]+(depth+marginIterativeCreation)*aa;
						center[2]=center[2]-cylAbsCenter[2];


						SimpleVector centerVector=new SimpleVector(center);

						//Creation of the rotation
						Matrix rotation= new Matrix();
						rotation.rotateAxis(dVersor, angle);
						// The rotation is about an axis through the origin and is applied while
						// the point is relative to the vessel centre; the next lines move it back
						// to absolute coordinates.
						centerVector.rotate(rotation);
						centerVector.x+=cylAbsCenter[0];
						centerVector.y+=cylAbsCenter[1];
						centerVector.z+=cylAbsCenter[2];

						// Dislocation done ...
						observer=new ArrayList<LigandObserver>();

						observer.add(CD40LObserver.getInstance());


						Macrophage macrophage=new Macrophage(mainCylinder, centerVector.x, centerVector.y, centerVector.z, model.typeWBC, observer);

						macrophage.burstEmission = 0;


						// A copy whose time to live is not positive is destroyed and not retried,
						// and it is not added to notCreatedCells.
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
						RedBloodCell redBloodCell =new RedBloodCell(mainCylinder, centerVector.x, centerVector.y, centerVector.z, model.typeRBC, observer);

								redBloodCell.burstEmission = 0;

						if(redBloodCell.getTimeToLive()>0)
						{
							nodeCount++;
							wastedAttempt=0;
							createdCells++;
							model.setInitializationVelocity(redBloodCell);
						}
						else
						{
							wastedAttempt++;
							redBloodCell.destroy();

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
					// Writes the local counters back to the model once all three kinds are done.
					model.nodeCount = nodeCount;
					model.createdCells = createdCells;

		}

		// This method generates the CTC once its emission time is reached
		public void generateCTC()
		{

			// level is a fraction of the usable radius, and angleCTC is given in units of pi, so
			// 0.5 means pi/2.
			double level = model.latCTC;
			int cellType = model.typeCTC;
			double angleCTC= model.angleCTC*Math.PI;

			// Runs only once the manager's time has reached emissionTime and while no CTC has been
			// created.
			if (model.getManager().getCurrentTime() >= emissionTime && !hasCreatedCTC)
			{

				float radius = mainCylinder.getManager().configWrapper.nodeConfig.get(cellType+"-radius");

				float[] center = new float[] { mainCylinder.getAbsCenter()[0],
						mainCylinder.getAbsCenter()[1], mainCylinder.getAbsCenter()[2] };

				// Let's dislocate from cylinder axis
				// subtract the CTC radius
				float radialLevelBound = mainCylinder.getRadius()-radius;

				// With vessel radius 30000, CTC radius 5000, level 0.5 and angle 0.5: the bound is
				// 25000 and the radial distance 12500, so x = 12500 cos(pi/2), about 0, and z =
				// 12500.
				float radialLevelBoundLevel = (float) (radialLevelBound*level);

				float xx = (float) (radialLevelBoundLevel*Math.cos(angleCTC));	// Vessel radial X versor position

				// The CTC sits at the axial level given by displacement, the centre level of the
				// first seeded slice.
				float yy = displacement;			// [nm]	 Vessel axial Y versor position

				float zz = (float) (radialLevelBoundLevel*Math.sin(angleCTC)); // Vessel radial Z versor position


				// Creation
				CTC ctc = new CTC(mainCylinder, center[0] + xx, center[1] + yy, center[2] + zz, cellType, observer);

				// A positive time to live means the placement worked. exportThis marks the CTC for
				// export, and its velocity is set to the local flow speed.
				if (ctc.getTimeToLive() > 0)
				{
					model.nodeCount++;
					hasCreatedCTC=true;

					// ... notify the smartMobility strategy to export this to DB
					ctc.exportThis = true;
					model.createdCells++;

					model.setInitializationVelocity(ctc);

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

			// Same radial placement as generateCTC, from latRXCTC and angleRXCTC.
			double level = model.latRXCTC;
			int cellType = model.typeRXCTC;
			// Set by user interface
			float distanceFromCTC = model.distanceFromCTC;
			double angleRXCTC= model.angleRXCTC*Math.PI;

			// There is no time gate here, so the RX-CTC is placed on the first call.
			if (!hasCreatedRXCTC)
			{

				float radius = mainCylinder.getManager().configWrapper.nodeConfig.get(cellType+"-radius");

				float[] center = new float[] { mainCylinder.getAbsCenter()[0],
						mainCylinder.getAbsCenter()[1], mainCylinder.getAbsCenter()[2] };

				// Let's dislocate from cylinder axis
				// subtract the RX-CTC radius
				float radialLevelBound = mainCylinder.getRadius()-radius;

				float radialLevelBoundLevel = (float) (radialLevelBound*level);

				// The axial offset is displacement plus distanceFromCTC, so the RX-CTC sits that
				// many nm from the CTC level along y.
				float xx = (float) (radialLevelBoundLevel*Math.cos(angleRXCTC));	// Vessel radial X versor position
				// CTC's immediate front ...
				float yy = displacement+distanceFromCTC;			// [nm]	 Vessel axial Y versor position

				float zz = (float) (radialLevelBoundLevel*Math.sin(angleRXCTC)); // Vessel radial Z versor position

				List<LigandObserver> observer = new ArrayList<LigandObserver>();
				// The RX-CTC observes through CTCObserver, whereas the blood cells use
				// CD40LObserver.
				observer.add(CTCObserver.getInstance());

								CTC_RX ctcRx = new CTC_RX(mainCylinder, center[0] + xx, center[1] + yy, center[2] + zz, cellType, observer);

								// On success it is marked for export and counted in nodeCount and
								// createdCells; on failure the flag stays false for another try.
								if (ctcRx.getTimeToLive() > 0)
				{
					model.nodeCount++;
					hasCreatedRXCTC=true;

					// ... notify the smartMobility strategy to export this to DB
					ctcRx.exportThis = true;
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


		ArrayList<Macrophage> firstMacrophage  = new ArrayList<>();
		ArrayList<RedBloodCell> firstRedBloodCell =  new ArrayList<>();
		ArrayList<PlateletVessel> firstPlatelet =  new ArrayList<>();
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		Macrophage WBC =null;

		// Domain, offset, which is the radius of the cylinder
		float bound = mainCylinder.getRadius();

		float depth = 88500f;

		// Simple block of cells following
		float displacement = -1400000f + depth/2.f;
		// The deploy point lies 1400000 - 44250 = 1355750 below the vessel centre on y.
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + displacement, mainCylinder.getAbsCenter()[2] };


		float xx = 0.f, yy = 0.f, zz = 0.f;

		int wastedLimit = 2000;
		int wastedAttempt = 0;

		boolean hasFinished = false;

		float cylQuadraticRadius = mainCylinder.getRadius() * mainCylinder.getRadius();

		// 		max radius distance from cylinder center
		float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		bound = bound - radius;

		// LINE
		try {


			// Create a radial point (position)
			double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);

			xx = (float) results[0]; // vessel radial X versor position
			yy = rand.nextFloat() * 2 * depth/2 - depth/2; // [nm] vessel axial Y versor position
			zz = (float) results[1]; // vessel radial Z versor position

			int size = 2;

			// With size 2 and a step of 2, the loop runs once, for i = 1.
			for (int i = 1; i < size; i += 2) {

				int ds = 19000;

				// ===========================
				// ====== Consistent line
				// ===========================
				xx = 5000.f;
				// For i = 1 the offset is -depth/2 = -44250, the lower edge of the section; x and
				// z are fixed at 5000.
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


		ArrayList<Macrophage> firstMacrophage  = new ArrayList<>();
		List<LigandObserver> observer = new ArrayList<LigandObserver>();

		Macrophage WBC =null;
		CD40LCarrier CD40l=null;

		// Domain, offset, which is the radius of the cylinder
		float bound = mainCylinder.getRadius();

		float depth = 88500f;

		// Simple block of cells following
		float displacement = -1400000f + depth/2.f;
		// Same deploy point as the flow test: 1355750 below the vessel centre on y.
		float[] initialDeploy = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] + displacement, mainCylinder.getAbsCenter()[2] };

		float xx = 0.f, yy = 0.f, zz = 0.f;

		// 		max radius distance from cylinder center
		float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		bound = bound - radius;

		// LINE
		try {


			// Create a radial point (position)
			double[] results = getFlatCoordinates(mainCylinder.getRadius(), radius);

			xx = (float) results[0]; // vessel radial X versor position
			yy = rand.nextFloat() * 2 * depth/2 - depth/2; // [nm] vessel axial Y versor position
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

				// NoMotion keeps the macrophage in place, so among these objects only the carriers
				// move.
				WBC.setMotionStrategy(NoMotion.getInstance());

			}

			// ================================================
			// =============  CD40 Ligand carrier
			// ================================================

			for (int o = 0; o < 10000; o++) {

				// Carriers are spread over the cross-section with getFlatCoordinates and a radius
				// of 2, 10000 of them in all.
				double[] results1 = getFlatCoordinates(mainCylinder.getRadius(), 2.f);

				xx = (float) results1[0]; // vessel radial X versor position
				zz = (float) results1[1]; // vessel radial Z versor position

				observer = new ArrayList<LigandObserver>();

				observer.add(CD40LObserver.getInstance());

				// velocity module and direction angles
				float mod = 10f,fi=0f,theta=(float) (Math.PI/5);

				// Each carrier uses LinearMotion with module 10 and angles fi 0 and theta pi/5,
				// and is coloured black.
				CD40l = new CD40LCarrier(mainCylinder, initialDeploy[0]+xx, yy,	initialDeploy[2]+zz, 1);
				CD40l.setMotionStrategy(LinearMotion.getInstance());
				CD40l.setVelocityComponent(mod, fi, theta);
				CD40l.setColor(Color.black);

					}




			// second WBC
			xx = 20200.f;
					// The second macrophage sits 1300000 further along y, at x 20200 and z -20200.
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
				float bound = mainCylinder.getRadius();	// radius

				// Radius of type 12, the platelet type used for the fixed node.
				float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("12-radius");

				// Setting x = z = bound places the centre bound*sqrt(2) from the axis, which is
				// the vessel radius minus 2*sqrt(2) platelet radii. With radius 30000 and platelet
				// radius 1000, bound is about 19213 and the centre about 27172 from the axis.
				bound =(float) (bound*Math.cos(Math.PI/4.f) - 2*radius);

				// 1...5
				float levelSize =bound/5.f;
				// Each level moves the point inward by a fifth of the bound: level 2 leaves 3/5 of
				// it, and level 5 puts the platelet on the axis.
				bound = bound-  levelSize*level;

				float xx = bound;
				// This axial value is replaced below by -282500, which is used as an absolute y
				// coordinate rather than as an offset from pos.
				float yy = depth/2.f;			// [nm]	 Vessel axial Y versor position
				float zz = bound; // Vessel radial Z versor position

						// absolute axial position
						yy = -282500f;


						List<LigandObserver> observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());

						PlateletVessel platelet1 = new PlateletVessel(mainCylinder, pos[0]+xx, yy, pos[2]+zz, 12, observer);

						// Red colour marks the fixed platelet in the display.
						platelet1.setColor(Color.RED);

						checkIsFullInside(platelet1);

						// Returns true only when the platelet's time to live is positive; the
						// callers use the result to decide whether to try again on a later call.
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
				// The offsets below are added to the vessel centre on all three axes.
				float[] pos = new float[] { mainCylinder.getAbsCenter()[0], mainCylinder.getAbsCenter()[1] , mainCylinder.getAbsCenter()[2] };

				boolean created = false;

				// Check ad hoc position
				float bound = mainCylinder.getRadius();	// radius

				float radius = mainCylinder.getManager().configWrapper.nodeConfig.get("12-radius");

				//== Position
				bound =(float) (bound*Math.cos(Math.PI/4.f) - 2*radius);

				// 1...5
				float levelSize =bound/5.f;
				// Same diagonal bound and level stepping as createFixedPlatelet.
				bound = bound-  levelSize*level;

				float xx = bound;
				float yy =-1350000f;//[nm]	 Vessel axial Y versor position
				float zz = bound; // Vessel radial Z versor position


						// The TX platelet is placed 650000 above the vessel centre on y, replacing
						// the value set above.
						yy = 650000f;


						List<LigandObserver> observer = new ArrayList<LigandObserver>();
						observer.add(CD40LObserver.getInstance());

						// Created as a PlateletVesselTX of type 12, coloured red, with its
						// velocity set to the local flow speed on success.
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
	 * This does nothing as written, so its calls have no effect.
	 */
	public void checkIsFullInside(NanoObj obj){}


        public void networkCreation()
        {
                // plasmaViscosity is taken from the configured viscosity before building, so the
                // printed parameters and getPoiseuilleVelocity use that value.
                plasmaViscosity = this.getManager().configWrapper.viscosity;
                // "Endothelial" is checked first, so a type containing both words builds the
                // endothelium.
                if (type.contains("Endothelial"))
                {
                        networkCreationForEndothelium_LongVessel(false);
                }
                else if (type.contains("CTC"))
                {
                        networkCreation_CTC(false);
                }
        }
        
        public void algorithm(AbstractDomain d)	
        {
                final AbstractDomain domain = d;
                // All objects currently disposed in the domain are moved, then checked for
                // collisions, then resolved, in that order.
                List<NanoObj> nanoObjList = domain.getAllDisposedObj();
                try {
                        // Each phase has its own try block, so a failure in one is printed and the
                        // later phases still run. Elapsed milliseconds are added to moveTime,
                        // checkTime and avoidTime.
                        long start0 = System.currentTimeMillis();
                        move(nanoObjList);
                        long stop0 = System.currentTimeMillis();
                        moveTime += (stop0 - start0);
                } catch(Exception e) {
                        System.out.println("-- Error on BloodFlowModel.Algorithm.Move: " + e.toString());
                }
                try {
                        long start0 = System.currentTimeMillis();
                        // Collision checks are skipped for an empty list.
                        if (nanoObjList.size() > 0) { checkCollision(nanoObjList); }
                        long stop0 = System.currentTimeMillis();
                        checkTime += (stop0 - start0);
                } catch(Exception e) {
                        System.out.println("-- Error on BloodFlowModel.Algorithm.Checkcollision: " + e.toString());
                }
                try {
                        long start0 = System.currentTimeMillis();
                        // avoidCollision ends by clearing the list, so this loop normally makes a
                        // single pass.
                        while(domain.getCollisionsList().size() > 0) { avoidCollision(domain); }
                        long stop0 = System.currentTimeMillis();
                        avoidTime += (stop0 - start0);
                } catch(Exception e) {
                        System.out.println("-- Error on BloodFlowModel.Algorithm.AvoidCollision: " + e.toString());
                }
        }
        
        
        @Override
        public void detectCollision(NanoObj particle1, NanoObj particle2) 
        {
                try
                {
                        float[] center1 = particle1.getCenter();
                        float[] center2 = particle2.getCenter();
                        float[] velocity1 = particle1.getVelocityComponent();
                        float[] velocity2 = particle2.getVelocityComponent();

                        double r1 = particle1.getRadius();
                        double r2 = particle2.getRadius();

                        // Vector from particle1 to particle2. The pair overlaps when the centre
                        // distance is below the sum of the radii.
                        float dx = (center2[0] - center1[0]);
                        float dy = (center2[1] - center1[1]);
                        float dz = (center2[2] - center1[2]);
                        float distance = (float) Math.sqrt(dx*dx + dy*dy + dz*dz);


                        if (distance < (r1 + r2))
                        {									
                                // Unit normal from particle1 toward particle2; coincident centres
                                // make distance 0 and these components NaN.
                                float ax = dx/distance;
                                float ay = dy/distance;
                                float az = dz/distance;

                                // Speeds of each particle along that normal.
                                float va1 = velocity1[0]*ax + velocity1[1]*ay + velocity1[2]*az;
                                float va2 = velocity2[0]*ax + velocity2[1]*ay + velocity2[2]*az;
                                
                                float dt = 1;
                                try {
                                        // Overlap depth over relative normal speed. Radii 3 and 2
                                        // at distance 4, with normal speeds 0.5 and -0.25, give
                                        // 1/0.75, about 1.33. Equal normal speeds give Infinity
                                        // rather than an exception, so this catch does not handle
                                        // that case.
                                        dt = (float) ((r1 + r2 - distance)/Math.abs(va1 - va2));
                                }
                                catch(Exception e) {
                                        System.out.println(e.getMessage());
                                        dt = 1;
                                }

                                // The pair goes into particle1's domain collision list together
                                // with dt; avoidCollision reorders and handles the list later.
                                particle1.getDomain().addToCollisionsList(particle1, particle2, dt);
                                
                        }// if (distance<(r1+r2))
                }
                catch(Exception e) {
                        System.out.println("-- BloodFlowModel.Algorithm.detectCollision-INSIDE!: " + e.toString());
                        e.printStackTrace();
                }
        }

        public void move(List<NanoObj> nanoList) {
                // Empty lists are skipped. The threading strategy does the moving, and its
                // exceptions are printed, not rethrown.
                if (nanoList.size() > 0) {
                        try {
                                threadingStrategy.move(nanoList);
                        }
                        catch(Exception e) {
                                e.printStackTrace();
                        }
                }
        }

        public void checkCollision(List<NanoObj> objsToCheck) {
                // Same pattern for collision checks: skip empty lists, delegate to the threading
                // strategy, and print any exception.
                if(objsToCheck.size() > 0)
                {
                        try {
                                threadingStrategy.checkCollision(objsToCheck);
                        }
                        catch(Exception e) {
                                e.printStackTrace();
                        }
                }           
        }
                
        public float getPouseuilleCoefficient(CylindricBloodVesselDomain d, NanoObj particle)
        {
                // A fixed speed of 5E-4 m/s, independent of meanFlowVel.
                float velocityRegime = (float) (5*Math.pow(10, -4));								// velocity regime [m/s]
                // Dividing by 10^-u is multiplying by 10^u; with u = -9 a radius of 500 becomes
                // 5E-7.
                float particleRadius = (float) (particle.getRadius()/Math.pow(10, -particle.getManager().configWrapper.u));					// particle radius [u] converted into [m]
                float temperature = particle.getManager().configWrapper.T;									// blood temperature [Kelvin]

                float tmp_radius = (float) (d.getRadius()*(Math.pow(10, particle.getManager().configWrapper.u)));
                // R^2 v^2 pi eta a / (8 k T), with vessel radius R and particle radius a in
                // metres. It uses the plasmaViscosity field rather than the configured viscosity.
                float convectiveForSmallParticles = (float) (((tmp_radius*tmp_radius)*(velocityRegime*velocityRegime)*Math.PI*plasmaViscosity*particleRadius)/(8*k*temperature));				// Pouseuille flow - for small particle (when its radius is <1/10 of the central layer thickness)
                return convectiveForSmallParticles;
        }

 
// Method used to avoid collision between particles.
// The collisions are reordered by heap, then handled in the new order
public synchronized void avoidCollision(AbstractDomain d) {
         // Synchronized on the model, so only one domain's collision list is resolved through this
         // model at a time.
         boolean isDone = false;

         try {
                 // The list is reordered first. A failure there is printed, and the collisions are
                 // still handled in their current order.
                 isDone = reorderCollision_byHeap(d);
         } catch(Exception e) {
                 System.out.println("-- Error on avoidCollision. Collisionlist: " + d.getCollisionsList().size() + " - " + e.toString());
                 e.printStackTrace();
         }

         int size = 0;

         try {
                 // The size is read once, so collisions appended while handling are not handled in
                 // this pass and are removed by the clear below.
                 size = d.getCollisionsList().size();

                 for(int i = 0; i < size;i++) {
                         // handleCollision
                         d.getCollisionsList().get(i).handleCollision();
                 }
         } catch(Exception e) {
                 System.out.println("-- Error on avoidCollision. " + d.getCollisionsList().size() + " - step:" + step + " - " + e.toString() + " - isDone: " + isDone);
                 e.printStackTrace();
         }

         // The clear is outside both try blocks, so the list ends empty even after an error.
         d.getCollisionsList().clear();
	}
	

/**
 * Relocate the two colliding particle object accordingly to their velocity vector and distance
 */
public void relocateObjs_SIMPLEVECTOR(NanoObj particle1, NanoObj particle2) {

        // center1, center2 and the velocity arrays are the ones returned by the getters, and they
        // are changed in place below.
        float[] center1 = particle1.getCenter();
        float[] center2 = particle2.getCenter();
        float[] velocity1 = particle1.getVelocityComponent();
        float[] velocity2 = particle2.getVelocityComponent();
        float r1 = particle1.getRadius();
        float r2 = particle2.getRadius();
        float modVelocity1 = particle1.getVelocityModule();
        float modVelocity2 = particle2.getVelocityModule();
        float mass1 = particle1.getMass();
        float mass2 = particle2.getMass();
        double dt = 0;

        double momentum1 = modVelocity1*mass1;
        double momentum2 = modVelocity2*mass2;
        double momentumBefore = momentum1 + momentum2;

        float xxx1 = center1[0];
        float yyy1 = center1[1];
        float zzz1 = center1[2];
        float xxx2 = center2[0];
        float yyy2 = center2[1];
        float zzz2 = center2[2];

        float debug_v1x = particle1.getVelocityComponent()[0];
        float debug_v1y = particle1.getVelocityComponent()[1];
        float debug_v1z = particle1.getVelocityComponent()[2];
        float debug_v2x = particle2.getVelocityComponent()[0];
        float debug_v2y = particle2.getVelocityComponent()[1];
        float debug_v2z = particle2.getVelocityComponent()[2];

        float initialV1 = modVelocity1;
        float initialV2 = modVelocity2;

        // Unit scaling:
        
        // Velocity components are divided by the manager's time step before the collision maths.
        // The arrays come from getVelocityComponent, and later lines write the post-collision
        // values into them and read them back; the speeds stored on the particles are multiplied
        // by the time step again.
        velocity1[0] = velocity1[0]/getManager().get_dt();
        velocity1[1] = velocity1[1]/getManager().get_dt();
        velocity1[2] = velocity1[2]/getManager().get_dt();
        
        velocity2[0] = velocity2[0]/getManager().get_dt();
        velocity2[1] = velocity2[1]/getManager().get_dt();
        velocity2[2] = velocity2[2]/getManager().get_dt();
        

        // Nothing happens when both stored speeds are zero.
        if (modVelocity1 != 0 || modVelocity2 != 0) {

                //NANO
                nanoCollision++;


                // Calcolo distanza tra i due NanoObj
                float dx21 = (center2[0] - center1[0]);
                float dy21 = (center2[1] - center1[1]);
                float dz21 = (center2[2] - center1[2]);
                float dx12 = (center1[0] - center2[0]);
                float dy12 = (center1[1] - center2[1]);
                float dz12 = (center1[2] - center2[2]);

                // The distance is measured from the current centres; the pair is handled only
                // while the particles still overlap.
                float distance = (float) Math.sqrt(dx21*dx21 + dy21*dy21 + dz21*dz21);


                if (distance < (r1 + r2))
                {
                        SimpleVector v1 = new SimpleVector(velocity1);
                        SimpleVector v2 = new SimpleVector(velocity2);

                        SimpleVector v_dist1 = new SimpleVector(dx21, dy21, dz21); 
                        SimpleVector v_dist2 = new SimpleVector(dx12, dy12, dz12);
                        
                        // Signed projection onto the line of centres: the normal component points
                        // towards the other particle only when this one moves towards it.
                        float modVa1 = v1.calcDot((v_dist1.normalize()));

                        // va1 is velocity1's part along the line to particle2, and vb1 is the
                        // rest. The same split is made for particle2 along the opposite line.
                        SimpleVector va1 = new SimpleVector(v_dist1.normalize());
                        va1.scalarMul(modVa1);
                        SimpleVector vb1 = v1.calcSub(va1);
                        
                        float vax1 = va1.x;
                        float vay1 = va1.y;
                        float vaz1 = va1.z;
                        float vbx1 = vb1.x;
                        float vby1 = vb1.y;
                        float vbz1 = vb1.z;

                        float modVa2 = v2.calcDot((v_dist2.normalize()));

                        // Projecting onto the reversed line gives the same vector part, because
                        // (v.u)u does not change when u flips sign.
                        SimpleVector va2 = new SimpleVector(v_dist2.normalize());
                        va2.scalarMul(modVa2);
                        SimpleVector vb2 = v2.calcSub(va2);

                        float vax2 = va2.x;			
                        float vay2 = va2.y;
                        float vaz2 = va2.z;
                        float vbx2 = vb2.x;
                        float vby2 = vb2.y;
                        float vbz2 = vb2.z;
                        
                        float va1t = modVa1;
                        float va2t = modVa2;
                        
                        // Time to back both particles out of overlap: the overlap depth divided by
                        // their closing speed along the line of centres, the sum of the speeds each
                        // has towards the other. Example: radii 3 and 2 with centres 4 apart
                        // overlap by 1; speeds 0.5 and 0.25 towards each other give dt = 1/0.75.
                        // Equal velocities divide a double by zero, giving Infinity (or NaN when the
                        // overlap is also zero) rather than an exception.
                        dt = (r1 + r2 - distance)/Math.abs(va1t + va2t);
                        
                        double checkNum = r1 + r2 - distance;
                        double checkDen = va1t + va2t;
                        double bak_dt = dt;

                        // Backing off is limited to one time unit, and pairs that hit the limit
                        // are coloured black and white.
                        if(dt > 1.1) {

                                dt = 1;

                                particle1.setColor(Color.black);
                                particle2.setColor(Color.white);
                        }

                        // Both particles are moved back along their current velocities by dt,
                        // toward where they first touched.
                        center1[0] = (float) (center1[0] - v1.x*dt);
                        center1[1] = (float) (center1[1] - v1.y*dt);
                        center1[2] = (float) (center1[2] - v1.z*dt);

                        particle1.setCenter(center1[0], center1[1], center1[2]);

                        center2[0] = (float) (center2[0] - v2.x*dt);
                        center2[1] = (float) (center2[1] - v2.y*dt);
                        center2[2] = (float) (center2[2] - v2.z*dt);

                        particle2.setCenter(center2[0], center2[1], center2[2]);
                        
                        float[] vaP1 = new float[3];
                        // One-dimensional exchange along the normal with restitution ed; 1/(1 +
                        // m1/m2) equals m2/(m1+m2). With equal masses and ed = 1 the normal parts
                        // swap, so (1,0,0) and (-1,0,0) become (-1,0,0) and (1,0,0).
                        vaP1[0] = vax1 + (1+ed)*(vax2 - vax1)/(1f + mass1/mass2);
                        vaP1[1] = vay1 + (1+ed)*(vay2 - vay1)/(1f + mass1/mass2);
                        vaP1[2] = vaz1 + (1+ed)*(vaz2 - vaz1)/(1f + mass1/mass2);

                        float[] vaP2 = new float[3];
                        vaP2[0] = vax2 + (1+ed)*(vax1 - vax2)/(1f + mass2/mass1);
                        vaP2[1] = vay2 + (1+ed)*(vay1 - vay2)/(1f + mass2/mass1);
                        vaP2[2] = vaz2 + (1+ed)*(vaz1 - vaz2)/(1f + mass2/mass1);

                        // The new velocity is the exchanged normal part plus the unchanged
                        // tangential part.
                        float vxRound = vaP1[0] + vbx1;
                        float vyRound = vaP1[1] + vby1;
                        float vzRound = vaP1[2] + vbz1;
                        
                        velocity1[0] = vxRound;
                        velocity1[1] = vyRound;
                        velocity1[2] = vzRound;
                        
                        float fi1 = particle1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[0];
                        float theta1 = particle1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[1];
                        
                        float nextVelocityModule1 = (float) Math.sqrt((velocity1[0]*velocity1[0])+(velocity1[1]*velocity1[1])+(velocity1[2]*velocity1[2]));
                        // The stored module is multiplied by the manager's dt again, undoing the
                        // earlier division; the angles come from the unscaled vector.
                        particle1.setVelocityComponent(nextVelocityModule1*getManager().get_dt(), fi1, theta1);
                        

                        vxRound = vaP2[0] + vbx2;
                        vyRound = vaP2[1] + vby2;
                        vzRound = vaP2[2] + vbz2;
                        
                        velocity2[0] = vxRound;
                        velocity2[1] = vyRound;
                        velocity2[2] = vzRound;
                        
                        float fi2 = particle2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[0];
                        float theta2 = particle2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[1];
                        
                        float nextVelocityModule2 = (float) Math.sqrt((velocity2[0]*velocity2[0])+(velocity2[1]*velocity2[1])+(velocity2[2]*velocity2[2]));
                        particle2.setVelocityComponent(nextVelocityModule2*getManager().get_dt(), fi2, theta2);

                        // Spostiamo le due particelle lungo la direzione della nuova velocità, di [velocity*dt]

                        center1[0] = (float) (center1[0] + velocity1[0]*dt);
                        center1[1] = (float) (center1[1] + velocity1[1]*dt);
                        center1[2] = (float) (center1[2] + velocity1[2]*dt);
                        particle1.setCenter(center1[0], center1[1], center1[2]);


                        center2[0] = (float) (center2[0] + velocity2[0]*dt);
                        center2[1] = (float) (center2[1] + velocity2[1]*dt);
                        center2[2] = (float) (center2[2] + velocity2[2]*dt);
                        particle2.setCenter(center2[0], center2[1], center2[2]);
                        
                        // ddy1 and ddy2 are the y changes over the whole collision. Near the
                        // domain centre, within 10000 on y, a particle whose y did not change is
                        // coloured.
                        float ddy1 = (yyy1 - center1[1]);
                        float ddy2 = (yyy2 - center2[1]);
                        
                        
                        float perc1 = nextVelocityModule1/initialV1;
                        float perc2 = nextVelocityModule2/initialV2;
                        
                        if (nextVelocityModule1 == 0 || nextVelocityModule2 == 0) {
                                int breakpoint = 0;
                        }
                        
                        // Prints the ratio of new to old speed for both particles on every handled
                        // collision.
                        System.out.println(nextVelocityModule1 + "/" + initialV1 + "     -     " + nextVelocityModule2 + "/" + initialV2);
                        System.out.println(perc1 + " - " + perc2);
                        
                        if( (center1[1]-particle1.getDomain().getAbsCenter()[1]) < 10000 && (center1[1]-particle1.getDomain().getAbsCenter()[1]) > -10000) {
                                if( ddy1 == 0 ) {
                                        particle1.setColor(Color.black);
                                }
                                if( ddy2 == 0 ) {        	
                                        particle2.setColor(Color.white);
                                }
                        }

                } // if (distance<(r1+r2))
        }	// if (modVelocity1 != 0 || modVelocity2 != 0)
}






	@Override
	public void relocateObjs(NanoObj obj1, NanoObj obj2){ //COPPIA DI OGGETTI che possono rimbalzare

		// Centres are copied into c1 and c2, so the getter arrays are not changed. The velocity
		// arrays are used as returned and overwritten below.
		float c1t[] = obj1.getCenter();
		float c2t[] = obj2.getCenter();
		float c1[] = {c1t[0], c1t[1], c1t[2]};
		float c2[] = {c2t[0], c2t[1], c2t[2]};
		float vel1[] = obj1.getVelocityComponent();
		float vel2[] = obj2.getVelocityComponent();
		float r1 = obj1.getRadius();
		float r2 = obj2.getRadius();
		float moduloVel1 = obj1.getVelocityModule();
		float moduloVel2 = obj2.getVelocityModule();
		float m1 = obj1.getMass();
		float m2 = obj2.getMass();
		double dt=0;

		double mvtot=moduloVel1*m1;
		double mvtot2=moduloVel2*m2;
		double mvtotv=mvtot+mvtot2;

            // When both speeds are zero, only a message is printed and nothing moves.
            if(moduloVel1 == 0 && moduloVel2 == 0){
                  System.out.println("VELOCITA' NULLE!");
            }
            else{
            nanoCollision ++;
            float dx21 = c2[0]-c1[0];
            float dy21 = c2[1]-c1[1];
            float dz21 = c2[2]-c1[2];
            float dx12 = c1[0]-c2[0];
            float dy12 = c1[1]-c2[1];
            float dz12 = c1[2]-c2[2];
            float dist = (float)Math.sqrt(dx21*dx21+dy21*dy21+dz21*dz21);
            if(dist<r1+r2){

				float ax = dx21/dist;
				float ay = dy21/dist;
				float az = dz21/dist;
				float beta, alfa, args;

				alfa=0;
				// alfa is the angle between obj1's velocity and the line to obj2. The cosine is
				// clamped to [-1, 1] so that rounding cannot push acos to NaN.
				if(moduloVel1*dist!=0){
				try{
					args=(vel1[0]*(dx21)+vel1[1]*(dy21)+vel1[2]*(dz21))/(moduloVel1*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					alfa=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}

				// Prints a warning when a normal component lies outside [-1, 1].
				if(ax>1||ax<-1||ay>1||ay<-1||az>1||az<-1){
					System.out.println("==========================================================================");
				    System.out.println(" RelocateNANOOBJ - gli ax ay e az eccedono i limiti dell'arccos() "+dist);
				    System.out.println("==========================================================================");
				}

				// cos(acos(ax)) is ax, so vel_aaAx, vel_aaAy and vel_aaAz below are the signed
				// normal speed times the unit normal: the vector part of vel1 along the line of
				// centres.
				float fax = (float) Math.acos((dx21)/dist);
				float fay = (float) Math.acos(dy21/dist);
				float faz = (float) Math.acos(dz21/dist);

				// Signed normal speed of obj1, so the normal part points from obj1 to obj2 only
				// when obj1 moves towards obj2.
				float vel_aaA = (float)(Math.abs(moduloVel1)*Math.cos(alfa));
				float vel_aaAx = (float)(vel_aaA*Math.cos(fax));
				float vel_aaAy = (float)(vel_aaA*Math.cos(fay));
				float vel_aaAz = (float)(vel_aaA*Math.cos(faz));
				// vel_bbB is obj1's tangential remainder; vel_bbA below is obj2's.
				float vel_bbBx = vel1[0]-(vel_aaAx);
				float vel_bbBy = vel1[1]-(vel_aaAy);
				float vel_bbBz = vel1[2]-(vel_aaAz);

				beta=0;
				if(moduloVel2*dist!=0){
				try{
					args=(vel2[0]*(dx12)+vel2[1]*(dy12)+vel2[2]*(dz12))/(moduloVel2*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					beta=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}
				// Same split for obj2, measured along the line from obj2 to obj1.
				float fax2 = (float) Math.acos(dx12/dist);
				float fay2 = (float) Math.acos(dy12/dist);
				float faz2 = (float) Math.acos(dz12/dist);
				float vel_aaB = (float)(Math.abs(moduloVel2)*Math.cos(beta));
				float vel_aaBx = (float)(vel_aaB*Math.cos(fax2));
				float vel_aaBy = (float)(vel_aaB*Math.cos(fay2));
				float vel_aaBz = (float)(vel_aaB*Math.cos(faz2));
				float vel_bbAx = vel2[0]-(vel_aaBx);
				float vel_bbAy = vel2[1]-(vel_aaBy);
				float vel_bbAz = vel2[2]-(vel_aaBz);

				//usando questi vettori posso calcolare il distacco dei due oggetti
				float va1 = vel1[0]*(ax)+vel1[1]*(ay)+vel1[2]*(az);
				float va2 = vel2[0]*(ax)+vel2[1]*(ay)+vel2[2]*(az);
				// Overlap over relative normal speed, capped at 1 and then doubled, so each object
				// moves back and forward by up to two time units of its velocity. An overlap of 1
				// at closing speed 0.75 gives 1.33, capped to 1 and doubled to 2.
				dt = (r1+r2-dist)/(Math.abs(va1-va2));

				//Un debugger: non la usiamo se supera di molto i secondi reali
				if(dt>1.1){
				   dt=1.0;
				}

				dt*=2.0;

				//Porto all'istante corretto i due oggetti: tutte le coordinate e con rimbalzi nel caso tre dimensionale
				//Sottraggo al centro di entrambi los pazio percorso da loro
				c1[0]=(float)(c1[0]-vel1[0]*dt);
				c1[1]=(float)(c1[1]-vel1[1]*dt);
				c1[2]=(float)(c1[2]-vel1[2]*dt);

				obj1.setCenter(c1[0], c1[1], c1[2]);

				c2[0]=(float)(c2[0]-vel2[0]*dt);
                c2[1]=(float)(c2[1]-vel2[1]*dt);
                c2[2]=(float)(c2[2]-vel2[2]*dt);

                obj2.setCenter(c2[0], c2[1], c2[2]);

				float[] vapR1 = new float[3];
				// Same restitution exchange as relocateObjs_SIMPLEVECTOR, but with no time-step
				// scaling of the speeds.
				vapR1[0]= vel_aaAx+(1+ed)*(vel_aaBx-vel_aaAx)/(1+m1/m2);
				vapR1[1]= vel_aaAy+(1+ed)*(vel_aaBy-vel_aaAy)/(1+m1/m2);
				vapR1[2]= vel_aaAz+(1+ed)*(vel_aaBz-vel_aaAz)/(1+m1/m2);

				float[] vapR2 = new float[3];
				vapR2[0]= vel_aaBx+(1+ed)*(vel_aaAx-vel_aaBx)/(1+m2/m1);
				vapR2[1]= vel_aaBy+(1+ed)*(vel_aaAy-vel_aaBy)/(1+m2/m1);
				vapR2[2]= vel_aaBz+(1+ed)*(vel_aaAz-vel_aaBz)/(1+m2/m1);

				float validx = (vapR1[0]+vel_bbBx);
				float validy = (vapR1[1]+vel_bbBy);
				float validz = (vapR1[2]+vel_bbBz);

				vel1[0]=validx;
				vel1[1]=validy;
				vel1[2]=validz;

				float alfrand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[0];
				float betarand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[1];
				float newrand1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);

				// obj1's stored velocity gets the new module and angles; vel1 holds the same
				// vector in components.
				obj1.setVelocityComponent(newrand1, alfrand, betarand);

				validx = (vapR2[0]+vel_bbAx);
				validy = (vapR2[1]+vel_bbAy);
				validz = (vapR2[2]+vel_bbAz);

				vel2[0]=validx;
			    vel2[1]=validy;
			    vel2[2]=validz;

			    alfrand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[0];
			    betarand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[1];
			    float newrand2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);

			    obj2.setVelocityComponent(newrand2, alfrand, betarand);

			    // If the summed momentum magnitudes grew by more than 10 percent, both speeds are
			    // scaled by before/after. For example, 10 before and 12 after exceeds 11, so both
			    // are multiplied by 10/12. The component arrays are then read again, so the
			    // forward step uses the scaled velocities.
			    mvtot=newrand1*m1;
			    mvtot2=newrand2*m2;
			    double mvtotv2=mvtot+mvtot2;

			    if(mvtotv*1.1<mvtotv2){
                	double fatore_cor = mvtotv/mvtotv2;
					newrand1 = (float)(newrand1*fatore_cor);
					newrand2 = (float)(newrand2*fatore_cor);
                	obj1.setVelocityModule(newrand1);
                	obj2.setVelocityModule(newrand2);
                	vel1 = obj1.getVelocityComponent();
                	vel2 = obj2.getVelocityComponent();
            	}

              	//Porto in avanti le coordinate di quanto ho fatto indietro entrambe le palline, vuol dire che porto tutto al tempo in cui sono arrivato.
                //QUì SAREBBE MEGLIO INSERIRE IL MODULO DEFINITIVO E L'ANGOLO DEFINITIVO, quindi prima ricavo la velocità definitiva e poi faccio questo, cosa che ho fatta.
				c1[0]=(float)(c1[0]+vel1[0]*dt);
				c1[1]=(float)(c1[1]+vel1[1]*dt);
				c1[2]=(float)(c1[2]+vel1[2]*dt);
				obj1.setCenter(c1[0], c1[1], c1[2]);

			    c2[0]=(float)(c2[0]+vel2[0]*dt);
			    c2[1]=(float)(c2[1]+vel2[1]*dt);
			    c2[2]=(float)(c2[2]+vel2[2]*dt);
			    obj2.setCenter(c2[0], c2[1], c2[2]);

			    moduloVel1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);
			    moduloVel2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);
            }//if(dist<r1+r2)
            }
    }//void relocateObjs

    /**
     * Carries out the same steps as relocateObjs, from the zero-speed check through the doubled dt
     * and the momentum cap to the forward move.
     */
    public void relocateObjs_FOR_STATIC_PLATELET(NanoObj obj1, NanoObj obj2){ //COPPIA DI OGGETTI che possono rimbalzare

		float c1t[] = obj1.getCenter();
		float c2t[] = obj2.getCenter();
		float c1[] = {c1t[0], c1t[1], c1t[2]};
		float c2[] = {c2t[0], c2t[1], c2t[2]};
		float vel1[] = obj1.getVelocityComponent();
		float vel2[] = obj2.getVelocityComponent();
		float r1 = obj1.getRadius();
		float r2 = obj2.getRadius();
		float moduloVel1 = obj1.getVelocityModule();
		float moduloVel2 = obj2.getVelocityModule();
		float m1 = obj1.getMass();
		float m2 = obj2.getMass();
		double dt=0;

		double mvtot=moduloVel1*m1;
		double mvtot2=moduloVel2*m2;
		double mvtotv=mvtot+mvtot2;

            if(moduloVel1 == 0 && moduloVel2 == 0){
                  System.out.println("VELOCITA' NULLE!");
            }
            else{
            nanoCollision ++;
            float dx21 = c2[0]-c1[0];
            float dy21 = c2[1]-c1[1];
            float dz21 = c2[2]-c1[2];
            float dx12 = c1[0]-c2[0];
            float dy12 = c1[1]-c2[1];
            float dz12 = c1[2]-c2[2];
            float dist = (float)Math.sqrt(dx21*dx21+dy21*dy21+dz21*dz21);
            if(dist<r1+r2){

				float ax = dx21/dist;
				float ay = dy21/dist;
				float az = dz21/dist;
				float beta, alfa, args;

				alfa=0;
				if(moduloVel1*dist!=0){
				try{
					args=(vel1[0]*(dx21)+vel1[1]*(dy21)+vel1[2]*(dz21))/(moduloVel1*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					alfa=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}

				if(ax>1||ax<-1||ay>1||ay<-1||az>1||az<-1){
					System.out.println("==========================================================================");
				    System.out.println(" RelocateNANOOBJ - gli ax ay e az eccedono i limiti dell'arccos() "+dist);
				    System.out.println("==========================================================================");
				}

				float fax = (float) Math.acos((dx21)/dist);
				float fay = (float) Math.acos(dy21/dist);
				float faz = (float) Math.acos(dz21/dist);

				float vel_aaA = (float)(Math.abs(moduloVel1)*Math.cos(alfa));
				float vel_aaAx = (float)(vel_aaA*Math.cos(fax));
				float vel_aaAy = (float)(vel_aaA*Math.cos(fay));
				float vel_aaAz = (float)(vel_aaA*Math.cos(faz));
				float vel_bbBx = vel1[0]-(vel_aaAx);
				float vel_bbBy = vel1[1]-(vel_aaAy);
				float vel_bbBz = vel1[2]-(vel_aaAz);

				beta=0;
				if(moduloVel2*dist!=0){
				try{
					args=(vel2[0]*(dx12)+vel2[1]*(dy12)+vel2[2]*(dz12))/(moduloVel2*dist);
					if(args>1){
						args=1;
					}
					else if(args<-1){
						args=-1;
					}
					beta=(float)Math.acos(args);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}
				float fax2 = (float) Math.acos(dx12/dist);
				float fay2 = (float) Math.acos(dy12/dist);
				float faz2 = (float) Math.acos(dz12/dist);
				float vel_aaB = (float)(Math.abs(moduloVel2)*Math.cos(beta));
				float vel_aaBx = (float)(vel_aaB*Math.cos(fax2));
				float vel_aaBy = (float)(vel_aaB*Math.cos(fay2));
				float vel_aaBz = (float)(vel_aaB*Math.cos(faz2));
				float vel_bbAx = vel2[0]-(vel_aaBx);
				float vel_bbAy = vel2[1]-(vel_aaBy);
				float vel_bbAz = vel2[2]-(vel_aaBz);

				//usando questi vettori posso calcolare il distacco dei due oggetti
				float va1 = vel1[0]*(ax)+vel1[1]*(ay)+vel1[2]*(az);
				float va2 = vel2[0]*(ax)+vel2[1]*(ay)+vel2[2]*(az);
				// dt is capped and doubled exactly as in relocateObjs.
				dt = (r1+r2-dist)/(Math.abs(va1-va2));

				//Un debugger: non la usiamo se supera di molto i secondi reali
				if(dt>1.1){
				   dt=1.0;
				}

				dt*=2.0;

				//Porto all'istante corretto i due oggetti: tutte le coordinate e con rimbalzi nel caso tre dimensionale
				//Sottraggo al centro di entrambi los pazio percorso da loro
				c1[0]=(float)(c1[0]-vel1[0]*dt);
				c1[1]=(float)(c1[1]-vel1[1]*dt);
				c1[2]=(float)(c1[2]-vel1[2]*dt);

				obj1.setCenter(c1[0], c1[1], c1[2]);

				c2[0]=(float)(c2[0]-vel2[0]*dt);
                c2[1]=(float)(c2[1]-vel2[1]*dt);
                c2[2]=(float)(c2[2]-vel2[2]*dt);

                obj2.setCenter(c2[0], c2[1], c2[2]);

				float[] vapR1 = new float[3];
				vapR1[0]= vel_aaAx+(1+ed)*(vel_aaBx-vel_aaAx)/(1+m1/m2);
				vapR1[1]= vel_aaAy+(1+ed)*(vel_aaBy-vel_aaAy)/(1+m1/m2);
				vapR1[2]= vel_aaAz+(1+ed)*(vel_aaBz-vel_aaAz)/(1+m1/m2);

				float[] vapR2 = new float[3];
				vapR2[0]= vel_aaBx+(1+ed)*(vel_aaAx-vel_aaBx)/(1+m2/m1);
				vapR2[1]= vel_aaBy+(1+ed)*(vel_aaAy-vel_aaBy)/(1+m2/m1);
				vapR2[2]= vel_aaBz+(1+ed)*(vel_aaAz-vel_aaBz)/(1+m2/m1);

				float validx = (vapR1[0]+vel_bbBx);
				float validy = (vapR1[1]+vel_bbBy);
				float validz = (vapR1[2]+vel_bbBz);

				vel1[0]=validx;
				vel1[1]=validy;
				vel1[2]=validz;

				float alfrand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[0];
				float betarand = obj1.getVelocityAngles(vel1[0], vel1[1], vel1[2])[1];
				float newrand1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);

				obj1.setVelocityComponent(newrand1, alfrand, betarand);

				validx = (vapR2[0]+vel_bbAx);
				validy = (vapR2[1]+vel_bbAy);
				validz = (vapR2[2]+vel_bbAz);

				vel2[0]=validx;
			    vel2[1]=validy;
			    vel2[2]=validz;

			    alfrand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[0];
			    betarand = obj2.getVelocityAngles(vel2[0], vel2[1], vel2[2])[1];
			    float newrand2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);

			    obj2.setVelocityComponent(newrand2, alfrand, betarand);

			    mvtot=newrand1*m1;
			    mvtot2=newrand2*m2;
			    double mvtotv2=mvtot+mvtot2;

			    // Same 10 percent momentum cap as relocateObjs.
			    if(mvtotv*1.1<mvtotv2){
                	double fatore_cor = mvtotv/mvtotv2;
					newrand1 = (float)(newrand1*fatore_cor);
					newrand2 = (float)(newrand2*fatore_cor);
                	obj1.setVelocityModule(newrand1);
                	obj2.setVelocityModule(newrand2);
                	vel1 = obj1.getVelocityComponent();
                	vel2 = obj2.getVelocityComponent();
            	}

              	//Porto in avanti le coordinate di quanto ho fatto indietro entrambe le palline, vuol dire che porto tutto al tempo in cui sono arrivato.
                //QUì SAREBBE MEGLIO INSERIRE IL MODULO DEFINITIVO E L'ANGOLO DEFINITIVO, quindi prima ricavo la velocità definitiva e poi faccio questo, cosa che ho fatta.
				c1[0]=(float)(c1[0]+vel1[0]*dt);
				c1[1]=(float)(c1[1]+vel1[1]*dt);
				c1[2]=(float)(c1[2]+vel1[2]*dt);
				obj1.setCenter(c1[0], c1[1], c1[2]);

			    c2[0]=(float)(c2[0]+vel2[0]*dt);
			    c2[1]=(float)(c2[1]+vel2[1]*dt);
			    c2[2]=(float)(c2[2]+vel2[2]*dt);
			    obj2.setCenter(c2[0], c2[1], c2[2]);

			    moduloVel1 = (float)Math.sqrt(vel1[0]*vel1[0]+vel1[1]*vel1[1]+vel1[2]*vel1[2]);
			    moduloVel2 = (float)Math.sqrt(vel2[0]*vel2[0]+vel2[1]*vel2[1]+vel2[2]*vel2[2]);
            }//if(dist<r1+r2)
            }
    }


	/**
	 * Old collision mechanism between two NanoObj instances: both objects are moved back to the contact point, the
	 * velocity components along the line of centers are exchanged basing on their masses, then both objects are moved
	 * forward again with the new velocities.
	 *
	 * @param p1
	 *            first colliding {@code NanoObj}
	 * @param p2
	 *            second colliding {@code NanoObj}
	 */
	@Deprecated
	public void relocateObjs_OLDBLOODFLOW(NanoObj p1, NanoObj p2) {
		float[] center1 = p1.getCenter();
		float[] center2 = p2.getCenter();
		float[] velocity1 = p1.getVelocityComponent();
		float[] velocity2 = p2.getVelocityComponent();
		float r1 = p1.getRadius();
		float r2 = p2.getRadius();
		float modVelocity1 = p1.getVelocityModule();
		float modVelocity2 = p2.getVelocityModule();
		double dt = 0.0;
		// Skips a pair made of one object, and pairs in which both speeds are zero.
		if (!p1.equals(p2) && (modVelocity1 != 0 || modVelocity2 != 0)) {
			float dx21 = center2[0] - center1[0];
			float dy21 = center2[1] - center1[1];
			float dz21 = center2[2] - center1[2];

			float dx12 = center1[0] - center2[0];
			float dy12 = center1[1] - center2[1];
			float dz12 = center1[2] - center2[2];

			float distance = (float) Math.sqrt(dx21 * dx21 + dy21 * dy21 + dz21 * dz21);
			if (distance < r1 + r2) {
				// versor of the line of centers
				float ax = dx21 / distance;
				float ay = dy21 / distance;
				float az = dz21 / distance;

				float alfa = 0;
				// The zero guard prevents division by zero. Math.acos returns NaN rather than
				// throwing for arguments outside [-1, 1], so rounding past them is clamped.
				if (modVelocity1 * distance != 0) {
					try {
						float args = (velocity1[0] * dx21 + velocity1[1] * dy21 + velocity1[2] * dz21)
								/ (modVelocity1 * distance);
						alfa = (float) Math.acos(Math.max(-1, Math.min(1, args)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Direction angles of the normal. Their cosines are the components of the unit
				// normal, so vax1, vay1 and vaz1 form the vector part of velocity1 along the line
				// of centres.
				float alfaX1 = (float) Math.acos(dx21 / distance);
				float alfaY1 = (float) Math.acos(dy21 / distance);
				float alfaZ1 = (float) Math.acos(dz21 / distance);

				// p1 velocity split into a component along the line of centers (va) and the rest (vb)
				float modVa1 = (float) (Math.abs(modVelocity1) * Math.cos(alfa));
				float vax1 = (float) (modVa1 * Math.cos(alfaX1));
				float vay1 = (float) (modVa1 * Math.cos(alfaY1));
				float vaz1 = (float) (modVa1 * Math.cos(alfaZ1));
				float vbx1 = velocity1[0] - vax1;
				float vby1 = velocity1[1] - vay1;
				float vbz1 = velocity1[2] - vaz1;

				float beta = 0;
				if (modVelocity2 * distance != 0) {
					try {
						float args = (velocity2[0] * dx12 + velocity2[1] * dy12 + velocity2[2] * dz12)
								/ (modVelocity2 * distance);
						beta = (float) Math.acos(Math.max(-1, Math.min(1, args)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				float alfaX2 = (float) Math.acos(dx12 / distance);
				float alfaY2 = (float) Math.acos(dy12 / distance);
				float alfaZ2 = (float) Math.acos(dz12 / distance);

				// p2 velocity split into a component along the line of centers (va) and the rest (vb)
				float modVa2 = (float) (Math.abs(modVelocity2) * Math.cos(beta));
				float vax2 = (float) (modVa2 * Math.cos(alfaX2));
				float vay2 = (float) (modVa2 * Math.cos(alfaY2));
				float vaz2 = (float) (modVa2 * Math.cos(alfaZ2));
				float vbx2 = velocity2[0] - vax2;
				float vby2 = velocity2[1] - vay2;
				float vbz2 = velocity2[2] - vaz2;

				float va1t = velocity1[0] * ax + velocity1[1] * ay + velocity1[2] * az;
				float va2t = velocity2[0] * ax + velocity2[1] * ay + velocity2[2] * az;

				// time needed to go back until the distance between centers is r1+r2
				dt = (r1 + r2 - distance) / Math.abs(va1t - va2t);
				// Unlike relocateObjs, dt is only capped at 1 and not doubled.
				if (dt > 1.1)
					dt = 1.0;

				// The velocity and centre arrays are the getters' arrays and are changed in place
				// here.
				center1[0] = (float) (center1[0] - velocity1[0] * dt);
				center1[1] = (float) (center1[1] - velocity1[1] * dt);
				center1[2] = (float) (center1[2] - velocity1[2] * dt);
				p1.setCenter(center1[0], center1[1], center1[2]);

				center2[0] = (float) (center2[0] - velocity2[0] * dt);
				center2[1] = (float) (center2[1] - velocity2[1] * dt);
				center2[2] = (float) (center2[2] - velocity2[2] * dt);
				p2.setCenter(center2[0], center2[1], center2[2]);

				float mass1 = p1.getMass();
				float mass2 = p2.getMass();
				float[] vaP1 = new float[3];
				// Restitution exchange along the normal, computed in double and cast back to
				// float.
				vaP1[0] = (float) (vax1 + (1.0 + ed) * (vax2 - vax1) / (1.0F + mass1 / mass2));
				vaP1[1] = (float) (vay1 + (1.0 + ed) * (vay2 - vay1) / (1.0F + mass1 / mass2));
				vaP1[2] = (float) (vaz1 + (1.0 + ed) * (vaz2 - vaz1) / (1.0F + mass1 / mass2));
				float[] vaP2 = new float[3];
				vaP2[0] = (float) (vax2 + (1.0 + ed) * (vax1 - vax2) / (1.0F + mass2 / mass1));
				vaP2[1] = (float) (vay2 + (1.0 + ed) * (vay1 - vay2) / (1.0F + mass2 / mass1));
				vaP2[2] = (float) (vaz2 + (1.0 + ed) * (vaz1 - vaz2) / (1.0F + mass2 / mass1));

				// p1's new velocity component
				float vxRound = vaP1[0] + vbx1;
				float vyRound = vaP1[1] + vby1;
				float vzRound = vaP1[2] + vbz1;
				velocity1[0] = vxRound;
				velocity1[1] = vyRound;
				velocity1[2] = vzRound;

				// new angles
				float fi1 = p1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[0];
				float theta1 = p1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[1];

				// new velocity module
				float nextVelocityModule1 = (float) Math.sqrt(velocity1[0] * velocity1[0] + velocity1[1] * velocity1[1]
						+ velocity1[2] * velocity1[2]);
				// The new module is stored without any time-step scaling.
				p1.setVelocityComponent(nextVelocityModule1, fi1, theta1);

				// p2's new velocity component
				vxRound = vaP2[0] + vbx2;
				vyRound = vaP2[1] + vby2;
				vzRound = vaP2[2] + vbz2;
				velocity2[0] = vxRound;
				velocity2[1] = vyRound;
				velocity2[2] = vzRound;

				// new angles
				float fi2 = p2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[0];
				float theta2 = p2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[1];

				// new velocity module
				float nextVelocityModule2 = (float) Math.sqrt(velocity2[0] * velocity2[0] + velocity2[1] * velocity2[1]
						+ velocity2[2] * velocity2[2]);
				p2.setVelocityComponent(nextVelocityModule2, fi2, theta2);

				center1[0] = (float) (center1[0] + velocity1[0] * dt);
				center1[1] = (float) (center1[1] + velocity1[1] * dt);
				center1[2] = (float) (center1[2] + velocity1[2] * dt);
				p1.setCenter(center1[0], center1[1], center1[2]);
				center2[0] = (float) (center2[0] + velocity2[0] * dt);
				center2[1] = (float) (center2[1] + velocity2[1] * dt);
				center2[2] = (float) (center2[2] + velocity2[2] * dt);
				p2.setCenter(center2[0], center2[1], center2[2]);

				modVelocity1 = (float) Math.sqrt(velocity1[0] * velocity1[0] + velocity1[1] * velocity1[1]
						+ velocity1[2] * velocity1[2]);
				modVelocity2 = (float) Math.sqrt(velocity2[0] * velocity2[0] + velocity2[1] * velocity2[1]
						+ velocity2[2] * velocity2[2]);
			}
		}
	}// end relocateObjs_OLDBLOODFLOW

	/**
	 * Calculates the Poiseuille velocity of the fluid at the radial position of the given particle inside the vessel.
	 *
	 * @param c
	 *            the vessel domain
	 * @param p
	 *            the particle
	 * @return the fluid velocity at the particle's distance from the vessel axis
	 */
	public float getPoiseuilleVelocity(CylindricBloodVesselDomain c, NanoObj p) {

		// The velocity of plasma is a function of Plasma Viscosity, the pressure drop and the length of the tube
		// measured in meters
		float pipeLength = (float) (c.getHeight() / Math.pow(10, -p.getManager().configWrapper.u));
		float pipeRadius = (float) (c.getRadius() / Math.pow(10, -p.getManager().configWrapper.u));
		// SI Units of Measurement: meter squared.
		float sectionArea;
		// Flow rate Q = pi R^2 * meanFlowVel, followed by the Hagen-Poiseuille pressure drop 8 eta
		// L Q / (pi R^4).
		sectionArea = (float) (Math.PI * Math.pow(pipeRadius, 2));
		float flowRate = sectionArea * meanFlowVel; // m^3/s
		float pressureDifference = (float) (8 * plasmaViscosity * pipeLength * flowRate / (Math.PI * Math.pow(pipeRadius, 4)));

		// distances1 holds the distances of the particle from the tube axis
		float[] distances1 = c.getCollisionStrategy().getDistanceOnAxis(c, p);

		// The N and O distances are turned into vectors and added, giving the offset across the
		// vessel whose length is the radial distance.
		SimpleVector vectorN = (new SimpleVector(c.getDirectionN()));
		vectorN.scalarMul(distances1[1]);
		SimpleVector vectorO = (new SimpleVector(c.getDirectionO()));
		vectorO.scalarMul(distances1[2]);
		// N and O on the same plane containing the axis
		vectorN.add(vectorO);
		// unit of m to conversion
		double distanceN = vectorN.length() * (Math.pow(10, p.getManager().configWrapper.u));

		// v(r) = (dP / (4 eta L)) (R^2 - r^2), which with the pressure drop above reduces to 2 *
		// meanFlowVel * (1 - r^2/R^2). With meanFlowVel 5E-4 this is 1E-3 m/s on the axis, 7.5E-4
		// at half the radius and 0 at the wall. A point beyond R gets a negative speed.
		float velocityRegime = (float) (1 / (4 * plasmaViscosity) * (pressureDifference / pipeLength) * (Math.pow(pipeRadius, 2) - Math.pow(distanceN, 2)));

		// Rounds to fifteen decimal places, far below any flow speed, so slow flows of about 1E-8
		// m/s still move the cells.
		velocityRegime = (float) (Math.round(velocityRegime * 1E15) / 1E15);

		return velocityRegime;

	}// end getPoiseuilleVelocity

	/**
	 * Each NanoObj travels the cylindric blood vessel at a velocity depending on its radial
	 * distance from the axis, this is called Poiseuille Velocity. Hence, this method calculates the new position of each
	 * passed NanoObj instance.
	 *
	 * @param nanoObjList,
	 *            The {@code NanoObj} instances list that are travelling the vessel
	 */
	public void laminarFlowMovement_OLD_OK(List<NanoObj> nanoObjList) {

		NanoObj p = null;
		// The domain is taken from the first object, so an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		for (int i = 0; i < nanoObjList.size(); i++) {
			p = nanoObjList.get(i);
			// WARNING: Particle p has no other forces act on the fluid (e.g., thermal force, gravity)

			float[] center = p.getCenter();
			SimpleVector flusso = c.getDirectionP().normalize();

			// old MM-MS = MM+MS

			SimpleVector mm = new SimpleVector(p.getVelocityComponentMM());
			SimpleVector ms = new SimpleVector(p.getVelocityComponentMS());
			SimpleVector oldv = new SimpleVector();
			oldv.add(mm);
			oldv.add(ms);
			SimpleVector oldvVERSOR = oldv.normalize();
			// modulus of the projection of mm on the flow
			float mmproj = (mm.x * flusso.x + mm.y * flusso.y + mm.z * flusso.z);
			// modulus of mm on oldv
			float mm_su_oldv = (oldvVERSOR.x * mm.x + oldvVERSOR.y * mm.y + oldvVERSOR.z * mm.z);

			SimpleVector mm_lungo_oldv = new SimpleVector(oldvVERSOR);
			mm_lungo_oldv.scalarMul(mm_su_oldv);

			// Two ratios: how much of the old velocity MM carries, taken as positive, and the
			// cosine of the angle between MM and the old velocity, clamped to [-1, 1] for acos
			// below.
			float k_mm_su_oldv = 0;
			if (oldv.length() != 0) {
				k_mm_su_oldv = mm_su_oldv / oldv.length();
				if (k_mm_su_oldv < 0) // deveessere eprche gamma old noon e piu ottuso di beta
					k_mm_su_oldv = Math.abs(k_mm_su_oldv);
			}

			float k_mm_su_mmold = 1;
			if (mm.length() != 0) {
				k_mm_su_mmold = mm_su_oldv / mm.length(); // coseno beta
			}

			if (k_mm_su_mmold > 1)
				k_mm_su_mmold = 1;
			if (k_mm_su_mmold < -1)
				k_mm_su_mmold = -1;

			// new velocity
			SimpleVector newv = new SimpleVector(p.getVelocityComponent());
			// The current total velocity; its angle gamma to the flow decides how the MM part is
			// carried over.
			SimpleVector newvversor = newv.normalize();

			// metodo 1: si asserva modulo del MS. Il delta che va aggiunto a MM e solo riell'asse della nuova velocita

			// asserviamo il modulo di MS e modifichiamo il delta ortogonale ad MS

			// mm su newv
			// scomponiamo mm nel sistema newv-flusso (perche l'angolo gamma=newv-flusso notebook)
			// mm2_su_newV e la proiezione di mm lungo la nuova velocita
			float mm_su_newV = k_mm_su_oldv * newv.length();
			// scomponiamo mm nel sistema oldv-flusso (perche l'angolo beta=oldV-mm notebook)
			float beta = (float) Math.acos(k_mm_su_mmold);
			float gamma_old = oldv.calcAngle(flusso);

			float sigma_old = gamma_old - beta; // angolo tra mm e la proiezione di flusso;
			float sigma = 0;
			float gamma = newv.calcAngle(flusso);
			// sigma, the angle between the new MM part and the flow, is gamma - beta when gamma is
			// at most pi/2 and gamma + beta otherwise. If that result is negative, beta - gamma is
			// used.
			if (gamma <= Math.PI / 2)
				sigma = gamma - beta;
			else if (gamma > Math.PI / 2 && gamma < 1.5 * Math.PI)
				sigma = gamma + beta;
			else
				sigma = gamma + beta; // non interessa entrano in MS
			if (sigma < 0)
				sigma = beta - gamma;
			// k_mm_su_mmold equals 0 when mm is at a right angle to oldv; mm2 is then mm scaled
			// like the whole velocity, |mm| * |newv| / |oldv|, the ratio's limit.
			float mm2 = k_mm_su_mmold != 0 ? mm_su_newV / k_mm_su_mmold
					: (oldv.length() != 0 ? mm.length() * newv.length() / oldv.length() : 0);

			// decompongo e calcolo la mm2 nel sistema di assi cartesiani con asse x verso flusso
			float mm2_su_flusso = (float) (mm2 * Math.cos(sigma));

			// calcolo il vettore mm_old_flusso trasformando lo scalare
			SimpleVector mm_flusso = new SimpleVector(flusso);
			mm_flusso.scalarMul(mmproj);

			// mm_trasverso locale e il vettore normale al flusso che giace nel piano formato da mm e flusso
			SimpleVector mm_trasverso = new SimpleVector(oldvVERSOR);
			mm_trasverso.scalarMul(mm_su_oldv);
			mm_trasverso = mm_trasverso.calcSub(mm_flusso);

			// l'asse di rotazione e dato dal prodotto vettoriale tra il vettore mm e il versore del flusso
			SimpleVector mm_su_oldvVector = new SimpleVector(oldvVERSOR);
			mm_su_oldvVector.scalarMul(mm_su_oldv);
			SimpleVector asseRotazione0 = mm_su_oldvVector.calcCross(flusso);
			float ro0 = (float) ((Math.PI / 2) - sigma_old);
			SimpleVector mm_trasverso2 = new SimpleVector(flusso.normalize());
			float mm_traverso_module = (float) (mm.length() * Math.sin(sigma_old));
			if (sigma_old > Math.PI)
				mm_traverso_module *= -1;
			mm_trasverso2.scalarMul(mm_traverso_module);
			ro0 = (float) (Math.PI / 2);
			Matrix rotation0 = new Matrix();
			rotation0.rotateAxis(asseRotazione0, ro0);
			mm_trasverso2.rotate(rotation0);
			SimpleVector mm_verifica = new SimpleVector();
			mm_verifica.add(mm_trasverso2);
			mm_verifica.add(mm_flusso);

			// calcolo il vettore mm2_flusso trasformando lo scalare
			SimpleVector mm2_flusso = new SimpleVector(flusso);
			// mm2_flusso is the new MM part along the flow axis; the drag step below starts from
			// it.
			mm2_flusso.scalarMul(mm2_su_flusso);

			SimpleVector mm2_trasverso = new SimpleVector(newvversor);
			mm2_trasverso.scalarMul(mm_su_newV);
			mm2_trasverso = mm2_trasverso.calcSub(mm2_flusso);

			// l'asse di rotazione e dato dal prodotto vettoriale tra il vettore mm e il versore del flusso
			SimpleVector mm2_su_newV = new SimpleVector(newvversor);
			mm2_su_newV.scalarMul(mm_su_newV);
			SimpleVector asseRotazione = mm2_su_newV.calcCross(flusso);
			float ro = (float) ((Math.PI / 2) - sigma);
			ro = (float) (Math.PI / 2);
			float[] nullcoords = { 0f, 0f, 0f };
			SimpleVector mm2_trasverso2 = new SimpleVector(nullcoords);
			// A zero cross product would give no rotation axis, so the vector is first nudged by
			// 0.001 on each axis.
			if (asseRotazione.length() == 0) {
				// perturbo un pochino il vettore per evitare l'incontro con zero
				SimpleVector tempVector = new SimpleVector(mm2_su_newV);
				tempVector.x += 0.001;
				tempVector.y += 0.001;
				tempVector.z += 0.001;
				asseRotazione = tempVector.calcCross(flusso);
			}
			// mi calcolo il vettore flusso, che giace sul nuovo asse x della matrice di rotazione
			mm2_trasverso2 = new SimpleVector(flusso.normalize());
			float mm2_traverso2_module = (float) (mm2 * Math.sin(sigma));
			if (sigma > Math.PI)
				mm2_traverso2_module *= -1;
			mm2_trasverso2.scalarMul(mm2_traverso2_module);

			Matrix rotation = new Matrix();
			rotation.rotateAxis(asseRotazione, ro);
			mm2_trasverso2.rotate(rotation);
			mm2_trasverso = mm2_trasverso2;
			SimpleVector mm_verifica2 = new SimpleVector();
			mm_verifica2.add(mm2_trasverso2);
			mm_verifica2.add(mm2_flusso);

			// interval is the configured time unit multiplied by 10^u, the same conversion applied
			// to lengths.
			float timeUnit = p.getManager().configWrapper.timeUnit;
			float interval = (float) (timeUnit / Math.pow(10, -p.getManager().configWrapper.u)); // s

			// Drag is applied only when ddt is below 1 and the object is not a carrier. Carriers,
			// and every object when ddt is 1 or more, follow the flow speed directly.
			if (p.getManager().configWrapper.ddt < 1 && !(p instanceof CarrierObj) ) {
				// starting velocity = old velocity component along the flow

				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();
				// Mass and radius are multiplied by 10^u, the same conversion as the lengths.
				float m = (float) (p.getMass() / Math.pow(10, -p.getManager().configWrapper.u));
				float R = (float) (p.getRadius() / Math.pow(10, -p.getManager().configWrapper.u));
				float velocityRegime = getPoiseuilleVelocity(d, p);
				SimpleVector flowDir = new SimpleVector(d.getDirectionP());
				flowDir = flowDir.normalize();
				flowDir.scalarMul(velocityRegime);
				// scale the flow-aligned mm component to the units of the fluid velocity
				SimpleVector oldVelTemp = new SimpleVector(mm2_flusso);
				// The flow-aligned MM displacement per step is divided by the interval and by
				// 10^-u, giving a speed in the same units as the fluid speed.
				oldVelTemp.scalarMul(1 / interval);
				oldVelTemp.scalarMul(1.0F / (float) Math.pow(10, -p.getManager().configWrapper.u));
				SimpleVector oldVelocity = oldVelTemp;

				// Difference between fluid velocity and particle velocity is vx-v; vy-v, vz-v
				float rx = flowDir.x - oldVelocity.x;
				float ry = flowDir.y - oldVelocity.y;
				float rz = flowDir.z - oldVelocity.z;
				// Relative velocity of fluid over particle. The scalings below turn it into Stokes
				// drag, divide by mass and multiply by half the interval.
				SimpleVector relVel = new SimpleVector(rx, ry, rz);

				relVel.scalarMul((float) (Math.PI * 6 * plasmaViscosity * R)); // now it is Drag Force from Stoke's Law as a vector
				relVel.scalarMul(1 / m); // vector is now acceleration due to drag force
				relVel.scalarMul(interval / 2); // now it is a change in velocity
				oldVelocity.add(relVel);

				SimpleVector newVelocity = new SimpleVector(oldVelocity);
				// Converts the new speed back into a per-step displacement in model units; this is
				// stored as the MM velocity and added to the centre.
				newVelocity.scalarMul((float) (interval * Math.pow(10, -p.getManager().configWrapper.u)));
				// Set current velocity as new velocity
				SimpleVector aaV1 = new SimpleVector(newVelocity);
				float dx = aaV1.x;
				float dy = aaV1.y;
				float dz = aaV1.z;
				float newVelocityModule = aaV1.length(); // velocita di particella aumentata di diluzione FLUIDO
				float[] angles = p.getVelocityAngles(dx, dy, dz);
				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);
				center[0] += aaV1.x;
				center[1] += aaV1.y;
				center[2] += aaV1.z;
				p.setCenter(center[0], center[1], center[2]);
			} else {
				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();
				float velocityRegime = getPoiseuilleVelocity(d, p);
				// m/s multiplied by the step in seconds gives metres per step, then multiplying by
				// 10^9 gives nanometres. Motion here is along the vessel axis.
				velocityRegime = (float) (velocityRegime * interval * Math.pow(10, 9));// get nanometre per time unit.
				float newVelocityModule = velocityRegime;
				SimpleVector flowDir = d.getDirectionP().normalize();
				flowDir.scalarMul(velocityRegime);
				float[] angles = p.getVelocityAngles(flowDir.x, flowDir.y, flowDir.z);
				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);
				center[0] += flowDir.x;
				center[1] += flowDir.y; // particella aumentata di velocita di diluizione fluido + uniforme
				center[2] += flowDir.z;
				p.setCenter(center[0], center[1], center[2]);
			} // end if

		} // fine--for i (particle index)
	}// fine--laminarFlowMovement_OLD_OK


	public void laminarFlowMovement(List<NanoObj> nanoObjList)
	{
		// Domain and flow direction come from the first object, so every object is treated as if
		// in that vessel, and an empty list throws.
		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		NanoObj p = null;

		// Non-carriers use the configured time unit for their interval and carriers use the
		// manager's dt; both are multiplied by 10^u.
		float timeUnit = this.getManager().configWrapper.timeUnit;

		float interval = (float) (timeUnit / Math.pow(10, -this.getManager()
			.configWrapper.u));

		float timeCarrier = this.getManager().get_dt();

		float intervalCarriers = (float) (timeCarrier / Math.pow(10, -this.getManager()
				.configWrapper.u));

		float ddt_check = this.getManager().configWrapper.ddt;

		SimpleVector flusso = c.getDirectionP().normalize();

		for (int i = 0; i < nanoObjList.size(); i++)
		{
			p = nanoObjList.get(i);

			SimpleVector newv = new SimpleVector(p.getVelocityComponent());

			// vmm_flux is the current total velocity projected onto the flow axis; only this part
			// enters the drag step.
			float vmm_flux_module = newv.calcDot(flusso);

			SimpleVector vmm_flux = new SimpleVector(flusso);

			vmm_flux.scalarMul(vmm_flux_module);

			// Non-carriers change only when ddt is below 1; otherwise their velocity is left as it
			// was.
			if (!(p instanceof CarrierObj))
			{
				//nanoparticle

				if (ddt_check < 1.0f)
				{
					CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
						.getDomain();

					float m = (float) (p.getMass() / (Math.pow(10.0, -p
						.getManager().configWrapper.u)));

					float R = (float) (p.getRadius() / Math.pow(10, -p
						.getManager().configWrapper.u));

					float velocityRegime = getPoiseuilleVelocity(d, p);

					SimpleVector flowDir = new SimpleVector(d
						.getDirectionP());
					flowDir = flowDir.normalize();
					flowDir.scalarMul(velocityRegime); // velocita di regime [metri/sec]


					SimpleVector oldVelTemp = new SimpleVector(vmm_flux);
					oldVelTemp.scalarMul(1.0f / interval);

					oldVelTemp.scalarMul(1.0f / (float) Math.pow(10,
						-p.getManager().configWrapper.u));

					SimpleVector oldVelocity = oldVelTemp;

					float rx = flowDir.x - oldVelocity.x;

					float ry = flowDir.y - oldVelocity.y;

					float rz = flowDir.z - oldVelocity.z;

					SimpleVector relVel = new SimpleVector(rx,ry,rz);

					// 3 pi 2 eta R is the Stokes coefficient 6 pi eta R.
					relVel.scalarMul((float) (3.0 * Math.PI * 2.0 * plasmaViscosity * R));
				
					relVel.scalarMul(1.0f / m);

					// Half-interval step: velocity change = drag/m * interval/2. A particle at
					// rest in fluid moving at 1E-3 m/s gains 1E-3 * 6 pi eta R / m * interval/2.
					relVel.scalarMul(interval / 2.0f);

					oldVelocity.add(relVel);

					SimpleVector newVelocity = new SimpleVector(oldVelocity);

					newVelocity.scalarMul((float) (interval * Math.pow(10,
						-p.getManager().configWrapper.u)));

					SimpleVector aaV1 = new SimpleVector(newVelocity);

					float dx = aaV1.x;
					float dy = aaV1.y;
					float dz = aaV1.z;

					float newVelocityModule = aaV1.length();

					float[] angles = p.getVelocityAngles(dx, dy, dz);

					// Only the MM velocity is set; unlike laminarFlowMovement_OLD_OK, this method
					// does not move the centre.
					p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);
				}
			}
			else
			{

				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
					.getDomain();

				float velocityRegime = getPoiseuilleVelocity(d, p);

				// Fluid speed in m/s, times the carrier step in seconds, times 1E9, gives the
				// carrier's advance in nm per step.
				velocityRegime = (float) (velocityRegime * intervalCarriers * Math.pow(10, 9));

				float newVelocityModule = velocityRegime;

				// The carrier moves along the vessel axis returned by getDirectionP.
				float[] angles = p.getVelocityAngles(flusso.x * velocityRegime, flusso.y * velocityRegime,
					flusso.z * velocityRegime);

				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);

			}
		}
	}

	public boolean checkCoords(float x, float y, float z)
	{
		return false;
	}

	public void laminarFlowMovement_ORIGINAL(List<NanoObj> nanoObjList)
	{

		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		NanoObj p = null;

		for (int i = 0; i < nanoObjList.size(); i++)
		{
			p = nanoObjList.get(i);
			float[] center = p.getCenter();

			// The flow direction and time settings are recomputed for each object here.
			SimpleVector flusso = c.getDirectionP().normalize();

			//mm new
			SimpleVector newv = new SimpleVector(p.getVelocityComponent());

			float vmm_flux_module = newv.calcDot(flusso);

			SimpleVector vmm_flux = new SimpleVector(flusso);
			vmm_flux.scalarMul(vmm_flux_module);

			float timeUnit = p.getManager().configWrapper.timeUnit;
			float interval = (float) (timeUnit / Math.pow(10, -p
				.getManager().configWrapper.u));

			float ddt_check = p.getManager().configWrapper.ddt;

			// With ddt at 1 or more, nothing is updated, carriers included.
			if (ddt_check < 1.0f)
			{

				//a fluido
				if (!(p instanceof CarrierObj))
				{

					CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
						.getDomain();

					float m = (float) (p.getMass() / (Math.pow(10.0, -p
						.getManager().configWrapper.u)));

					float R = (float) (p.getRadius() / Math.pow(10, -p
						.getManager().configWrapper.u));

					float velocityRegime = getPoiseuilleVelocity(d, p);
					SimpleVector flowDir = new SimpleVector(d.getDirectionP());
					flowDir = flowDir.normalize();
					flowDir.scalarMul(velocityRegime); // velocita di regime in [metri/sec]


					SimpleVector oldVelTemp = new SimpleVector(vmm_flux);

					oldVelTemp.scalarMul(1.0f / interval);

					oldVelTemp.scalarMul(1.0f / (float) Math.pow(10, -p
						.getManager().configWrapper.u));

					SimpleVector oldVelocity = oldVelTemp;

					float rx = flowDir.x - oldVelocity.x;
					float ry = flowDir.y - oldVelocity.y;
					float rz = flowDir.z - oldVelocity.z;

					SimpleVector relVel = new SimpleVector(rx, ry, rz); //la velocita relativa

					relVel.scalarMul((float) (3.0 * Math.PI * 2.0
						* plasmaViscosity * R));
					
					relVel.scalarMul(1.0f / m); //l'accelerazione m/s^2

					relVel.scalarMul(interval / 2.0f);

					oldVelocity.add(relVel); //aggiungo l'accelerazione alla vecchia velocita

					SimpleVector newVelocity = new SimpleVector(oldVelocity);

					newVelocity.scalarMul((float) (interval * Math.pow(10,-p.getManager().configWrapper.u)));

					SimpleVector aaV1 = new SimpleVector(newVelocity);

					float dx = aaV1.x;
					float dy = aaV1.y;
					float dz = aaV1.z;


					float newVelocityModule = aaV1.length();

					float[] angles = p.getVelocityAngles(dx, dy, dz);

					p.setVelocityComponentMM(newVelocityModule,angles[0],angles[1]);

					// The particle centre advances by the new per-step velocity.
					center[0] = center[0] + aaV1.x;
					center[1] = center[1] + aaV1.y;
					center[2] = center[2] + aaV1.z;

					p.setCenter(center[0], center[1], center[2]);

				}
				else
				{

					//carrier
					CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();

					float velocityRegime = getPoiseuilleVelocity(d, p);

					velocityRegime = (float) (velocityRegime* interval * Math.pow(10, 9));


					float newVelocityModule = velocityRegime;
					// Carriers move along +y by the Poiseuille step, whatever the vessel's P
					// direction is.
					float[] angles = p.getVelocityAngles(0.0f, velocityRegime, 0.0f);

					p.setVelocityComponentMM(newVelocityModule, angles[0],angles[1]);


					center[0] = center[0];
					center[1] = center[1] + velocityRegime;
					center[2] = center[2];


					p.setCenter(center[0], center[1], center[2]);
				}
			}
		}
	}

	public void laminarFlowMovement_DEBUG_fino_al_31_01_2014(List<NanoObj> nanoObjList)
	{

		CylindricBloodVesselDomain c = (CylindricBloodVesselDomain) nanoObjList.get(0).getDomain();
		NanoObj p = null;

		for (int i = 0; i < nanoObjList.size(); i++)
		{
			p = nanoObjList.get(i);
			float[] center = p.getCenter();

			//direzione del flusso
			SimpleVector flusso = c.getDirectionP().normalize();

			//mm

			SimpleVector mm = new SimpleVector(p.getVelocityComponentMM());


			//ms

			SimpleVector ms = new SimpleVector(p.getVelocityComponentMS());

			//old (velocita vecchia)

			SimpleVector oldv = new SimpleVector();
			// The old velocity is the sum of MM and MS.
			oldv.add(mm);
			oldv.add(ms);

			SimpleVector oldvVERSOR = oldv.normalize();

			//mmproj

			float mmproj = mm.x * flusso.x + mm.y * flusso.y + mm.z * flusso.z;

			//mm_su_oldv

			float mm_su_oldv = oldvVERSOR.x * mm.x + oldvVERSOR.y * mm.y + oldvVERSOR.z * mm.z;

			float k_mm_su_oldv = 0.0f;

			if (oldv.length() != 0.0f)
			{
				// Share of the old velocity carried by MM, taken as positive.
				k_mm_su_oldv = mm_su_oldv / oldv.length();

				if (k_mm_su_oldv < 0.0f)
				{
					k_mm_su_oldv = Math.abs(k_mm_su_oldv);
				}
			}

			//beta = angle_old_mm

			float k_mm_su_mmold = 1.0f;

			if (mm.length() != 0.0f)
			{
				k_mm_su_mmold = mm_su_oldv / mm.length();
			}

			if (k_mm_su_mmold > 1)
			{
				k_mm_su_mmold = 1;
			}
			else if (k_mm_su_mmold < -1)
			{
				k_mm_su_mmold = -1;
			}

			//velocita nuova (new...)

			SimpleVector newv = new SimpleVector(p.getVelocityComponent());
			SimpleVector newvversor = newv.normalize();

			//mm_su_new

			float mm_su_newV = k_mm_su_oldv * newv.length();

			//nuovi angoli

			//angle_old_mm = beta (inizialmente)
			float anglebeta = mm.calcAngle(oldv);

			// beta comes from the clamped cosine between MM and the old velocity.
			float beta = (float) Math.acos(k_mm_su_mmold);

			float gamma_old = oldv.calcAngle(flusso);

			float sigma_old = mm.calcAngle(flusso);

			float sigma = 0.0f;

			//invece di imporre alfa_old e alfa = 0.0f la velocita iniziale arriva gia' con qualche angolo
			float gamma = newv.calcAngle(flusso);

			float diffAngle = gamma - gamma_old;

			// sigma shifts beta by the change in the flow angle between the old and new total
			// velocity.
			sigma = beta + diffAngle;

			//arrotondamento degli angoli a 7 cifre decimali

			anglebeta = (float) (Math.round(anglebeta * 1E07) / 1E07);
			beta = (float) (Math.round(beta * 1E07) / 1E07);
			gamma_old = (float) (Math.round(gamma_old * 1E07) / 1E07);
			sigma_old = (float) (Math.round(sigma_old * 1E07) / 1E07);
			gamma = (float) (Math.round(gamma * 1E07) / 1E07);
			sigma = (float) (Math.round(sigma * 1E07) / 1E07);


			//mm_post

			float mm2 = mm_su_newV / k_mm_su_mmold; //mm[m/sec]


			//mm2_su_flusso

			float mm2_su_flusso = (float) (mm2 * Math.cos(sigma));

			SimpleVector mm_flusso = new SimpleVector(flusso);
			mm_flusso.scalarMul(mmproj);

			SimpleVector mm_su_oldvVector = new SimpleVector(oldvVERSOR);
			mm_su_oldvVector.scalarMul(mm_su_oldv);

			SimpleVector asseRotazione0 = mm_su_oldvVector.calcCross(flusso);

			SimpleVector mm_trasverso2 = new SimpleVector(flusso.normalize());

			float mm_traverso_module = (float) (mm.length() * Math.sin(sigma_old));

			if (sigma_old > Math.PI)
			{
				mm_traverso_module = -1 * mm_traverso_module;
			}

			mm_trasverso2.scalarMul(mm_traverso_module);

			float ro0 = (float) (90.0 * Math.PI / 180.0);

			Matrix rotation0 = new Matrix();
			rotation0.rotateAxis(asseRotazione0, ro0);

			mm_trasverso2.rotate(rotation0);


			//mm2_flusso e mm2_trasverso

			SimpleVector mm2_flusso = new SimpleVector(flusso);
			// mm2_flusso is the new MM part along the flow; mm2_trasverso is replaced below by the
			// rotated transverse part.
			mm2_flusso.scalarMul(mm2_su_flusso);

			SimpleVector mm2_trasverso = new SimpleVector(newvversor);
			mm2_trasverso.scalarMul(mm_su_newV);
			mm2_trasverso = mm2_trasverso.calcSub(mm2_flusso);

			SimpleVector mm2_su_newV = new SimpleVector(newvversor);
			mm2_su_newV.scalarMul(mm_su_newV);

			SimpleVector asseRotazione = mm2_su_newV.calcCross(flusso);

			float ro = (float) ((Math.PI / 2.0) - (sigma));
			ro = (float) ((Math.PI / 2.0));

			float[] nullcoords =
				{ 0.0f, 0.0f, 0.0f };

			SimpleVector mm2_trasverso2 = new SimpleVector(nullcoords);

			// A zero-length axis is nudged by 1E-7 per component before the cross product is taken
			// again.
			if (asseRotazione.length() == 0.0f)
			{

				SimpleVector tempVector = new SimpleVector(mm2_su_newV);
				tempVector.x = (float) (tempVector.x + 0.0000001);
				tempVector.y = (float) (tempVector.y + 0.0000001);
				tempVector.z = (float) (tempVector.z + 0.0000001);

				asseRotazione = tempVector.calcCross(flusso);
			}

			mm2_trasverso2 = new SimpleVector(flusso.normalize());

			float mm2_traverso2_module = (float) (mm2 * Math.sin(sigma));

			if (sigma > Math.PI)
			{
				mm2_traverso2_module = -1 * mm2_traverso2_module;
			}

			mm2_trasverso2.scalarMul(mm2_traverso2_module);

			Matrix rotation = new Matrix();
			rotation.rotateAxis(asseRotazione, ro);

			mm2_trasverso2.rotate(rotation);

			mm2_trasverso = mm2_trasverso2;

			float timeUnit = p.getManager().configWrapper.timeUnit;
			float interval = (float) (timeUnit / Math.pow(10, -p
				.getManager().configWrapper.u));

			float ddt_check = p.getManager().configWrapper.ddt;

			//a fluido
			if (ddt_check < 1.0f && !(p instanceof CarrierObj))
			{

				// Drag branch for non-carriers when ddt is below 1: the same drag step as
				// laminarFlowMovement, plus a transverse term.
				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p
					.getDomain();

				float m = (float) (p.getMass() / (Math.pow(10.0, -p
					.getManager().configWrapper.u)));

				float R = (float) (p.getRadius() / Math.pow(10, -p
					.getManager().configWrapper.u));

				float velocityRegime = getPoiseuilleVelocity(d, p); //velocita di regime in [metri/sec]

				SimpleVector flowDir = new SimpleVector(d.getDirectionP());
				flowDir = flowDir.normalize();
				flowDir.scalarMul(velocityRegime);


				SimpleVector oldVelTemp = new SimpleVector(mm2_flusso);

				oldVelTemp.scalarMul(1.0f / interval);

				oldVelTemp.scalarMul(1.0f / (float) Math.pow(10,-p.getManager().configWrapper.u));

				SimpleVector oldVelocity = oldVelTemp;


				float rx = flowDir.x - oldVelocity.x;
				float ry = flowDir.y - oldVelocity.y;
				float rz = flowDir.z - oldVelocity.z;

				SimpleVector relVel = new SimpleVector(rx, ry, rz); //la velocita relativa

				relVel.scalarMul((float) (3.0 * Math.PI * 2.0
					* plasmaViscosity * R));
				
				relVel.scalarMul(1.0f / m); //l'accelerazione m/s^2

				relVel.scalarMul(interval / 2.0f);

				oldVelocity.add(relVel); //aggiungo l'accelerazione alla vecchia velocita

				SimpleVector newVelocity = new SimpleVector(oldVelocity);

				newVelocity.scalarMul((float) (interval * Math.pow(10,-p.getManager().configWrapper.u)));

				SimpleVector aaV1 = new SimpleVector(newVelocity);

				//ATTRITO

				SimpleVector attritoTemp = new SimpleVector(mm2_trasverso);
				attritoTemp.scalarMul(1.0f / interval);

				attritoTemp.scalarMul(1.0f / (float) Math.pow(10,-p.getManager().configWrapper.u));

				float rxx = -attritoTemp.x;
				float ryy = -attritoTemp.y;
				float rzz = -attritoTemp.z;

				SimpleVector relVelAttrito = new SimpleVector(rxx, ryy, rzz); //la velocita relativa

				relVelAttrito.scalarMul((float) (3.0 * Math.PI * 2.0
					* plasmaViscosity * R));
				
				relVelAttrito.scalarMul(1.0f / m); //l'accelerazione m/s^2

				relVelAttrito.scalarMul(interval / 2.0f);

				attritoTemp.add(relVelAttrito); //aggiungo l'accelerazione alla vecchia velocita

				SimpleVector newVelocityTang = new SimpleVector(attritoTemp);

				newVelocityTang.scalarMul((float) (interval * Math.pow(10,-p.getManager().configWrapper.u)));

				aaV1.add(newVelocityTang);
				//FINE ATTRITO

				float dx = aaV1.x;
				float dy = aaV1.y;
				float dz = aaV1.z;


				float newVelocityModule = aaV1.length();

				float[] angles = p.getVelocityAngles(dx, dy, dz);

				p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);

				//media dello scostamento dalla velocita di regime: oltre la soglia si riporta il modulo al regime
				float timeInterval = (float) (interval * Math.pow(10,
					-p.getManager().configWrapper.u));

				// updateCheck turns the per-step module back into a speed, and delta is how far
				// that speed exceeds the fluid speed.
				float updateCheck = newVelocityModule / timeInterval;

				float alfa = (float) 0.5;

				float delta = updateCheck - velocityRegime;

				// p.check keeps an average of delta with weight 0.5, and the first call stores
				// 0.5*delta. If the average reaches 0.001, the module is reset to the fluid speed
				// times the interval and check is halved. For example, check 0.002 and delta 0.001
				// give a new average of 0.0015, so the module is reset and check becomes 0.001.
				if (p.check != 0.0f)
				{

					float newCheck = alfa * p.check + (1 - alfa) * delta;

					float old = p.check;

					p.check = newCheck;

					float velocityThreshold = (float) 0.001;

					if (newCheck >= velocityThreshold)
					{

						newVelocityModule = velocityRegime * timeInterval;

						p.setVelocityComponentMM(newVelocityModule, angles[0], angles[1]);

						p.check = alfa * old;
					}
				}
				else
				{
					p.check = (1 - alfa) * delta;
				}

				// The centre moves by aaV1, the displacement from before any reset of the stored
				// module.
				center[0] = center[0] + aaV1.x;
				center[1] = center[1] + aaV1.y;
				center[2] = center[2] + aaV1.z;

				p.setCenter(center[0], center[1], center[2]);
			}
			else
			{

				//carrier
				CylindricBloodVesselDomain d = (CylindricBloodVesselDomain) p.getDomain();

				float velocityRegime = getPoiseuilleVelocity(d, p);

				velocityRegime = (float) (velocityRegime* interval * Math.pow(10, 9));


				float newVelocityModule = velocityRegime;
				// Carriers move along +y by the Poiseuille step, here using the configured time
				// unit.
				float[] angles = p.getVelocityAngles(0.0f, velocityRegime, 0.0f);

				p.setVelocityComponentMM(newVelocityModule, angles[0],angles[1]);


				center[0] = center[0];
				center[1] = center[1] + velocityRegime;
				center[2] = center[2];


				p.setCenter(center[0], center[1], center[2]);
			}
		}
	}

	public AbstractThreadingStrategy getThreadingStrategy() {
	    	// no threading
	    	return null;
    }

}
