/*
 * Models a node that carries CD40Receptor objects on its surface and catches incoming carriers
 * with them. It starts idle with an execution time of 1000 and a spherical collision strategy for
 * its inner domain, and idle calls processInfo, which records the first collision time. When a
 * carrier collides, checkIncomingCarrier rewinds the carrier to the contact point and searches one
 * quadrant of receptors from receptorService. It hands the carrier to the first free, compatible
 * receptor within reach, or relocates the carrier if none is found. createReceptor and
 * createSingleReceptor build receptors, give each an observer through receptorSetup and register
 * it with receptorService, while specializedExport and drawSmallPoint report assimilations and
 * show receptors in 3D.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.UniversalReceptor;
import MainLibrary.nIdle;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;

import engine.Engine3D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * WHAT IT IS: Macrophage Class!
 * 
 * */
public class Macrophage extends NodeObj{
	
	/**
	 * Holds -1 until processInfo stores the manager time of the first collision, and the negative
	 * value is what lets only that first time be written.
	 */
	private long firstContact = -1;
	public String debugName = "";
	
	public Macrophage(AbstractDomain domain, float x, float y, float z, 
					  int nodeNumberType, List<LigandObserver> observer){
		
		super(domain, x, y, z, nodeNumberType, observer);
			
			// The node starts idle with an execution time of 1000. encode and transmit restore
			// this same setup, while decode sets a new idle state without setting its time.
			this.setState(new nIdle(this));
			this.getState().setExecutionTime(1000);
	
			
			this.getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
			this.setColor(Color.white);
			
	}

	@Override
	public void idle(){
		processInfo();
	};
	public void decode(){
			this.setState(new nIdle(this));
	};
	public void encode(){
		this.setState(new nIdle(this));
		this.getState().setExecutionTime(1000);
	};
	public void searchNeighbor(){};
	public void transmit(){
		this.setState(new nIdle(this));
		this.getState().setExecutionTime(1000);
	};
	
	
	
	/**
	 * Creates n carriers at the node centre inside its inner domain, each moved by the shared
	 * BrownianMotion instance; an n of zero or less creates none.
	 */
	public void createCarriers(int n){
		for ( ; n>0; n--){
			
			CD40LCarrier cc = new CD40LCarrier(this.getInnerDomain(), this, 
										   	   this.getCenter()[0],
										   	   this.getCenter()[1],
										   	   this.getCenter()[2],
										   	   1);
		
			cc.setMotionStrategy(BrownianMotion.getInstance());
		
		}
	
		
	}
	
	@Override 
	public void checkIncomingCarrier(CarrierObj c){
	
		boolean catched = false;
		float coords[] = null;
		
		// The carrier position is rewound along its velocity by the collision time: centre x 100,
		// velocity x 2 and dt 5 give a contact x of 100 - 2*5 = 90.
		float dt = (float) this.getCollisionTime(c);
		float[] velocity = c.getVelocityComponent();
		
		// carrier position at the moment of the collision
		float x = (c.getCenter()[0] - (velocity[0]*dt));
		float y = (c.getCenter()[1] - (velocity[1]*dt));
		float z = (c.getCenter()[2] - (velocity[2]*dt));
		float r = c.getRadius();
		
		// Only receptors in the quadrant that receptorService assigns to this carrier are
		// examined.
		ArrayList<UniversalReceptor> receptorList = this.receptorService.getQuadrantList
				
				(this.receptorService.getQuadrantForCarrier(this, c));
		
		// Carrier inside the node's inner domain: look for a free receptor that can take it up
		if (c.getDomain() == this.getInnerDomain()) {
			
			// The loop stops at the first match, so at most one receptor takes the carrier, and
			// the earlier list entry wins when several would fit.
			for (int i = 0; i < receptorList.size() && catched == false; i++){
				if (receptorList.get(i).isFree() == true && receptorList.get(i).canDownload() == false){
					
					coords = receptorList.get(i).getAbsoluteCoords();
					
						float dim = receptorList.get(i).radius; 
						
						// Is the Ligand inside the receptor?
						float dx = coords[0] - x;
						float dy = coords[1] - y;
						float dz = coords[2] - z;
						float distance = (float) Math.sqrt((dx*dx) + (dy*dy) + (dz*dz));
						
						// Contact here uses <= but the outer branch uses <, so a carrier at
						// exactly dim + r is caught from inside but not from outside.
						if (distance <= (dim+r) && receptorList.get(i).checkCarrierCompatibility(c) == true){
							
							catched = true;
							receptorList.get(i).configureForUpload(c);
							
							System.out.println("NodeObj.checkIncomingCarrier() - CARRIER DOWNLOAD!");	
						}
				}
			}
			
			// An uncaught inner carrier is repositioned by the inner domain's collision strategy,
			// not by the outer mobility model.
			if (!catched)
				this.getInnerDomain().getCollisionStrategy().relocateInnerObjs(c, this.getInnerDomain());
		}
		// Carrier coming from outside: look for a free receptor that can download it
		else {
			
			for (int i = 0; i < receptorList.size() && catched == false; i++){
				if (receptorList.get(i).isFree() == true && receptorList.get(i).canDownload() == true){
					
					coords = receptorList.get(i).getAbsoluteCoords();
					
						float dim = receptorList.get(i).radius; 
						
						float dx = coords[0] - x;
						float dy = coords[1] - y;
						float dz = coords[2] - z;
						float distance = (float) Math.sqrt((dx*dx) + (dy*dy) + (dz*dz));
						
						if (distance < (dim+r) && receptorList.get(i).checkCarrierCompatibility(c) == true){
							
							catched = true;
							receptorList.get(i).configureForDownload(c);
						}
				}
			}
			
			// An uncaught outer carrier is passed, together with this node, to the enclosing
			// domain's mobility model for relocation.
			if (!catched)
				this.getDomain().getMobilityModel().relocateObjs(c, this);
		}
	}
	
	public Map<Object, Object> specializedExport(){
		
		HashMap<Object, Object> m = new HashMap<Object, Object>();
		
		// Nothing is exported while informationCount is zero or less, so the caller gets an empty
		// map until then.
		if (this.informationCount > 0){
			m.put("Typev", "MacrophageVessel");
			
			float center[] = new float[3];
			float domainCenter[] = this.getDomain().getAbsCenter();
			center = this.getCenter();
			
			m.put("IDv", "Macrophage-" + this.ID);
			// Coordinates are relative to the domain's absolute centre: a centre x of 150 with a
			// domain centre x of 100 gives Xv 50.
			m.put("Xv", (center[0] - domainCenter[0]));
			m.put("Yv", (center[1] - domainCenter[1]));
			m.put("Zv", (center[2] - domainCenter[2]));
			m.put("TimeStepv", "" + getManager().getCurrentTime());
			m.put("Assimilationsv", this.informationCount);
			m.put("Actionv", "assimilation");
			// State keys are merged last, so any key that shares a name with those above replaces
			// it.
			m.putAll(this.getState().export());
		}
		
		return m;
	}
	
	/**
	 * convertSphericalAngles yields fi at index 0 and theta at index 1. The caller supplies the
	 * receptor radius here instead of it being read from config.
	 */
	@Override
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType){
		float[] angles = this.convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
		float theta = angles[1];
		float fi = angles[0];
		
		Receptor r = new CD40Receptor(this, true, cdCenter, theta, fi, receptorRadius, receptorType, this.eventHandler);
		this.receptorList.add(r);
		this.receptorSetup(r);
		this.receptorService.addReceptor(r);
	}
	
	/**
	 * Places n receptors at random angles on the node surface and registers each with
	 * receptorService, which checkIncomingCarrier queries by quadrant.
	 */
	public void createReceptor(int n){
		Receptor r = null;
		float theta = 0;
		float fi = 0;
		
		for (int i = 0; i < n; i++){
			// theta and fi come from two separate getRandomAngles calls: index 0 of the first call
			// and index 1 of the second.
			theta = this.getDomain().getMobilityModel().getRandomAngles()[0];
			fi = this.getDomain().getMobilityModel().getRandomAngles()[1];
			double radius = this.getRadius();
			
			float[] coords = new float[3];
			// Spherical to Cartesian conversion with theta measured from the z axis: theta = π/2
			// and fi = 0 give (radius, 0, 0).
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));
			
			// The receptor radius is read from receptorStateConfig under the node's receptor type
			// plus "-radius", e.g. "3-radius" for type 3, and narrowed to short.
			r = new CD40Receptor(this, true, coords, theta, fi,
					getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType + "-radius").shortValue(),
					this.receptorNumberType, this.eventHandler);
			this.receptorList.add(r);
			this.receptorSetup(r);
			this.receptorService.addReceptor(r);
		}
	}
	
	/**
	 * Places receptors the same way as createReceptor, but does not add them to receptorService.
	 */
	public void createReceptorORIGINAL(int n){
		Receptor r = null;
		float theta = 0;
		float fi = 0;
		
		for (int i = 0; i < n; i++){
			theta = this.getDomain().getMobilityModel().getRandomAngles()[0];
			fi = this.getDomain().getMobilityModel().getRandomAngles()[1];
			double radius = this.getRadius();
			
			float[] coords = new float[3];
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));
			
			r = new CD40Receptor(this, true, coords, theta, fi,
					getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType + "-radius").shortValue(),
					this.receptorNumberType, this.eventHandler);
			this.receptorList.add(r);
			this.receptorSetup(r);
		}
	}
	
	// attaches a randomly chosen observer to the receptor
	public void receptorSetup(Receptor r){
		List<LigandObserver> obsList = this.getObsList();
		int index = this.rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}
	
	/**
	 * Sets the motion to the BrownianMotionBloodStream singleton.
	 */
	@Override
	public void setMotionStrategy(){
		this.motionStrategy = BrownianMotionBloodStream.getInstance();
	}
	
	/**
	 * Extends the absolute distance by the node radius and half the first receptor's radius:
	 * distance 100, radius 10 and receptor radius 4 give 112, or 110 with no receptors.
	 * getAbsDistanceMinusRadius mirrors this, giving 88 and 90.
	 */
	@Override
	public float getAbsDistancePlusRadius(){
		float distance = 0;
		if (this.receptorList.size() > 0)
			distance = this.getAbsDistance() + this.getRadius() + this.receptorList.get(0).radius / 2;
		else
			distance = this.getAbsDistance() + this.getRadius();
		return distance;
	}
	
	@Override
	public float getAbsDistanceMinusRadius(){
		float distance = 0;
		if (this.receptorList.size() > 0)
			distance = this.getAbsDistance() - this.getRadius() - this.receptorList.get(0).radius / 2;
		else
			distance = this.getAbsDistance() - this.getRadius();
		return distance;
	}
	
	// records the time of the first collision
	public void processInfo(){
		// Runs on every idle call. Once firstContact has been written it is non-negative, so later
		// collisions leave it unchanged.
		if (this.getCollisionCount() > 0 && this.firstContact < 0)
			this.firstContact = getManager().getCurrentTime();
	}
	
	public String assignName(){
		return "Macrophage";
	}
	
	// draws a marker on the receptor, coloured by its quadrant
	public void drawSmallPoint(AbstractDomain parent, UniversalReceptor r, float fi, float theta){
		// Nothing is drawn unless 3D display is enabled.
		if (getManager().is3DEnable){
			float[] rcenter = new float[3];
			// The receptor's cx, cy and cz are added to the node centre to get the box's world
			// position.
			rcenter[0] = r.cx + this.getCenter()[0];
			rcenter[1] = r.cy + this.getCenter()[1];
			rcenter[2] = r.cz + this.getCenter()[2];
			SimpleVector v0 = new SimpleVector(rcenter);
			
			Object3D obj3D = null;
			obj3D = Primitives.getBox(100, 1);
			obj3D.setCulling(false);
			obj3D.setAdditionalColor(Color.WHITE);
			obj3D.setEnvmapped(true);
			obj3D.build();
			obj3D.translate(v0);
			
			Engine3D engine3d = (Engine3D) parent.getManager().engine;
			engine3d.world.addObject(obj3D);
			obj3D.compileAndStrip();
			
			// The box colour is then chosen by the quadrant of fi and theta, 0 to 7, and any other
			// quadrant value keeps the white set earlier.
			short quad = this.receptorService.getQuadrant(fi, theta);
			switch (quad){
				case 0:
					obj3D.setAdditionalColor(Color.WHITE);
					break;
				case 1:
					obj3D.setAdditionalColor(Color.black);
					break;
				case 2:
					obj3D.setAdditionalColor(Color.cyan);
					break;
				case 3:
					obj3D.setAdditionalColor(Color.DARK_GRAY);
					break;
				case 4:
					obj3D.setAdditionalColor(Color.green);
					break;
				case 5:
					obj3D.setAdditionalColor(Color.magenta);
					break;
				case 6:
					obj3D.setAdditionalColor(Color.orange);
					break;
				case 7:
					obj3D.setAdditionalColor(Color.yellow);
					break;
				default:
					break;
			}
		}
	}

}
