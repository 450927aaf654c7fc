package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.Configurator2;
import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;
import MainLibrary.RootDomain;

import Octree.OctreeRoot;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The public fields are parameters read by networkCreation_v1 while it builds the network.
 */
public class FreeDiffusionModel extends DiffusionModel {

	public int simDistance = 10000;
	public int xDisplacement = 1000000;
	public int yDisplacement = 1000000;
	public int zDisplacement = 1000000;
	public int burst = 0;
	public int txEmissionThreshold = 0;

	//Receptor properties
	public boolean receptorStats = false;
	public boolean receptorRandomTime = false;
	
	public boolean absorbentReceiver = false; //true for Absorbent receiver false for Reflecting receiver (if rejecting is false)
	public boolean rejectingReceiver = false; //true for rejecting receiver 
	
	public boolean transceiverNode = false;
	
	public float displacementL = 0;
	public float displacementH = 0;

	public String type = "";

	public FreeDiffusionModel() {
		super();
	}

	public FreeDiffusionModel(String type) {
		super();
		this.type = type;
	}

	public FreeDiffusionModel(RootDomain d) {
		super(d);
	}

	@Override
	public void networkCreation() {

		// Only a model whose type contains "FreeDiffusion" or starts with "TCPLike" builds anything.
		// The no-argument and RootDomain constructors leave type empty, so those instances build nothing.
		if (this.type.contains("FreeDiffusion") || this.type.startsWith("TCPLike")) {			
			networkCreation_v1();
		}
	}

	//Creation of network
	public void networkCreation_v1() {

		System.out.println("-------------------------------------");
		System.out.println("-------------------------------------");

		//Define the center of the Cubic domain and half side
		float cCubicDomain[] = new float[3];
		// The cube is centered at 1000000 on each axis. With half side 500000 it spans 500000 to
		// 1500000.
		cCubicDomain[0] = 1000000;
		cCubicDomain[1] = 1000000;
		cCubicDomain[2] = 1000000;

		// Half side of the cube
		float halfSide = (float) 500000;
		boolean hasOctree = true;

		
		//Strategy of the cubic domain
		TCPLike_CubicStrategy bs = new TCPLike_CubicStrategy(0);
		//Diffusion inside the cubic domain
		FreeDiffusionModel l1 = new FreeDiffusionModel(getManager().rootDomain);
		//Cubic domain 
		CubicDomain cd = new CubicDomain(getManager().rootDomain, l1, bs, true, false, halfSide, cCubicDomain, hasOctree);

		AbstractDomain rxD = cd;

		//Observatory
		List<LigandObserver> observer = new ArrayList<LigandObserver>();
		observer.add(TCPLike_CarrierA_Observer.getInstance());
		observer.add(TCPLike_CarrierB_Observer.getInstance());

		//Octree construction
		if (hasOctree) {
			// Replaces the cube's tree with one of side 2·halfSide so it covers the whole cube.
			// Node limits come from the configurator.
			cd.rootTree.cleanRootLeafs();
			cd.rootTree = null;
			cd.rootTree = new OctreeRoot(cCubicDomain[0], cCubicDomain[1], cCubicDomain[2], halfSide * 2, getManager().configurator.m.nodeTreeLimit, getManager().configurator.m.nodeSideLimit);
			cd.rootTree.setDomain(cd);
		}

		//coordinate of Receiver's center 
		float RXXnodecenter = xDisplacement;
		float RXYnodecenter = yDisplacement;
		float RXZnodecenter = zDisplacement;
		
		//TX NUMBER TYPE
		int TXNumberType = type.equals("TCPLikeOnlyCUT") || type.equals("TCPLikeTest") ? 8 : type.startsWith("TCPLike") ? 6 : 1; // TRANSMITTER
		// nodeConfig must hold "1-radius", "2-radius" and "3-radius", or unboxing the missing
		// value throws NullPointerException.
		float TXradius = rxD.getManager().configWrapper.nodeConfig.get(TXNumberType + "-radius");	
		
		//RX NUMBER TYPE
		int RXNumberType = type.equals("TCPLikeBER") ? 10 : type.equals("TCPLikeTest") ? 9 : type.startsWith("TCPLike") ? 7 : 2; // RECEIVER		
		float RXradius = rxD.getManager().configWrapper.nodeConfig.get(RXNumberType + "-radius");	
		
		//TXRX NUMBER TYPE
		int TXRXNumberType = 3; // TRANSCEIVER
		float TXRXradius = rxD.getManager().configWrapper.nodeConfig.get(TXRXNumberType + "-radius");
		
		// Center distance is the surface gap plus both radii. Example: simDistance 10000 with
		// radii 500 and 300 puts TX 10800 along x from RX.
		float simulationDistance = (simDistance + RXradius + TXradius);
		float TXXnodecenter = RXXnodecenter + simulationDistance;   		
		float TXYnodecenter = RXYnodecenter;
		float TXZnodecenter = RXZnodecenter;

		//TCP-like link: the receiver first, then its transmitter
		if (type.startsWith("TCPLike")) {
			if (type.equals("TCPLike")) {
				new TCPLike_Node_RX(rxD, RXXnodecenter, RXYnodecenter, RXZnodecenter, RXNumberType, observer);
			} else if (type.equals("TCPLikeOnlyCUT")) {
				new TCPLike_Node_RX_OnlyCUT(rxD, RXXnodecenter, RXYnodecenter, RXZnodecenter, RXNumberType, observer);
			} else if (type.equals("TCPLikeMolComML")) {
				new TCPLike_Node_RX_MolComML(rxD, RXXnodecenter, RXYnodecenter, RXZnodecenter, RXNumberType, RXradius, observer);
			} else if (type.equals("TCPLikeBER")) {
				new TCPLike_Node_RX_BER(rxD, RXXnodecenter, RXYnodecenter, RXZnodecenter, RXNumberType, observer);
			} else {
				new TCPLike_TEST_RX(rxD, RXXnodecenter, RXYnodecenter, RXZnodecenter, RXNumberType, observer);
			}
			if (TXNumberType == 8) {
				new TCPLike_TEST_TX(rxD, TXXnodecenter, TXYnodecenter, TXZnodecenter, TXNumberType, observer);
			} else if (type.equals("TCPLikeBER")) {
				new TCPLike_Node_TX_BER(rxD, TXXnodecenter, TXYnodecenter, TXZnodecenter, TXNumberType, txEmissionThreshold, observer);
			} else {
				new TCPLike_Node_TX_Punctiform(rxD, TXXnodecenter, TXYnodecenter, TXZnodecenter, TXNumberType, txEmissionThreshold, observer);
			}
			System.out.println(">>> " + type + " - TX Node  -  x: " + TXXnodecenter + ", RX Node  -  x: " + RXXnodecenter);
			return;
		}

		SimpleTX TX = new SimpleTX(rxD, TXXnodecenter, TXYnodecenter, TXZnodecenter, TXNumberType, observer);
		TX.burstEmission = burst;
		
		//RX 
		SimpleRX rxMolecular1 = new SimpleRX (rxD, RXXnodecenter, RXYnodecenter, RXZnodecenter, RXNumberType, observer);
		rxMolecular1.burstEmission = 0;
		rxMolecular1.receptorStats = this.receptorStats;
		rxMolecular1.receptorRandomTime = this.receptorRandomTime;
		
		rxMolecular1.absorbentReceiver = this.absorbentReceiver;
		rxMolecular1.rejectingReceiver = this.rejectingReceiver;
		
		rxMolecular1.setColor(Color.lightGray);	
	
		System.out.println(">>> simulation distance: "+simDistance);
		System.out.println(">>> TX node - Released Burst: "+burst);
		System.out.println(">>> TX Node  -  x: "+TXXnodecenter+", y: "+TXYnodecenter+", z: "+TXZnodecenter);	
		System.out.println(">>> RX Node  -  x: "+RXXnodecenter+", y: "+RXYnodecenter+", z: "+RXZnodecenter);	
		System.out.println();
		
		// This only prints a warning; the flags are passed to the receiver unchanged.
		if (rejectingReceiver == true && absorbentReceiver == true) {
			System.out.println();System.out.println();
			System.out.println("     +-----------------------------------------------------------------------------------+");
			System.out.println(">>>  ||  ** WARNING **  You have defined both absorbentReceiver AND rejectingReceiver!  ||");
			System.out.println(">>>  ||   ++++++++++++++   REJECTING RECEIVER RULE WILL BE APPLIED!   ++++++++++++++    ||");
			System.out.println("     +-----------------------------------------------------------------------------------+");
			System.out.println();System.out.println();
		}
		
		System.out.println(">>> SIMULATION ELEMENTS DISPOSED! ");
		System.out.println();
	}
	

	/**
	 * Returns two angles. [0] is the azimuth atan2(y, x) and [1] is the polar
	 * angle acos(z/module). A zero vector gives [0, 0]. The clamp keeps rounding just outside ±1
	 * from making acos return NaN.
	 */
	public float[] getAnglesForCarrier(float delta_x, float delta_y, float delta_z) {

		float[] angles = new float[2];
		float module = (float) Math.sqrt((delta_x * delta_x) + (delta_y * delta_y) + (delta_z * delta_z));
		float arg = 0;
		angles[0] = 0;
		angles[1] = 0;

		if (module != 0) {
			arg = delta_z / module;

			if (arg > 1)
				arg = 1;
			else if (arg < -1)
				arg = -1;

			angles[1] = (float) Math.acos(arg);
		}

		if ((Double.isNaN(delta_y) == false) && (Double.isNaN(delta_x) == false)) {
			angles[0] = (float) Math.atan2(delta_y, delta_x);
		} else
			angles[0] = 0;

		return angles;
	}
	
	
	@Override
	public void move(List<NanoObj> L) {
		// An empty list is skipped. Exceptions from the threading strategy are printed, not
		// rethrown.
		if (L.size() > 0) {
			try {
				threadingStrategy.move(L);
			} catch (Exception e) {				
				e.printStackTrace();				
			}
		}
	}
}
