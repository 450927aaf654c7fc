package simulator;
import MainLibrary.AbstractDomain;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.NodeObj;

import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import flanagan.complex.Complex;
import flanagan.math.Polynomial;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BloodFlowModel extends MobilityModel {
	
	public int nodeCount = 0;
	
	Random randForCell = new Random();
	
	public String type = "";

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
		
		boolean useOctree = true;

		ArrayList<LigandObserver> observerForDomain = new ArrayList<LigandObserver>();
		observerForDomain.add(CD40LObserver.getInstance());
		
		// Creo il Cilindro più grande (Blood Vessel)
		float height3 = 2.601e6f;
		float rad3 = 30000f;
		float cdCenter3[] = { (float) (10 * (float) 10000),
				(float) (10 * (float) 10000), (float) (10 * (float) 10000) };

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
		float cylinderCircumference = (float) (2 * Math.PI * rad3);
		// Rounds to a whole number of cells around the wall. With a radius of 30000, the
		// circumference is about 188496, which over a 15000 diameter gives 13 cells. Each side
		// then becomes about 14500.
		int huvecNumber = Math.round(cylinderCircumference / huvecDiameter);
		float huvecSide = cylinderCircumference / huvecNumber; // lato
		// This is the apothem of the regular polygon inscribed in the vessel section, about 29127
		// for 13 sides. Adding half a side puts each cube centre outward from the flat face.
		float apothem = (float) (rad3 * Math.cos(Math.PI / huvecNumber)); // apotema
		float huvecCenter = apothem + huvecSide / 2f; // distanza verticale dal lato al centro
		
		// Calcolo il centro HUVEC abs
		SimpleVector dVersor = mainCylinder.getDirectionP().normalize();
		SimpleVector tempVector = null;
		// Picks the axis where the direction has its smallest component and nudges it by 0.5. This
		// gives a vector that is not parallel to dVersor, so the cross product below is non-zero
		// and perpendicular to the vessel axis.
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
		
		// Only this second assignment takes effect, so the layer offset does not subtract half of
		// the HUVEC diameter.
		displacement = (float) ((mainCylinder.getHeight() - 101000 - 500000) / 2
				- (mainCylinder.getHeight() - 101000 - 250000) * 0.1);
		
		
		// Creo il sistema di riferimento delle HUVEC poste sull'asse verticale
		// del cilindro
		float[] layerCenter = mainCylinder.getAbsCenter();

		SimpleVector layerCenterVector = new SimpleVector();
		layerCenterVector.x = layerCenter[0];
		layerCenterVector.y = layerCenter[1] - displacement;
		layerCenterVector.z = layerCenter[2];
		
		// Builds exactly two layers of endothelial cells, for j = 1 and j = 2.
		for (int j = 1; j < 3; j++) {
			for (int i = 0; i < huvecNumber; i++) {
				// The offset vector is temporarily shifted to the layer centre to get an absolute
				// position. It is restored right after the cube is built, so the rotation below
				// always acts on a pure radial offset.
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
				CubicReceptorDomain cube = new CubicReceptorDomain(mainCylinder, this,
						cubic, true, true, huvecSide / 2f, cellCenter, 2, 0,
						observerForDomain, false);
				
				// This must run before the rotation. Otherwise the layer centre would be rotated
				// along with the offset.
				huvecCenterVector.sub(layerCenterVector);
				
				System.out.println("relative Center - x: " + relativeHuvecCenterVector.x + ", y: " + relativeHuvecCenterVector.y + ", z: " + relativeHuvecCenterVector.z);
				
				SimpleVector cubeDirection = new SimpleVector(huvecCenterVector).normalize();

				cube.setDirectionP(cubeDirection);

				// ruoto il vettore per la HUVEC successiva
				Matrix rotation = new Matrix();
				float angle = (float) (2.0 * Math.PI / huvecNumber);
				// Rotates the radial offset by one polygon step around the vessel axis, placing
				// the next cell on the ring.
				rotation.rotateAxis(dVersor, angle);
				huvecCenterVector.rotate(rotation);
				if (rootDomain.getManager().is3DEnable) {
					// The 3D wrapper of cell i is turned by i steps so that its face lines up with
					// its position on the ring. Cell 0 keeps the default orientation.
					if (i > 0) {
						// ruoto anche l'oggetto 3D della HUVEC
						Object3D o = rootDomain.getManager().engine
								.getWrapperDomain3D(cube);
						o.rotateAxis(
							dVersor, angle* i);
					}

				}
				
				cube.createReceptorsForHUVEC(1000, huvecNumber, i, layerCenterVector, dVersor);

			}
			
			//Creo il vettore tra i 2 punti per la direzione del livello
			dVersor.scalarMul(huvecSide * j);
			
			domainCenterVector.add(dVersor);
			
			// calcolo il centro del livello (layer)
			layerCenterVector = new SimpleVector(domainCenterVector);
			layerCenterVector.y -= displacement;
			
			dVersor = dVersor.normalize();// per le proiezioni sull'asse

			// The domain centre is reloaded so the next layer shift starts from the vessel centre
			// rather than from the previous layer.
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

		float bound = mainCylinder.getRadius();
		
		float depth = 88500f;
		
		float tempDepth = -1e6f;

		float[] initialDeploy = new float[] {
				mainCylinder.getAbsCenter()[0],	mainCylinder.getAbsCenter()[1] + tempDepth,
					mainCylinder.getAbsCenter()[2]};
		
		// This overrides the axial coordinate just computed, so tempDepth has no effect on the
		// deploy point.
		initialDeploy[1] = -726750f;
		
		// Bulk release runs only when the fixed platelet is created. Either way, hasToCreateTXNode
		// is cleared so the release is not attempted again.
		if (createFixedPlatelet(mainCylinder, 0) == true) {
		
		mainCylinder.hasToCreateTXNode = false;


		float x = 0, y = 0, z = 0;
		int wastedLimit = 1000;
		int wastedAttempt = 0;

		boolean hasFinished = false;

		int i = 0;
		
		float cylQuadraticRadius = (float) (mainCylinder.getRadius() * mainCylinder
				.getRadius());
		
		int cellCount = 0;

		// The bounding box is shrunk by the node radius so that sampled centres keep the whole
		// sphere within the radial range.
		float radius = (Float) mainCylinder.getManager().configWrapper.nodeConfig.get("15-radius");
		bound -= radius;

		// cellCount is 0 here, so none of the three sampling loops run and no cells of these kinds
		// are created.
		while (!hasFinished && cellCount > 0) {

			// Random point in the bounding box of the vessel section
			x = rand.nextFloat() * 2.000f * bound - bound;
			y = rand.nextFloat() * 2 * depth / 2.000f - depth / 2.000f;
			z = rand.nextFloat() * 2.000f * bound - bound;

			// Rejection sampling: a point from the square cross-section is kept only if it falls
			// inside the circle.
			if (x * x + z * z < cylQuadraticRadius) {
				observer = new ArrayList<LigandObserver>();
				observer.add(CD40LObserver.getInstance());
				
				Macrophage macrophage = new Macrophage(mainCylinder, initialDeploy[0]
						+ x, initialDeploy[1] + y, initialDeploy[2] + z, 15, observer);

				checkIsFullInside(macrophage);

				// A node with a non-positive time-to-live after checkIsFullInside counts as a
				// wasted attempt.
				if (macrophage.getTimeToLive() > 0) {

					nodeCount++;
					wastedAttempt = 0;
					i++;
				} else {
					wastedAttempt++;
				}

				// The loop stops after more than wastedLimit consecutive failures, or once
				// cellCount nodes have been placed. A success resets the failure streak.
				if (wastedAttempt > wastedLimit || i >= cellCount) {
					hasFinished = true;
				}
			macrophage.burstEmission = 0;
			}

		}
		
		System.out.println(">>> MACROPHAGE WASTE: " + wastedAttempt + "  -  Created: " + i);
		

		bound = mainCylinder.getRadius();
		
		cellCount = 0;

		radius = (Float) mainCylinder.getManager().configWrapper.nodeConfig.get("14-radius");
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

		cellCount = 0;
		
		bound = mainCylinder.getRadius();
		

		radius = (Float) mainCylinder.getManager().configWrapper.nodeConfig.get("13-radius");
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
		Random rr = new Random();
		// Solves 2u^3 - 3u^2 + 1 = r, with r uniform in [0,2), for a normalised radius u. The
		// roots are scanned from the last to the first, and the first real part inside [0,1] wins.
		// If none falls inside, sol stays 0 and the point lands on the axis.
		Complex[] routh = Polynomial.cubic(2 * rr.nextDouble(), -3, 0.000, 1);
		double sol = 0;

		if (routh[2].getReal() <= 1.000 && routh[2].getReal() >= 0.000) {
			sol = routh[2].getReal();
		} else if (routh[1].getReal() <= 1.000 && routh[1].getReal() >= 0.000) {
			sol = routh[1].getReal();
		} else if (routh[0].getReal() <= 1.000 && routh[0].getReal() >= 0.000) {
			sol = routh[0].getReal();
		}

		// Scales the normalised radius by the free radius, so the sphere stays inside the wall.
		// For example, a radius of 30000 with a node radius of 1000 gives ro in [0, 29000].
		double ro = sol * (cylRadius - nanoRadius);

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
		// Uses the shared generator, unlike the parabolic variant, which builds a new Random on
		// every call.
		Random rr = randForCell;

		// The radius is uniform in [0, cylRadius - nanoRadius], so points are denser near the axis
		// than a uniform area distribution would give.
		double ro = rr.nextDouble() * (cylRadius - nanoRadius);

		double theta = rr.nextDouble() * Math.PI * 2.000;

		double x = ro * Math.cos(theta);
		double z = ro * Math.sin(theta);

		return new double[] { x, z };
	}

	/**
	 * Restores NodeObj properties from Database
	 * @param mainCylinder
	 * @param configWrapper
	 */
	public void restoreBloodCells(String mainCylinder, int configWrapper) {
		
		Map<String, String> nanoObjs = MySQLBackup_BloodVessel
				.getInstance().getQuery_NanoObj(mainCylinder, configWrapper);
		
		Iterator it00 = nanoObjs.keySet().iterator();

		int i = 0;
		
		Map<String, String> mapIter = new HashMap<String, String>();
		// Keys have the form "<id>-<field>". Splitting on the first dash collapses them to unique
		// node ids, so each node is restored once.
		while (it00.hasNext()) {
			String element = (String) it00.next();
			String[] parsed = element.split("-", 2);
			mapIter.put(parsed[0], "ok");
		}

	Iterator it = mapIter.keySet().iterator();

	while (it.hasNext()) {
		String element = (String) it.next();
		
		String[] parsed = element.split("-", 2);
		String ID = parsed[0];
		
		float[] relativeCenter = new float[3];
		
		// Every field is looked up as id plus suffix. A missing key makes the parse throw, which
		// aborts restoring all remaining nodes because the catch is outside the loop.
		String mainDomain = nanoObjs.get(parsed[0] + "-domain");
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
				
		// The class name is the part of the stored toString before the last '@'. The node class
		// must expose a public constructor with the signature below.
		String thisClass = toString.substring(0, toString.lastIndexOf("@"));
		toString.substring(toString.lastIndexOf("@")+1, toString.length());
		
		try {
			@SuppressWarnings("rawtypes")
			Class nanoClass = Class.forName(thisClass);
			Class[] parameterTypes = {AbstractDomain.class,float.class,float.class,float.class, int.class, List.class};
			Constructor nanoConstructor = nanoClass.getConstructor(parameterTypes);
			List<LigandObserver> observer = new ArrayList<LigandObserver>();
			observer.add(CD40LObserver.getInstance());
			
			// The stored coordinates are passed as given to the same constructor that normal
			// creation uses.
			NodeObj nano = (NodeObj)nanoConstructor.newInstance(mainCylinder,x,y,z,configType, observer);
		
			nano.setVelocityComponent(velocity_module, velocity_fi, velocity_theta);
			nano.setVelocityComponentMM(velocityMM_module, velocityMM_fi, velocityMM_theta);
			// Both the MM and the MS components go through setVelocityComponentMM, so the MS
			// values overwrite the MM ones.
			nano.setVelocityComponentMM(velocityMS_module, velocityMS_fi, velocityMS_theta);
		
			nano.setTimeToLive(ttl);

			nano.informationCount = (int) informationCount;
			nano.collisionCount = (int) collisionCount;
			nano.setMass(mass);
			
			// Only Platelet and Macrophage nodes get their config and receptors reloaded. The
			// existing receptors are cleared first, so they are not duplicated.
			if(type.matches("Platelet") || type.matches("Macrophage")){
				Map<String, String> nodeConfig = MySQLBackup_BloodVessel
					.getInstance().getQuery_config_wrapper_node(configWrapper, configType);
			
			NodeObj node = nano;
			
			node.burstEmission = Integer.valueOf(nodeConfig.get("burstEmission"));
			node.receptorNumberType = Integer.valueOf(nodeConfig.get("receptorType"));

			node.zoom3D = Integer.valueOf(nodeConfig.get("zoom3D"));
			// The state type is set from the burstEmission config entry.
			node.setStateType(Integer.valueOf(nodeConfig.get("burstEmission")));
			node.receptorList.clear();
			
			Map<String, String> receptors = MySQLBackup_BloodVessel
					.getInstance().getReceptorsForNode(toString, configWrapper);
					
					Iterator itR = receptors.keySet().iterator();

			int iR = 0;
			
			Map<String, String> mapIterReceptor = new HashMap<String, String>();
			// Receptor keys are also of the form "<id>-<field>" and are reduced to unique receptor
			// ids in the same way.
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
			
			// Each receptor is created with the node radius and its own stored radius. It uses the
			// receptor type just loaded from the node config.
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
}
