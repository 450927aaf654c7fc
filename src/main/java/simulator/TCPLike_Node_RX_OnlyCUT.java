/*
 * Receiver-side control node of a simulated link. It counts carriers assimilated through its
 * receptors and measures a round-trip time once. When enough assimilations fall inside a sliding
 * time window, it answers by releasing bursts of type B carriers along a digit pattern. exec marks
 * the slot of the current timestep in a circular buffer, downloadInfoFrom fills that slot and
 * takes the RTT from the first type A carrier, and standardBehavior sums the buffer to decide on
 * sendCut. sendStart, sendStop and sendCut each pick a pattern and switch to nTransmit; transmit
 * then steps through it, emitsWithoutReceptors moves newly made carriers into the outer domain,
 * and specializedExport drains the event logs.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TCPLike_Node_RX_OnlyCUT extends NodeObj{

	/**
	 * Running total of carriers made by createCarriers; only completed loops are added to it.
	 */
	public int carrierCreated = 0;
	
	/**
	 * Parallel logs of release time and carrier count, with one entry per pattern digit handled;
	 * indexReleaseLog is the next free slot, and both arrays grow together in
	 * enlargeReleaseTimeLog.
	 */
	private long[] releaseTimeLog = new long[10];
	private int[] releaseCarrierLog = new int[10];
	private int indexReleaseLog = 0;
	/**
	 * Node center relative to the domain center at each logged release, kept in the same order as
	 * the arrays above.
	 */
	private ArrayList<float[]> releasePositions = new ArrayList<float[]>();
	/**
	 * Number of transmit calls between two pattern digits, and also after the last digit before
	 * returning to idle.
	 */
	private int timeForEmission = 0; 
	private int indexPattern = 0; //indice della sequenza all'interno del "pattern"
	/**
	 * Built from a configured number with Integer.toString, so a value of 1101 gives "1101".
	 * Leading zeros cannot be expressed, and only the character '1' releases carriers.
	 */
	private String emissionPattern = ""; //rappresentazione binaria dei passi da trasmettere (potrebbe essere un vettore di interi "1,1,1,0,1,0..." )
	private String patternSTART = ""; //pattern di emissione per START
	private String patternSTOP = ""; // ....
	private String patternCUT = ""; // ....
	private int countdownForEmission = 0; //timestep rimanenti per emettere un '1'

	private int waitingTimeRTT = 50000; //timeout RTT (da configurazione)
	/**
	 * -1 means not started. transmit sets it to 1 on the first release, and sendStop/sendCut set
	 * it to 0; after that, exec counts it up while the RTT is still awaited.
	 */
	private int timerRTT = -1; //conteggio
	/**
	 * Stays -1 until the first type A carrier arrives, so a window computed before then is
	 * windowSize - 1, e.g. 99 with the default 100.
	 */
	private int estimatedRTT = -1; //valore del conteggio
	private boolean isWaitingForRTT = true; //in attesa della misura del RTT
	private boolean isStillEmitting = false; //sta emettendo i carriers di un certo pattern
	/**
	 * Only sendStart clears it. sendCut leaves it set, so STOP, CUT, STOP still doubles the burst.
	 */
	private boolean hasJustStopped = false; //l'ultimo segnale inviato e' uno STOP (settato in sendStop)

	private int waitingWindow = 0; //intervallo temporale di attesa di Margine

	long timestep = 0;
	/**
	 * Also the length of the circular buffer and the call count standardBehavior waits for; the
	 * constructor replaces the default with the configured -timeForAssimilation.
	 */
	int windowSize = 100; //#numero di steps in cui valutare le assimilazioni in termini di Tempo
	/**
	 * Slot of the current timestep in the circular buffer, set by exec as timestep % windowSize.
	 */
	int pos = 0;
	/**
	 * Assimilations counted during the current timestep only; exec zeroes it each step.
	 */
	private int currentAssimilation = 0;
	/**
	 * One slot per timestep over the last windowSize steps; its sum is the windowed count compared
	 * with assimilationThreshold.
	 */
	private int[] circularBufferAssimilations = new int[windowSize];
	private int assimilationThreshold = 1; 
	private int totalAssimilationThreshold = 1000;

	private boolean isFirstStart = true;

	private HashMap<String, String> evaluateRTT = new HashMap<String, String>(); //memorizza il time-step di misura del RTT, insieme con il valore stimato
	/**
	 * Windowed sums that triggered a CUT, keyed by timestep and drained by specializedExport.
	 */
	private HashMap<String, String> evaluateCUT = new HashMap<String, String>();
	private HashMap<String, String> evaluateSTOP = new HashMap<String, String>();

	private HashMap<String, String> sendSTART = new HashMap<String, String>(); //stampa il time-step di rilascio START
	private HashMap<String, String> sendCUT = new HashMap<String, String>(); //stampa il time-step di rilascio CUT
	private HashMap<String, String> sendSTOP = new HashMap<String, String>(); //stampa il time-step di rilascio STOP

	/**
	 * Calls to standardBehavior made while not emitting since the last CUT; the threshold check
	 * waits until it reaches windowSize.
	 */
	private int counter = 0;

	/**
	 * Starts idle and white, reads the emission and assimilation settings keyed by typeID, and
	 * sizes the circular buffer from the configured window.
	 */
	public TCPLike_Node_RX_OnlyCUT(AbstractDomain d, float x, float y,
			float z, int typeID, List<LigandObserver> o) {
		super(d, x, y, z, typeID, o);
		super.setState(new nIdle(this));
		super.getState().setExecutionTime(1000);
		
		super.getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
		super.setColor(Color.white);
		
		informationCount = 0;
		isWaitingForRTT = true;
		timerRTT = -1;
		/*
		 * triggers che caricano i valori da configuration file:
		 */
		try {
			// Only these seven keys are checked; "-emissionPattern" and "-timeout" may be left out,
			// and then the pattern is START's and the timeout stays 50000.
			if( d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-globalAssimilationThreshold") &&
					d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-patternSTART")&&
					d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-patternSTOP")&&
					d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-patternCUT")&&
					d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-assimilationThreshold") && 
					d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-timeForAssimilation") && 
					d.getManager().configWrapper.nodeConfig.containsKey(typeID+"-timeForEmission")){

				// Configuration values are floats; intValue truncates, so 3.9 becomes 3.
				timeForEmission = d.getManager().configWrapper.nodeConfig.get(typeID+"-timeForEmission").intValue();
				windowSize = d.getManager().configWrapper.nodeConfig.get(typeID+"-timeForAssimilation").intValue(); 
				assimilationThreshold = d.getManager().configWrapper.nodeConfig.get(typeID+"-assimilationThreshold").intValue();
				// The value read here is replaced by patternSTART at the end of this block either
				// way.
				emissionPattern = Integer.toString(d.getManager().configWrapper.nodeConfig.getOrDefault(typeID+"-emissionPattern", 0f).intValue());
				
				patternSTART = Integer.toString(d.getManager().configWrapper.nodeConfig.get(typeID+"-patternSTART").intValue());
				patternSTOP = Integer.toString(d.getManager().configWrapper.nodeConfig.get(typeID+"-patternSTOP").intValue());
				patternCUT = Integer.toString(d.getManager().configWrapper.nodeConfig.get(typeID+"-patternCUT").intValue());
				
				totalAssimilationThreshold = d.getManager().configWrapper.nodeConfig.get(typeID+"-globalAssimilationThreshold").intValue();
				// Reallocated because the field initializer sized the buffer with the default
				// window of 100 before this body ran.
				circularBufferAssimilations = new int[windowSize];
				waitingTimeRTT = d.getManager().configWrapper.nodeConfig.getOrDefault(typeID+"-timeout", (float) waitingTimeRTT).intValue();
				emissionPattern = patternSTART; //pattern di default
				countdownForEmission = 0;
			}
			else{
				// Goes to the catch below, so a missing key and a failed read end the run the same
				// way.
				throw new Exception();
			}

		} catch (Exception e) {

			// Any configuration error ends the whole simulation here, not just this node, with
			// status 1.
			System.out.println();
			System.out.println(">>> WARNING! The transmitter node has not been configured for the EMISSION PATTERN!");
			System.out.println();
			System.out.println("    The simulation ends now");
			System.out.println();
			e.printStackTrace();
			System.exit(1);

		}

 
	}
	
	/**
	 * Delegates to processInfo, which does nothing in this class.
	 */
	@Override
	public void idle() {
		this.processInfo();
	}

	
	public void decode() {
		super.setState(new nIdle(this));
	}
	
	/**
	 * Switches to a fresh idle state with an execution time of 10, as transmit does when a pattern
	 * ends.
	 */
	public void encode() {
		super.setState(new nIdle(this));
		super.getState().setExecutionTime(10);

	}
	
	/**
	 * Left empty; this node does no neighbour search.
	 */
	public void searchNeighbor() {
	}
	
	/**
	 * invia un flag di inizio ad un qualche ricevitore per dare il via all'
	 * invio di un segnale.
	 * 
	 */
	public void sendStart(){
		// Resetting indexPattern and countdownForEmission to 0 makes the first digit fire on the
		// first transmit call, since the countdown drops to -1.
		super.setState(new nTransmit(this));
		super.getState().setExecutionTime(0);
		System.out.println("======   START (RX)  ======");
		this.isStillEmitting = true;
		this.indexPattern = 0;
		this.countdownForEmission = 0;
		this.emissionPattern = this.patternSTART;
		this.hasJustStopped = false;
		// Logged with the current burst size. A second START in the same timestep replaces the
		// earlier entry because the key is the timestep.
		this.sendSTART.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.burstEmission));
	}

	/**
	 * invia un flag di stop
	 * 
	 */
	public void sendStop(){
		super.setState(new nTransmit(this));
		super.getState().setExecutionTime(0);
		System.out.println("======   STOP (RX)  ======");
		
		this.timerRTT = 0; //segnala il tempo di inizio invio
		
		if(this.hasJustStopped){ //quando due STOP vengono emessi in sequenza, allora il secondo va amplificato
			// Example: a burst of 50 becomes 100 on the second consecutive STOP and 200 on the
			// third. The new size stays for every later emission of any pattern.
			this.burstEmission *= 2;
		}
		
		this.isStillEmitting = true;
		this.indexPattern = 0;
		this.countdownForEmission = 0;
		this.emissionPattern = this.patternSTOP;
		
		//IMPOSTO NUOVA FINESTRA 
		this.waitingWindow  = this.estimatedRTT + this.windowSize;
		this.hasJustStopped = true;
		
		this.sendSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.burstEmission));
	}
	
	/**
	 * Same steps as sendStop, but with patternCUT, no burst doubling and no change to
	 * hasJustStopped.
	 */
	public void sendCut(){
		super.setState(new nTransmit(this));
		super.getState().setExecutionTime(0);
		System.out.println("======   CUT (RX)   ======");
		
		this.timerRTT = 0; //segnala il tempo di inizio invio
		this.isStillEmitting = true;
		this.indexPattern = 0;
		this.countdownForEmission = 0;
		this.emissionPattern = this.patternCUT;
		this.waitingWindow  = 0;
		
		//IMPOSTO NUOVA FINESTRA 
		this.waitingWindow  = this.estimatedRTT + this.windowSize;
		this.sendCUT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.burstEmission));
	}
	
	/**
	 * trasmette interi gruppi di particelle secondo l'oppurtuno pattern di emissione:
	 */
	public void transmit(){
		
		// Phase one walks the pattern: the countdown drops each call, and when it reaches zero one
		// digit is handled. Example with pattern "101" and timeForEmission 3: calls 1, 4 and 7
		// handle the digits (call 4 releases nothing), and call 10 ends the emission.
		if(this.indexPattern < emissionPattern.length()){
			this.countdownForEmission--;
			if(this.countdownForEmission <= 0){ //trigger rilascio
				int created = 0;
				if(emissionPattern.charAt(indexPattern) == '1'){
					created = this.createCarriers(this.burstEmission);
					
					System.out.println(">>> RX Releasing CARRIERS!!! (Control Node) "+created);
					
					if(indexPattern == 0 && this.isWaitingForRTT == true){ //dovrebbe succedere su EMISSIONE START solamente!
						// Only starts the timer if nothing else did; a timer already set to 0 by
						// sendStop or sendCut keeps counting from there.
						if(this.timerRTT < 0)  this.timerRTT = 1;
					}
				}					
				// Logging runs for every digit, including '0' with a count of 0, so the logs hold
				// one entry per digit handled.
				if( this.releaseTimeLog.length <= this.indexReleaseLog ) this.enlargeReleaseTimeLog();
					this.releaseTimeLog[this.indexReleaseLog] = this.getManager().getCurrentTime();
					this.releaseCarrierLog[this.indexReleaseLog] = created;
					float center[] =  this.getCenter();
					float domainCenter[] = this.getDomain().getAbsCenter();
					float[] currentRelativePosition = new float[]{ center[0]-domainCenter[0], 
																center[1]-domainCenter[1], 
																center[2]-domainCenter[2] };
					this.releasePositions.add(currentRelativePosition);
					this.indexReleaseLog++;
				indexPattern++;
				// Each later digit waits timeForEmission calls; a value of 0 or less makes every
				// call handle a digit.
				countdownForEmission = timeForEmission;
			}
		}
		else{
			// Phase two: after the last digit the node waits one more interval. It then clears
			// isStillEmitting so standardBehavior resumes its checks, and goes idle.
			this.countdownForEmission--;
			if(this.countdownForEmission <= 0){
				this.isStillEmitting = false;
				super.setState(new nIdle(this));
				super.getState().setExecutionTime(10);
				countdownForEmission = timeForEmission;
			}
		}
		
		
	}
	
	/**
	 * Grows both release arrays by half their length, 10 to 15 to 22, copying the old entries.
	 * releasePositions is a list and needs no growth.
	 */
	public void enlargeReleaseTimeLog(){
		long[] temp = this.releaseTimeLog;
		int[] tempCarrier = this.releaseCarrierLog;
		int size = temp.length;
		size += (size/2);
		this.releaseTimeLog = new long[size];
		this.releaseCarrierLog = new int[size];
		for(int i=0; i<temp.length; i++){
			this.releaseTimeLog[i] = temp[i];
			this.releaseCarrierLog[i] = tempCarrier[i];
		}
	}
	
	/**
	 * release indistinct carriers
	 * 
	 * @param n Number of the carriers to be released
	 */
	public int createCarriers(int n) {
		// Returns how many carriers were made; an n of 0 or less makes none. Each carrier is built
		// in the inner domain at the node center and given Brownian motion.
		int createdNow=0;
		try {
			while (n > 0) {
				TCPLike_Carrier_B cc = new TCPLike_Carrier_B(this.getInnerDomain(), this, this.getCenter()[0],
						this.getCenter()[1], this.getCenter()[2], 4);
				cc.setMotionStrategy(BrownianMotion.getInstance());
				n--;
				createdNow++;
			}
			// After an exception the partial count is still returned, but it is not added here.
			this.carrierCreated += createdNow;
			return createdNow;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createdNow;
	}
	
	/**
	 * Returns an empty map unless the timestep is a multiple of 10000 or an event waits in one of
	 * the six log maps. Each map is written as numbered keys plus a _TOTAL count and then cleared,
	 * so every logged event is exported once. HashMap order means the numbers don't follow time
	 * order.
	 */
	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();
		boolean hasToExport = false; //non vogliamo stampare troppo spesso 
		long time = this.getManager().getCurrentTime();
		if(time % 10000 == 0)  //esporta i valori ogni 10000 timesteps
			hasToExport = true;
		
		if(hasToExport || this.sendSTART.size()>0 || this.sendCUT.size()>0 || this.sendSTOP.size()>0 ||
				this.evaluateCUT.size()>0 || this.evaluateSTOP.size()>0 || this.evaluateRTT.size()>0){
			
			m.put("Type", "TCPLike-RX-Node");
			float[] center = new float[3]; //center relative to the domain
			float[] domainCenter = this.getDomain().getAbsCenter();
			center = this.getCenter();
			m.put("ID", "TCPLike-RX-Node-"+this.ID);
			m.put("X", center[0]-domainCenter[0]);
			m.put("Y", center[1]-domainCenter[1]);
			m.put("Z", center[2]-domainCenter[2]);
			if(hasToExport){
				// The assimilation total appears only on the periodic export, not when the export
				// is triggered by events alone.
				m.put("CRON_TimeStep", ""+time);
				m.put("CRON_Value", ""+informationCount);
				m.put("CRON_Action","RX assimilation");
			}
			Map.Entry pairs;
			int i = 0;
			
			Iterator it = this.sendSTART.entrySet().iterator();
			while(it.hasNext()){
				pairs = (Map.Entry)it.next();
				m.put("START_TimeStep_"+i, pairs.getKey()+"");
				m.put("START_Value_"+i, pairs.getValue());
				m.put("START_Action_"+i, "send START");
				i++;
			}
			m.put("START_TOTAL", i);
			this.sendSTART.clear();
			
			i=0;			
			Iterator itCUT = this.sendCUT.entrySet().iterator();
			while(itCUT.hasNext()){
				pairs = (Map.Entry)itCUT.next();
				m.put("CUT_TimeStep_"+i, pairs.getKey()+"");
				m.put("CUT_Value_"+i, pairs.getValue());
				m.put("CUT_Action_"+i, "send CUT");
				i++;
			}
			m.put("CUT_TOTAL", i);
			this.sendCUT.clear();
			
			i=0;			
			Iterator itSTOP = this.sendSTOP.entrySet().iterator();
			while(itSTOP.hasNext()){
				pairs = (Map.Entry)itSTOP.next();
				m.put("STOP_TimeStep_"+i, pairs.getKey()+"");
				m.put("STOP_Value_"+i, pairs.getValue());
				m.put("STOP_Action_"+i, "send STOP");
				i++;
			}
			m.put("STOP_TOTAL", i);
			this.sendSTOP.clear();
			
			i=0;
			Iterator itCUT2 = this.evaluateCUT.entrySet().iterator();
			while(itCUT2.hasNext()){
				pairs = (Map.Entry)itCUT2.next();
				m.put("CUT_Assimilations_TimeStep_"+i, pairs.getKey()+"");
				m.put("CUT_Assimilations_Value_"+i, pairs.getValue());
				m.put("CUT_Assimilations_Action_"+i, "current assimilations (CUT)");
				i++;
			}
			m.put("CUT_Assimilations_TOTAL", i);
			this.evaluateCUT.clear();
			
			i=0;
			Iterator itSTOP2 = this.evaluateSTOP.entrySet().iterator();
			while(itSTOP2.hasNext()){
				pairs = (Map.Entry)itSTOP2.next();
				m.put("STOP_Assimilations_TimeStep_"+i, pairs.getKey()+"");
				m.put("STOP_Assimilations_Value_"+i, pairs.getValue());
				m.put("STOP_Assimilations_Action_"+i, "global assimilations (STOP)");
				i++;
			}
			m.put("STOP_Assimilations_TOTAL", i);
			this.evaluateSTOP.clear();
			
			i = 0;
			Iterator itRTT = this.evaluateRTT.entrySet().iterator();
			while(itRTT.hasNext()){
				pairs = (Map.Entry)itRTT.next();
				m.put("RTT_TimeStep_"+i, pairs.getKey()+"");
				m.put("RTT_Value_"+i, pairs.getValue());
				m.put("RTT_Action_"+i, "RTT");
				i++;
			}
			m.put("RTT_TOTAL", i);
			this.evaluateRTT.clear();
			
			// State fields are added last and replace any key of the same name.
			m.putAll(super.getState().export());
			return m;

		}
		else return m;
	}
	
	/**
	 * Builds one type B receptor at a given point. The point is turned into spherical angles,
	 * index 0 being fi and index 1 theta, and receptorSetup gives the receptor a random observer.
	 */
	@Override
	public void createSingleReceptor(float[] cdCenter, float radius,
			short receptorRadius, int receptorType) {
		float[] angles = this.convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
		float theta = angles[1];
		float fi = angles[0];
		Receptor r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi,
				receptorRadius, receptorType, super.eventHandler);
		this.receptorList.add(r);
		this.receptorSetup(r);
	}

	/**
	 * Each iteration places one type B and one type A receptor at independent random points on the
	 * node surface, so n gives 2n receptors. Both take their radius from the receptor config key
	 * receptorNumberType-radius.
	 */
	public void createReceptor(int n) {
		Receptor r = null;
		float theta = 0.0f;
		float fi = 0.0f;
		for (int i = 0; i < n; i++) {
			// RECEPTOR TYPE B
			// first compute a random position on the sphere surface
			theta = this.getDomain().getMobilityModel().getRandomAngles()[0];
			// theta and fi come from two separate calls, not from one drawn pair.
			fi = this.getDomain().getMobilityModel().getRandomAngles()[1];
			double radius = this.getRadius();
			float[] coords = new float[3];
			// Spherical to Cartesian with theta measured from the z axis; theta 0 puts the
			// receptor at (0, 0, radius).
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));
			// generate the receptor
			r = new TCPLike_ReceptorB(this, false, coords, theta, fi,
					this.getManager().configWrapper.receptorStateConfig
							.get(this.receptorNumberType + "-radius")
							.shortValue(), this.receptorNumberType,
					super.eventHandler);
			this.receptorList.add(r);
			// Receptors made here watch their own observer, not one drawn from the node's list.
			r.attachObs(r.getMyObserver());
			// RECEPTOR TYPE A
			theta = this.getDomain().getMobilityModel().getRandomAngles()[0];
			fi = this.getDomain().getMobilityModel().getRandomAngles()[1];
			coords = new float[3];
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));
			// generate the receptor
			r = new TCPLike_ReceptorA(this, true, coords, theta, fi,
					this.getManager().configWrapper.receptorStateConfig
							.get(this.receptorNumberType + "-radius")
							.shortValue(), this.receptorNumberType,
					super.eventHandler);
			this.receptorList.add(r);
			r.attachObs(r.getMyObserver());
		}
	}

	/**
	 * Picks an observer uniformly from the node's list. Random.nextInt throws on a size of 0, so
	 * the list must hold at least one observer.
	 */
	public void receptorSetup(Receptor r) {
		List<LigandObserver> obsList = this.getObsList();
		int index = super.rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}	
	
	@Override
	public void setMotionStrategy() {
		// the node does not move
		super.motionStrategy = NoMotion.getInstance();
	}

	/**
	 * Adds the body radius and half the first receptor's radius to the distance, taking that
	 * receptor as representative; without receptors only the body radius counts.
	 */
	@Override
	public float getAbsDistancePlusRadius() {
		float distance = 0.0f;
		if (this.receptorList.size() > 0)
			distance = super.getAbsDistance() + super.getRadius() + this.receptorList.get(0).radius / 2;
		else
			distance = super.getAbsDistance() + super.getRadius();
		return distance;
	}

	/**
	 * Inner counterpart of getAbsDistancePlusRadius, subtracting the same radius terms.
	 */
	@Override
	public float getAbsDistanceMinusRadius() {
		float distance = 0.0f;
		if (this.receptorList.size() > 0)
			distance = super.getAbsDistance() - super.getRadius() - this.receptorList.get(0).radius / 2;
		else
			distance = super.getAbsDistance() - super.getRadius();
		return distance;
	}

	public void processInfo() {
	}

	public String assignName() {
		return ("TCPLike-RX Node");
	}
	
	/**
	 * Picks the buffer slot for this timestep and zeroes it, dropping the count from windowSize
	 * steps ago; e.g. timestep 250 with a window of 100 gives slot 50.
	 */
	@Override
	public void exec() {
		try {
			this.timestep = this.getManager().getCurrentTime();

			this.pos = (int) (this.timestep % this.windowSize);
			this.currentAssimilation = 0;  	//assimilazioni limitate all'ultima finestra di Tempo
			this.circularBufferAssimilations[this.pos] = 0;
			// The RTT timer, once started by a release, counts the timesteps until the first type A
			// carrier.
			if(this.isWaitingForRTT && this.timerRTT >= 0) this.timerRTT++;
			
			// Called after the slot is reset, so assimilations recorded during this step are not
			// wiped.
			super.exec();
		} catch (Exception e) {
			// Errors are printed and the step goes on.
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles one assimilated carrier: it counts the carrier in the total and in this step's slot,
	 * takes the RTT on the first type A carrier, and destroys the carrier.
	 */
	@Override
	public void downloadInfoFrom(CarrierObj c, Receptor r) {
		informationCount++;
		this.currentAssimilation++;
		// Writing the running per-step count keeps the slot equal to this step's total: three
		// carriers in one step leave 3 there.
		this.circularBufferAssimilations[this.pos] = this.currentAssimilation;

		/* ROUND TRIP TIME (RTT)
		 * Misurato una sola volta, alla prima ricezione di un carrier di tipo A.
		 */
		if(this.isWaitingForRTT){
			if(c instanceof TCPLike_Carrier_A){
				this.estimatedRTT = this.timerRTT; //memorizza il RTT (in timesteps)
				this.isWaitingForRTT = false; //solo una volta: all'inizio del trasferimento
				// Drops assimilations made before the RTT, so the first CUT check sees only what
				// followed it.
				this.circularBufferAssimilations = new int[this.windowSize]; //annullo le vecchie osservazioni
				this.timerRTT = 0;
				
				//IMPOSTO LA PRIMA FINESTRA 
				this.waitingWindow  = this.estimatedRTT + this.windowSize;
				this.evaluateRTT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.estimatedRTT));
			}
		}
			
		// Destroyed whatever its type, so each carrier is counted once.
		c.destroy();
	}
	
	/**
	 * Sum of all slots, i.e. assimilations over the last windowSize timesteps.
	 */
	public long getCircularBufferAssimilationSum(){
		long sum = 0;
		int size = this.circularBufferAssimilations.length;
		for(int i=0; i<size; i++){
			sum += this.circularBufferAssimilations[i];
		}
		return sum;
	}
	
	/**
	 * While no pattern is being emitted, it counts calls. Once windowSize calls have passed and
	 * something has been assimilated, it sends a CUT when the windowed sum is strictly above
	 * assimilationThreshold: with a threshold of 1, a sum of 2 triggers it and 1 does not. Carrier
	 * emission runs on every call.
	 */
	@Override
	public void standardBehavior() {
		
		if(!this.isStillEmitting){ //ha terminato l'emissione
			this.counter++;
			if(this.informationCount > 0 && this.counter >= this.windowSize){ //se non ha ancora assimilato non valuta nulla
				long currAssimilation = this.getCircularBufferAssimilationSum();
			   
				   if( currAssimilation > this.assimilationThreshold ){
					   this.evaluateCUT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(currAssimilation));
					   this.sendCut();
					   // Reset only after a CUT; below the threshold, the check repeats on every
					   // later call.
					   this.counter = 0;
				   }
			}
		}
		
		try {
			emitsWithoutReceptors();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Moves every carrier waiting in the inner domain into the node's domain. Each one is placed
	 * just outside the node surface in a random direction, and its velocity is set with the same
	 * angles.
	 */
	public void emitsWithoutReceptors() {
		float theta = 0, fi = 0;
		int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();
		// Walks from the end down; the list is cleared once after the loop.
		for (int i = undisposedCarriers-1; i >=0; i--) { 
			
			if (this.getDomain() == null) {
				System.out.println();
				System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
				System.out.println();
			}
			
			CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
			carrier.removeFromActualDomain();
			// fi uniform in [0, 2π) and theta = acos(2u - 1) spread the directions evenly over the
			// sphere; u = 0.5 gives theta = π/2, the equator.
			fi = (float) (2 * Math.PI * rand.nextFloat());
			theta = (float) (Math.acos(2 * rand.nextFloat() - 1));
			double radius = this.getRadius();
			// Places the carrier beyond the node surface by twice its own radius.
			radius += 2*carrier.getRadius();
			float[] coords = new float[3]; // local coordinates
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));
			float[] nodeCenter = this.getCenter();
			float x = coords[0] + nodeCenter[0];
			float y = coords[1] + nodeCenter[1];
			float z = coords[2] + nodeCenter[2];

			this.getDomain().attachNanoObj(carrier);
			carrier.disposeOnMedium();
			carrier.setCenter(x, y, z);
			carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);
		}
		getInnerDomain().undisposedCarrierList.clear();
	}
	
}
