package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Class that represents a MolCom Node
 * using MolComML
 *
 */
public class MolComML_Node extends NodeObj{
	protected long timeFirstAssimilation = -1;
	protected long served = 0;
	protected long busy = 0;
	protected long missed = 0;

	public boolean receptorStats = false; // Enable receptor stats in the graphical output
	public boolean receptorRandomTime = false; // Enable receptor random creation time
	public boolean absorbentReceiver = false; // When a carrier enters into the node, destruct it!
	public boolean rejectingReceiver = false; // Do not download any carrier
	private long localExportTime = 1000;	// Local Export Time Length

	float nanoscale = (float)Math.pow(10, -9);
	float dt = 1f;	// dt for every simulation tick [s]
	float dt_scaleUnitValue = -9f;	// the value of the unit used in the definition of the time-step

	public String parentInterfaceType = "";  // Node variable
	public String signalRefID="";  // Node variable
	public String nodeUnit = "";  // Node variable
	public String nodeRefUnit = "";  // Node variable
	public String interfaceChildID = "";  // Node variable
	public String refIDNetElement = "";  // Node variable

	private boolean isEnabledToCreateReceptors = false;
	private OutputStrategy outputStrategy_Receptor = OutputTXTReceptors.getInstance();
	Random rrand = new Random();
	private ArrayList<MolComML_Virtual_Receptor> virtualReceptorList = new ArrayList<MolComML_Virtual_Receptor>();  // Node variable

	/**
	 * Builds a new node from its MolComML description
	 * @param domain the domain in which the motion takes place
	 * @param x the x coordinate of the node's center
	 * @param y the y coordinate of the node's center
	 * @param z the z coordinate of the node's center
	 * @param nodeNumberType the node number type
	 * @param observer the list of ligand observers
	 * @param generalNE the general network element of the node
	 * @param childNE the child network element of the node
	 * @param nodeRefUnit the reference unit of the node
	 * @param nodeUnit the unit of the node
	 */
	public MolComML_Node(AbstractDomain domain,
			float x,
			float y,
			float z,
			int nodeNumberType,
			List<LigandObserver> observer,
			MolComNode generalNE,
			MolComNode childNE,
			String nodeRefUnit,
			String nodeUnit) {
		super(domain,x,y,z,nodeNumberType,observer);
		this.getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
		// setting defaults
		setColor(Color.white);
		informationCount = 0;
		// Overrides the default export period with the configured one; specializedExport writes
		// only on ticks that are a multiple of it, so a zero value would make the modulo throw.
		this.localExportTime = domain.getManager().configWrapper.exportTimeLength;

		this.nodeUnit = nodeUnit;
		this.nodeRefUnit = nodeRefUnit;

		// Setting the color to RED
		setColor(new Color(255, 50, 50));

		// Gathering data from the general element of the node
		ConfiguratorTree.getConfigurator();
		ArrayList<MolComNode> listOfConfigurationParameter = ConfiguratorTree.xmlRootNode.getNodeListByName("listOfConfigurationParameter");

		MolComNode timestep = null;

		// Only the first listOfConfigurationParameter block is searched; any later block is
		// ignored.
		if(listOfConfigurationParameter.size() > 0 ) {
			MolComNode listOfConfiguratorParameter = listOfConfigurationParameter.get(0);
			timestep = listOfConfiguratorParameter.searchChildNodeByValue("name", "timestep");
		}
			
		// A missing timestep stops the whole process, because every later time conversion divides
		// by dt.
		if(timestep == null) {
			System.out.println("\n>>>  ERROR: Required *timestep* parameter has not found on the MolComML file.\n>>>  Check your configuration file, please ");
			System.exit(1);
		}
		
		this.dt = Float.parseFloat(timestep.searchAttributeByName("value").getValue());
		
		// gather the scale unit for the *t* parameter
		String dt_refUnit = timestep.searchAttributeByName("refUnit").getValue();

		ConfiguratorTree.getConfigurator();
		MolComNode dt_scaleUnit = ConfiguratorTree.xmlRootNode.searchChildNodeByValue("id", dt_refUnit);
		
		// The timestep unit is looked up by id anywhere in the tree, and its scale is read as a
		// power-of-ten exponent.
		this.dt_scaleUnitValue = Float.parseFloat(dt_scaleUnit.searchAttributeByName("scale").getValue());
		childNE.searchAttributeByName("name").getValue();
		String nodeSize = childNE.searchNodeByName("size").searchAttributeByName("name").getValue();
		String neRefUnitChild = childNE.searchNodeByName("size").searchAttributeByName("refUnit").getValue();
		float nRadius = 0;
		if(nodeSize.equals("radius")) {
			ConfiguratorTree.getConfigurator();
			MolComNode neUnit = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfUnit").searchChildNodeByValue("id", neRefUnitChild);
			// Converts the configured unit to nanometres: a scale of -6 gives 10^-6 / 10^-9 =
			// 1000, so a radius of 2 in that unit becomes 2000 nm. The exponent must parse as an
			// integer here, unlike the float scales elsewhere.
			float scale = (float)(Math.pow(10, Integer.parseInt(neUnit.searchAttributeByName("scale").getValue() ))/nanoscale);
			nRadius = Float.parseFloat(childNE.searchNodeByName("size").searchAttributeByName("value").getValue());
			nRadius *= scale;
		}
		
		// Any size name other than "radius" leaves the radius at 0.
		setRadius(nRadius);
		if (getManager().is3DEnable)
			getManager().engine.changeWrapper3D(this);
		// Gathering data from the general element of the node
		this.refIDNetElement = generalNE.searchAttributeByName("refID").getValue();

		// Gathering initial state
		String neInitState = generalNE.searchNodeByName("initialization").searchAttributeByName("refID").getValue();

		ConfiguratorTree.getConfigurator();
		MolComNode state = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfState").searchChildNodeByValue("id", neInitState);

		// Gathering initialization data
		String initialState = state.searchAttributeByName("name").getValue();  // get the initial ID

		// Setting the initial state
		System.out.println(">>> Node RADIUS: " + nRadius + " [nm]");
		System.out.println();

		// Only "idle" and "transmission" set a state; any other name leaves the state that the
		// superclass set.
		switch(initialState) {
		case "idle": this.setState(new MolComML_IdleState(this, state)); break;
		case "transmission":
		{
			this.setState(new MolComML_TransmissionState(this, state));
		}
		break;
		}

		// Gathering protocol stack information
		MolComNode protocol = state.searchNodeByName("protocol");

		ArrayList<MolComNode> protocolLayers = null;
		// A state without a protocol element leaves protocolLayers null; the layers are read but
		// not stored.
		if(protocol != null) {
			protocol.searchAttributeByName("name").getValue();
			String protRefID = protocol.searchAttributeByName("refID").getValue();
			ConfiguratorTree.getConfigurator();
			MolComNode nodeProtocol = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfProtocolStack").searchChildNodeByValue("id", protRefID);
			protocolLayers = nodeProtocol.getNodeListByName("layer");
		}
		// Gathering communication interface information

		childNE.searchNodeByName("interface").searchAttributeByName("type").getValue();
		String interfaceRefID = childNE.searchNodeByName("interface").searchAttributeByName("refID").getValue();
		childNE.searchNodeByName("interface").searchAttributeByName("value").getValue();

		ConfiguratorTree.getConfigurator();
		MolComNode communicationInterface = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfCommunicationInterface");
		ConfiguratorTree.getConfigurator();
		MolComNode childInterface = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfCommunicationInterface").searchChildNodeByValue("id",interfaceRefID);
		// The parent interface is the one whose id equals the child interface's childOf attribute;
		// if no parent matches, the next line fails on null.
		MolComNode parentInterface = MolComNode.searchNodeByValue(communicationInterface.getNodeListByName("CommunicationInterface"), "id", childInterface.searchAttributeByName("childOf").getValue());

		this.parentInterfaceType = parentInterface.searchAttributeByName("type").getValue();
		this.interfaceChildID = childInterface.searchAttributeByName("id").getValue();

		// The flag must be set before receptors are created, because createReceptor does nothing
		// while it is false.
		this.isEnabledToCreateReceptors = true;
		this.createFixedReceptorsPosition();  // Adds receptors to the node and export them

		// Exports the receptors' positions in the background
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<Object,Object> receptorMap = new HashMap<Object,Object>();
				for (Receptor rr : MolComML_Node.this.receptorList) {
					receptorMap.putAll(rr.export());
				}
				MolComML_Node.this.outputStrategy_Receptor.export(receptorMap);
			}
		});
		t.start();
		
		childInterface.searchNodeByName("inbound").searchAttributeByName("enabled").getValue();
		ArrayList<MolComNode> signalList = childInterface.searchNodeByName("inbound").getNodeListByName("signal");;
		
		// Only the first inbound signal is used; an empty list leaves the node without virtual
		// receptors.
		if(signalList.size() > 0) {
			MolComNode ss = signalList.get(0);
			

			String refID = ss.searchAttributeByName("refID").getValue();

			ss.searchAttributeByName("type").getValue();
			String time = ss.searchAttributeByName("time").getValue();
			String refUnit = ss.searchAttributeByName("refUnit").getValue();
			String affinity = ss.searchAttributeByName("affinity").getValue();
			String internalizedSignal = ss.searchAttributeByName("internalizeSignal").getValue();

			// Only refID "NE03-1" creates a virtual receptor; other signals are read and dropped.
			switch (refID) {

			case "NE03-1": {
				this.obsList.add(MolComML_Carrier_Observer.getInstance());

				ConfiguratorTree.getConfigurator();

				MolComNode scaleUnit = ConfiguratorTree.xmlRootNode.searchChildNodeByValue("id", refUnit);
				float scaleUnitValue = Float.parseFloat(scaleUnit.searchAttributeByName("scale").getValue()); 

				// Converts the signal time into ticks: time 5 with scale -6 and dt 1 with scale -9
				// gives 5e-6 / 1e-9 = 5000 ticks. The cast truncates toward zero.
				int timing = (int)((Float.parseFloat(time) * Math.pow(10, scaleUnitValue) / (dt * Math.pow(10, dt_scaleUnitValue) )));
				boolean internalize = false;
				// Any value other than "yes" leaves internalization off.
				if(internalizedSignal.equals("no"))
					internalize = false;
				else if(internalizedSignal.equals("yes"))
					internalize = true;
				this.virtualReceptorList.add(new MolComML_Virtual_Receptor(this, timing, Float.parseFloat(affinity), internalize, this.obsList));
			}
			break;
			}
		}
	}

	@Override
	public void idle() {
		this.processInfo();
	}


	/**
	 * Handles all approaching carriers
	 *@param c carrier that has interacted with this node
	 * 
	 * If the node has real receptors,
	 *checkIncomingCarrier(c) is called.
	 *Otherwise the virtual receptors are checked and,
	 *according to their affinity, the carrier is
	 *downloaded or MobilityModel.relocateObjs(c, this) is called.
	 */
	public void handle(CarrierObj c) {
		// Real receptors take precedence; virtual receptors are checked only when the node has
		// none, and with neither the carrier is left untouched.
		if(receptorList.size() > 0)//there are real receptors that detect
			checkIncomingCarrier(c);
		else if(virtualReceptorList.size() > 0) {
			boolean download = false;
			// Every virtual receptor is checked, and any single successful check is enough to
			// download; an affinity of 1 skips the random draw.
			for(MolComML_Virtual_Receptor vr : virtualReceptorList) {
				if(vr.checkIncomingCarrier(c)) {
					if(vr.getAffinity() == 1.0f)
						download = true;
					else {
						if(rrand.nextFloat() <= vr.getAffinity())
							download = true;
					}
				}
			}
			if(download)
				downloadInfoFrom(c);		
			else
				getDomain().getMobilityModel().relocateObjs(c,this);
		}
	}


	/**
	 * Simulates a detection.
	 * @param c carrier that is trying to approach
	 * the node
	 * 
	 * Given the tridimensionality of the environment and
	 *the unlikeliness that a carrier hits a receptor
	 *exactly when collision occurs,
	 *the position, in time and space,
	 *of the carrier is rebuilt using the equation of motion.
	 *The geometrical distance between carrier
	 *and every free receptor is then calculated.
	 *If the distance is less than the sum of their
	 *radiuses, the first compatible receptor catches the carrier;
	 *otherwise the carrier is relocated.
	 * */
	@Override
	public void checkIncomingCarrier(CarrierObj c) {
		boolean catched = false;
		float dim, distance;//distance between two centers
		float[] coords = null;//receptors coordinates

		float r = c.getRadius();//carrier's radius

		// Moves the carrier back along its velocity to where it touched the node, because the
		// collision is detected only after it has happened.
		float dt = (float)getCollisionTime(c);//going back in time

		float[] velocity = c.getVelocityComponent();//carrier's velocity

		float x = c.getCenter()[0] - velocity[0]*dt;//position in space and time where collision occurred
		float y = c.getCenter()[1] - velocity[1]*dt;
		float z = c.getCenter()[2] - velocity[2]*dt;

		float dx,dy,dz;//used for the dot product

		// The first free, downloading and compatible receptor within reach wins, so list order
		// decides ties.
		for(int i=0; i<receptorList.size() && !catched; i++){//until catch occurs

			if(receptorList.get(i).isFree() && receptorList.get(i).canDownload()){//there could be disabled receptors

				coords = receptorList.get(i).getAbsoluteCoords();//receptor coordinates
				//in absolute terms
				dim = receptorList.get(i).radius;//receptor radius

				dx = coords[0]-x;
				dy = coords[1]-y;
				dz = coords[2]-z;

				distance = (float)Math.sqrt(dx*dx +dy*dy +dz*dz);//calculates geometrical
				//distance between centers

				if(distance < (dim+r)){//if the collision is efficient
					if (receptorList.get(i).checkCarrierCompatibility(c)) {
						catched = true;
						receptorList.get(i).configureForDownload(c);
					}	
				}
			}
		}
		if(!catched)
			getDomain().getMobilityModel().relocateObjs(c,this);

	}

	public Map<Object,Object> specializedExport() {
		Map<Object,Object> m = new HashMap<Object,Object>();
		boolean hasToExport = false;
		long time = this.getManager().getCurrentTime();

		// Exports only when the current tick is a multiple of localExportTime; on other ticks an
		// empty map is returned.
		if ((time %  this.localExportTime) == 0) {
			hasToExport = true;
		}

		if (hasToExport) {
			m.put("Type", "MolComML-RX"); m.put("Typev", "MolComML-RX");

			float[] center = new float[3];

			float[] domainCenter = this.getDomain().getAbsCenter();
			center = this.getCenter();

			m.put("IDv", "MolComML-RX-" + ID);
			m.put("Xv", center[0]-domainCenter[0]); m.put("Yv", center[1]-domainCenter[1]); m.put("Zv", center[2]-domainCenter[2]);
			m.put("TimeStepv", "" + time);
			m.put("Assimilationsv", "" +  this.informationCount);

			m.put("Actionv", "RX assimilation");
			m.putAll(this.getState().export());
		}
		return m;
	}

	@Override
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {
		// convertSphericalAngles returns fi first and theta second, which is why the indices look
		// swapped.
		float[] angles = convertSphericalAngles(cdCenter[0],cdCenter[1],cdCenter[2], radius);
		float theta = angles[1];
		float fi = angles[0];
		TCPLike_ReceptorB r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi, receptorRadius, receptorType,eventHandler);
		receptorList.add(r);
		receptorSetup(r);
	}

	// Overriding the creation of receptors
	public void createReceptor(int n) {
		if (this.isEnabledToCreateReceptors) {
			Receptor r = null;
			float theta = 0;
			float fi = 0;

			for(int i=0; i<n; i++){//user decides n
				// getRandomAngles is called twice, so theta and fi come from separate draws.
				theta = getDomain().getMobilityModel().getRandomAngles()[0];
				fi = getDomain().getMobilityModel().getRandomAngles()[1];
				float[] coords = new float[3];
				coords[0] = (float)(this.radius*Math.sin(theta)*Math.cos(fi));
				coords[1] = (float)(this.radius*Math.sin(theta)*Math.sin(fi));
				coords[2] = (float)(this.radius*Math.cos(theta));

				r = new MolComML_ReceptorTX(this, true, coords, theta, fi, (short)this.radius,this.eventHandler, i);

				receptorList.add(r);
				r.attachObs(r.getMyObserver());
			}
		}
	}

	/**
	 * Receptors are placed at fixed absolute positions made relative to the node center, and the
	 * same absolute positions are exported. The angles from atan lose the quadrant, and a zero x
	 * or z component divides by zero; float division then gives an infinity instead of throwing.
	 */
	public void createFixedReceptorsPosition() {
		String unit = "";
		ArrayList<Float[]> positions = new ArrayList<Float[]>();
		positions.add(new Float[]{1072.116f, 998.74896f, 1003.2993f});
		positions.add(new Float[]{1077.815f, 999.18555f, 1000.8850f});
		positions.add(new Float[]{1073.3505f, 1003.6819f, 998.5781f});
		positions.add(new Float[]{1070.3378f, 1001.6088f, 1000.0019f});
		positions.add(new Float[]{1072.8158f, 1003.2133f, 997.93304f});
		positions.add(new Float[]{1076.5336f, 999.0642f, 1002.95044f});
		positions.add(new Float[]{1072.1722f, 997.84485f, 997.1690f});
		positions.add(new Float[]{1075.5095f, 999.08105f, 1003.58844f});
		positions.add(new Float[]{1077.9080f, 999.60675f, 1000.75696f});
		positions.add(new Float[]{1076.866f, 1001.72675f, 1002.19196f});
		positions.add(new Float[]{1075.9513f, 1003.0888f, 1001.62836f});
		positions.add(new Float[]{1074.1134f, 996.86096f, 1002.4766f});
		positions.add(new Float[]{1074.4618f, 996.3456f, 1001.5596f});
		positions.add(new Float[]{1074.0985f, 996.7408f, 997.68317f});
		positions.add(new Float[]{1070.9719f, 1002.4888f, 999.20184f});
		positions.add(new Float[]{1074.378f, 996.86884f, 997.53973f});
		positions.add(new Float[]{1073.0934f, 1003.23883f, 997.83484f});
		positions.add(new Float[]{1076.0958f, 997.7238f, 997.46497f});
		positions.add(new Float[]{1071.2295f, 997.8377f, 998.0899f});
		positions.add(new Float[]{1072.6814f, 996.3059f, 1000.78424f});

		float theta;
		float fi;
		Receptor r=null;
		for(int i=0; i<positions.size(); i++) {
			float[] coords = new float[3];
			coords[0] = positions.get(i)[0]-getCenter()[0];
			coords[1] = positions.get(i)[1]-getCenter()[1];
			coords[2] = positions.get(i)[2]-getCenter()[2];

			theta = (float)Math.atan(coords[1]/coords[0]);
			float module = (float)Math.sqrt(coords[0]*coords[0]+coords[1]*coords[1]);
			fi = (float)Math.atan(module/coords[2]);
			// The list index becomes the receptor ID, so IDs 0 to 19 follow the order of the
			// positions.
			r = new MolComML_ReceptorTX(this, true, coords, theta, fi, (short)this.radius, this.eventHandler, i);

			this.receptorList.add(r);
			r.attachObs(r.getMyObserver());
		}
		ConfiguratorTree.exportReceptorsForN3SIM("CommunicationInterface", this.refIDNetElement, this.interfaceChildID, positions, nodeUnit, nodeRefUnit, "SH001");
	}

	public void createReceptorTOBEFIXED(String receptorID, ArrayList<MolComNode> signalList, String quantity, String direction) {

		Receptor r = null;

		float theta = 0;
		float fi = 0;

		int size = Integer.parseInt(quantity);

		for (int i=0; i<size; i++) {

			for(MolComNode ss : signalList) {

				ss.searchAttributeByName("refID").getValue();

				ss.searchAttributeByName("type").getValue();
				ss.searchAttributeByName("time").getValue();
				ss.searchAttributeByName("refUnit").getValue();
				ss.searchAttributeByName("affinity").getValue();
				ss.searchAttributeByName("internalizedSignal").getValue();

			}

			float[] coords = new float[3];

			coords[0] = 0;
			coords[1] = 0;
			coords[2] = 0;


			boolean canDownload = true;

			if(direction.equals("outbound"))
				canDownload = false;

			// ciclo for che determina tutti i receptor ID
			// in base al receptor utilizzo il costruttore appropriato
			switch(receptorID) {
			case "CI01-01": r = new MolComML_ReceptorTX(this, canDownload, coords, theta, fi, (short)this.radius,this.eventHandler); break;
			}

			// A receptorID other than "CI01-01" leaves r null, and the next line throws.
			receptorList.add(r);
			r.attachObs(r.getMyObserver());
		}

	}

	public void receptorSetup(Receptor r) {
		List<LigandObserver> obsList = this.getObsList();
		// Attaches one observer chosen at random; an empty observer list makes nextInt throw.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}

	@Override
	public void setMotionStrategy() {
		this.motionStrategy = NoMotion.getInstance();
	}

	@Override
	public float getAbsDistancePlusRadius() {
		float distance = 0.0f;
		if (receptorList.size()>0) { // Has receptors!
			// Widens the node's reach by half the radius of the first receptor, taking every
			// receptor to be that size.
			distance = this.getAbsDistance() + this.getRadius() + receptorList.get(0).radius/2;
		} else
			distance = this.getAbsDistance() + this.getRadius();

		return distance;
	}

	@Override
	public float getAbsDistanceMinusRadius() {
		float distance = 0.0f;
		if (receptorList.size()>0) // Has receptors!
			distance = this.getAbsDistance() - this.getRadius() - receptorList.get(0).radius/2;
		else
			distance = this.getAbsDistance() - this.getRadius();

		return distance;
	}

	public String assignName() {return "MolComML-RX Node";}

	@Override
	public void exec() {
		super.exec();
	}

	/**
	 * Sets up node's internal behavior
	 * in case of carrier's assimilation.
	 * Assimilations counter is increased,
	 * the time of the first assimilation is recorded
	 * and the carrier is destroyed.
	 */
	@Override
	public void downloadInfoFrom(CarrierObj c, Receptor r) {
		// the carrier has given its information and 
		// it is ready to die
		informationCount++;

		// Records only the first assimilation; later ones just raise the count.
		if(this.timeFirstAssimilation < 0) {
			this.timeFirstAssimilation = getManager().getCurrentTime();
		}
		c.destroy();//carrier is dead
	}

	@Override
	public void standardBehavior() {
	}

	public void emitsWithoutReceptors() {

		float theta = 0;
		float fi = 0;
		float x,y,z;

		int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();//always up to date
		// Walks the list backwards while carriers leave the inner domain, then clears the list
		// once at the end.
		for(int i=undisposedCarriers-1; i>=0; i--) {//inverse order
			if(this.getDomain() == null) {
				System.out.println();
				System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
				System.out.println();
			}

			CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
			carrier.removeFromActualDomain();//carrier is disconnected from actual domain

			fi = (float)(rand.nextFloat()*2*Math.PI);
			// Taking theta as acos(2u-1) spreads the exit points evenly over the sphere rather
			// than bunching them at the poles.
			theta = (float)Math.acos(2*rand.nextFloat() - 1);
			double radius = getRadius();
			// Adding twice the carrier radius places the carrier clear of the node surface.
			radius += (2*carrier.getRadius());//always outside the node

			float[] coords = new float[3];
			coords[0] = (float)(radius*Math.sin(theta)*Math.cos(fi));
			coords[1] = (float)(radius*Math.sin(theta)*Math.sin(fi));
			coords[2] = (float)(radius*Math.cos(theta));

			float[] nodeCenter = new float[3];
			nodeCenter = getCenter();

			x = coords[0] + nodeCenter[0];//position in absolute terms
			y = coords[1] + nodeCenter[1];
			z = coords[2] + nodeCenter[2];

			getDomain().attachNanoObj(carrier);

			carrier.disposeOnMedium();//carrier is re-connected to domain it is
			//currently in, being now ready to
			//collide with other nanoBots
			carrier.setCenter(x, y, z);

			// The velocity uses the same angles as the exit point, so the carrier moves radially
			// away from the node.
			carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);
		}
		getInnerDomain().undisposedCarrierList.clear();
		//whole process described above refers to all undisposed carriers
		//Now undisposedCarrierList is ready to be resynchronized with
		//innerDomain for next steps.
	}

	/**
	 * Used by virtual receptors; unlike the two-argument overload, it does not record the time of
	 * the first assimilation.
	 */
	public void downloadInfoFrom(CarrierObj c) {

		informationCount++;
		c.destroy();//carrier is dead
	}

	public void searchNeighbor() {}

	public void encode() {}
	public void transmit() {}

	public void decode() {}
	public void processInfo() {

	}
}
