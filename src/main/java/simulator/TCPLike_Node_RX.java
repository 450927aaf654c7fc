package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class TCPLike_Node_RX.
 */
public class TCPLike_Node_RX extends NodeObj {

	/** The carrier created. */
	public int carrierCreated = 0;

	/** The release time log. */
	protected long[] releaseTimeLog = new long[10];

	/** The release carrier log. */
	protected int[] releaseCarrierLog = new int[10];

	/** The index release log. */
	protected int indexReleaseLog = 0;

	/** The release positions. */
	protected ArrayList<float[]> releasePositions = new ArrayList<float[]>();

	/** The time for emission. */
	protected int timeForEmission = 0;

	/** The index pattern. */
	protected int indexPattern = 0;

	/** The emission pattern. */
	protected String emissionPattern =  "";

	/** The pattern start. */
	protected String patternSTART =  "";

	/** The pattern stop. */
	protected String patternSTOP =  "";

	/** The pattern cut. */
	protected String patternCUT =  "";

	/** The countdown for emission. */
	protected int countdownForEmission = 0;

	/** The waiting time rtt. */
	protected int waitingTimeRTT = 50000;

	/** The timer rtt. */
	protected int timerRTT = -1;

	/** The timestep at which the last symbol of the pattern was emitted (RTT reference). */
	protected long emissionLastSimbol_RTT = -1;

	/** The is waiting for rtt. */
	protected boolean isWaitingForRTT = true;

	/** The is still emitting. */
	protected boolean isStillEmitting = false;

	/** The has just stopped. */
	protected boolean hasJustStopped = false;

	/** The rtt assimilation threshold. */
	protected int RTTAssimilationThreshold = 1;

	/** The time first assimilation. */
	protected long timeFirstAssimilation = -1;
	
	/** The timestep. */
	long timestep = 0;

	/** The w size. */
	int windowSize = 100;

	/** The pos. */
	int pos = 0;

	/** The current assimilation. */
	protected int currentAssimilation = 0;

	/** The circular buffer assimilations. */
	protected int[] circularBufferAssimilations = new int[windowSize];

	/** The assimilation threshold. */
	protected int assimilationThreshold = 1;

	/** The total assimilation threshold. */
	protected int totalAssimilationThreshold = 1000;

	/** The transient phase. */
	protected boolean transientPhase = true;

	/** The rtt. */
	protected int estimatedRTT = -1;

	/** The is first start. */
	protected boolean isFirstStart = true;

	/** The n_prev. */
	protected int N_prev = 5;

	/** The t_prev. */
	protected long t_prev = 0;

	/** Defines the start timestep of the actual Assimilation ("Ramp Time"). */
	protected long ta = 0;

	/** The N_cut. Value at the time of the CUT. */
	protected int N_cut = 0;

	/** The t_cut. Timestep of the CUT (t_HALVE). */
	protected long t_cut = ta;

	/** The t_now. */
	protected long t_now = 0;

	/** The t_new. */
	protected long t_new = 0;

	/** The a. */
	protected double a = 0;

	/** The a_prev. */
	protected double a_prev = 0;

	/** The alfa. */
	protected float alfa = 1f; // order of the time trend for estimating the current and future assimilations
	
	/** The beta. */
	protected float beta = 0.95f;

	/** The estimation initialized. */
	protected boolean estimationInitialized = false;

	/** The time stop. */
	protected int timeStop = 0;

	/** The time cut. */
	protected int timeCut = 0;

	/** The is scheduled_N_cut. */
	protected boolean isScheduled_N_cut = false;

	/** The is scheduled next check. */
	protected boolean isScheduledNextCheck = false;

	/** The wait. */
	protected long wait = 0;

	/** The scheduled window. */
	protected long scheduledWindow = 10000;

	/** The estimator: "Q" quadratic, "P" quadratic packet-based, otherwise linear. */
	protected String estimator = "Q";

	/** The wait2 rt t after stop. */
	protected boolean wait2RTTAfterSTOP = false;

	/** The wait after stop. */
	protected long waitAfterSTOP = 0;

	/** The has to refresh_a. */
	protected boolean hasToRefresh_a = true;

	/** The has to refresh_t_prev. */
	protected boolean hasToRefresh_t_prev = false;

	/** The a_estimator_list. */
	protected double[] a_estimator_list = new double[128];

	/** The a_index. */
	protected int a_index = 0;

	/** The t rtt. */
	protected long t_RTT = 0;

	/** The param_ rtt. */
	protected float param_RTT = 0.5f;

	/** The min squares_x. */
	protected double minSquares_x = 0;

	/** The min squares_y. */
	protected double minSquares_y = 0;

	/** The current emission strategy. */
	public String currentEmissionStrategy = "HALVE";

	/** The time for emission strategy. */
	public String timeForEmissionStrategy = "NOCHANGE";	// NOCHANGE, DOUBLE


	/**
	 * Creates the.
	 *
	 * @param dom the dom
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param nodeNumberType the node type
	 * @param observer the observer
	 */
	public TCPLike_Node_RX(AbstractDomain dom, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer){
		super(dom, x, y, z, nodeNumberType, observer);
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));

		setColor(Color.white);
		informationCount = 0;
		isWaitingForRTT = true;
		timerRTT = -1;

		localExportTime = dom.getManager().configWrapper.exportTimeLength;

		try{
			if (!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-globalAssimilationThreshold") ||
					!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-patternSTART") ||
					!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-patternSTOP") ||
					!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-patternCUT") ||
					!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-assimilationThreshold") ||
					!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-timeForAssimilation") ||
					!dom.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-timeForEmission")){
				// Any missing key ends the simulation through the catch block below; the emission
				// pattern and the timeout may be left out.
				throw new Exception();
			}
			timeForEmission = dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-timeForEmission").intValue();
			windowSize = dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-timeForAssimilation").intValue();
			assimilationThreshold = dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-assimilationThreshold").intValue();
			// The config values are floats truncated to integers, and patterns are the decimal
			// digit strings of those integers, where a '1' digit is a release. Leading zeros are
			// lost.
			emissionPattern = Integer.toString(dom.getManager().configWrapper.nodeConfig.getOrDefault(nodeNumberType + "-emissionPattern", 0f).intValue());
			patternSTART = Integer.toString(dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-patternSTART").intValue());
			patternSTOP = Integer.toString(dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-patternSTOP").intValue());
			patternCUT = Integer.toString(dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-patternCUT").intValue());
			totalAssimilationThreshold = dom.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-globalAssimilationThreshold").intValue();

			// The buffer is reallocated because windowSize has changed.
			circularBufferAssimilations = new int[windowSize];
			waitingTimeRTT = dom.getManager().configWrapper.nodeConfig.getOrDefault(nodeNumberType + "-timeout", (float) waitingTimeRTT).intValue();
			// set the emission pattern here, for the 1st burst
			emissionPattern = patternSTART;
			countdownForEmission = 0;

		}catch (Exception e){
			System.out.println();
			System.out.println(">>> WARNING! The transmitter node has not been configured for the EMISSION PATTERN!");
			System.out.println();
			System.out.println("    The simulation ends now");
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}

	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#idle()
	 */
	@Override
	public void idle() {
		processInfo();
	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#decode()
	 */
	public void decode() {
		setState(new nIdle(this));

	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#encode()
	 */
	public void encode() {
		setState(new nIdle(this));
		getState().setExecutionTime(10);
	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#searchNeighbor()
	 */
	public void searchNeighbor() {
	}

	/**
	 * Send start.
	 */
	public void sendStart() {
		// make the clock ticks from the context
		setState(new nTransmit(this));
		getState().setExecutionTime(0);
		System.out.println("======   SEND START (RX)  ======");

		isStillEmitting = true;
		indexPattern = 0;
		countdownForEmission = 0;
		emissionPattern = patternSTART;
		hasJustStopped = false;
		sendSTART.put(Long.toString(getManager().getCurrentTime()), Long.toString(burstEmission));
	}


	/** The debug. */
	public boolean debug = false;
	
	/** The has to wait. */
	private boolean hasToWait = false;
	
	/** The next_estimation. */
	private long next_estimation = -1;



	/**
	 * Send stop.
	 */
	public void sendStop() {
		// make the clock ticks from the context
		setState(new nTransmit(this));
		getState().setExecutionTime(0);
		System.out.println("======   SEND STOP (RX)  ======");

		timerRTT =  0;
		isStillEmitting = true;
		indexPattern = 0;
		countdownForEmission = 0;
		emissionPattern = patternSTOP;
		hasJustStopped = true;
		sendSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(burstEmission));
	}

	/**
	 * Send cut.
	 */
	public void sendCut(){
		// make the clock ticks from the context
		setState(new nTransmit(this));
		getState().setExecutionTime(0);
		System.out.println("======   SEND CUT (RX)   ======");

		timerRTT =  0;
		isStillEmitting = true;
		indexPattern = 0;
		countdownForEmission = 0;
		emissionPattern = patternCUT;
		sendCUT.put(Long.toString(getManager().getCurrentTime()), Long.toString(burstEmission));
	}

	
	/**
	 * Transmit.
	 */
	public void transmit(){
		if(indexPattern < (emissionPattern.length())){
			countdownForEmission--;
			if(countdownForEmission <= 0){
				int created = 0;
				if(emissionPattern.charAt(indexPattern) == '1'){
					created = createCarriers(burstEmission);
					System.out.println(">>> RX Releasing CARRIERS!!! (Control Node) " + created);
				}
				// start the RTT control after the full emission of the pattern
				if(indexPattern == (emissionPattern.length() - 1) && isWaitingForRTT && timerRTT < 0){
					timerRTT = 1;
					emissionLastSimbol_RTT = getManager().getCurrentTime();
				}
				
				// The two logs share one index, so both grow together.
				if(releaseTimeLog.length <= indexReleaseLog){
					enlargeReleaseTimeLog();
				}

				releaseTimeLog[indexReleaseLog] = getManager().getCurrentTime();
				releaseCarrierLog[indexReleaseLog] = created;

				// position relative to the domain center
				float[] center = getCenter();
				float[] domainCenter = getDomain().getAbsCenter();
				float [] currentRelativePosition = {center[0]-domainCenter[0], center[1]-domainCenter[1], center[2]-domainCenter[2]};
				releasePositions.add(currentRelativePosition);


				indexReleaseLog++;

				indexPattern++;
				countdownForEmission = timeForEmission;
			}

		}else{
			countdownForEmission--;
			if(countdownForEmission <= 0){
				isStillEmitting = false;
				setState(new nIdle(this));
				getState().setExecutionTime(10);
				countdownForEmission = timeForEmission;
			}
		}
	}

	
	/**
	 * Enlarge release time log.
	 */
	public void enlargeReleaseTimeLog(){
		long[] temp = releaseTimeLog;
		int[] tempCarrier = releaseCarrierLog;
		int size = temp.length;
		// Each growth step adds half of the current size, for example 10 becomes 15 and then 22.
		size += (size/2);
		releaseTimeLog = new long[size];
		releaseCarrierLog = new int[size];
		for(int i = 0; i < temp.length; i++){
			releaseTimeLog[i] = temp[i];
			releaseCarrierLog[i] = tempCarrier[i];
		}
	}

	
	/**
	 * Creates the carriers.
	 *
	 * @param n the n
	 * @return the int
	 */
	public int createCarriers(int n){
		int createdNow = 0;
		try{
			while(n > 0){
				TCPLike_Carrier_B cc = new TCPLike_Carrier_B(getInnerDomain(), this, getCenter()[0], getCenter()[1], getCenter()[2], 4); 
				cc.setMotionStrategy(BrownianMotion.getInstance());
				n--;
				createdNow++;
			}
			carrierCreated += createdNow;
			return createdNow;
		}catch(Exception e){
			e.printStackTrace();
		}
		return createdNow;
	}

	/** The local export time. */
	private long localExportTime = 1000;

	/** The output strategy_ receptor. */
	private OutputStrategy outputStrategy_Receptor = OutputTXTReceptors.getInstance();

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#specializedExport()
	 */
	public Map<Object, Object> specializedExport(){
		// print here the information relative to the RX control node
		Map<Object, Object> m = new HashMap<Object, Object>();

		boolean hasToExport = false;
		long time = getManager().getCurrentTime();
		// Periodic export happens only on multiples of localExportTime. Other exports happen only
		// when events are pending.
		if (time % localExportTime == 0) {
			hasToExport = true;
		}

		if(!hasToExport && sendSTART.size() == 0 && sendCUT.size() == 0 && sendSTOP.size() == 0 
				&& evaluateCUT.size() == 0 && evaluateSTOP.size() == 0 && evaluateRTT.size() == 0
				&& evaluateT_HALVE.size() == 0
				&& evaluateN_HALVE.size() == 0
				&& evaluateT_PREV.size() == 0
				&& evaluateN_EXP.size() == 0
				&& evaluate_a.size() == 0) {
			
			return m;
		}

		m.put("Type", "TCPLike-RX-Node");
		float[] center = new float[3];
		float[] domainCenter = getDomain().getAbsCenter();
		center = getCenter();
		m.put("ID", "TCPLike-RX-Node" + "-" + ID);
		m.put("X", (center[0] - domainCenter[0]));
		m.put("Y", (center[1] - domainCenter[1]));
		m.put("Z", (center[2] - domainCenter[2]));

		if (hasToExport) {
			m.put("CRON_TimeStep", time + "");
			m.put("CRON_Value", informationCount + "");
			m.put("CRON_Action", "RX assimilation");
		}

		if (receptorStats) {
			m.put("SERVED_TimeStep", time + "");
			m.put("SERVED_Value", served);
			m.put("SERVED_Action", "lambda_a");
			m.put("BUSY_TimeStep", time + "");
			m.put("BUSY_Value", busy);
			m.put("BUSY_Action", "lambda_r");
			m.put("MISSED_TimeStep", time + "");
			m.put("MISSED_Value", missed);
			m.put("MISSED_Action", "lambda_m");
			
			// Every 100000 steps, the receptor data is read here, between two steps, and written on
			// its own thread so the step loop does not wait for the write.
			if ((time % 100000) == 0) {
				Map<Object, Object> receptorMap = new HashMap<Object, Object>();
				for (Receptor rr : receptorList) {
					receptorMap.putAll(rr.export());
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						outputStrategy_Receptor.export(receptorMap);
					}
				});
				t.start();
			}
		}

		Iterator it;
		Map.Entry pairs;
		int i = 0;

		it = sendSTART.entrySet().iterator();
		while (it.hasNext()) {
			pairs = (Map.Entry) it.next();			
			m.put("START_TimeStep_" + i, pairs.getKey() + "");
			m.put("START_Value_" + i, pairs.getValue());
			m.put("START_Action_" + i, "send START");
			i++;
		}
		m.put("START_TOTAL", i);
		// Each event map is cleared after export, so every event is reported once.
		sendSTART.clear();

		i = 0;
		Iterator itCUT = sendCUT.entrySet().iterator();
		while (itCUT.hasNext()) {
			pairs = (Map.Entry) itCUT.next();			
			m.put("CUT_TimeStep_" + i, pairs.getKey() + "");
			m.put("CUT_Value_" + i, pairs.getValue());
			m.put("CUT_Action_" + i, "send CUT");
			i++;
		}
		m.put("CUT_TOTAL", i);
		sendCUT.clear();

		i = 0;
		Iterator itSTOP = sendSTOP.entrySet().iterator();
		while (itSTOP.hasNext()) {
			pairs = (Map.Entry) itSTOP.next();			
			m.put("STOP_TimeStep_" + i, pairs.getKey() + "");
			m.put("STOP_Value_" + i, pairs.getValue());
			m.put("STOP_Action_" + i, "send STOP");
			i++;
		}
		m.put("STOP_TOTAL", i);
		sendSTOP.clear();

		
		i = 0;
		Iterator itCUT2 = evaluateCUT.entrySet().iterator();
		while (itCUT2.hasNext()) {
			pairs = (Map.Entry) itCUT2.next();			
			m.put("CUT_Assimilations_TimeStep_" + i, pairs.getKey() + "");
			m.put("CUT_Assimilations_Value_" + i, pairs.getValue());
			m.put("CUT_Assimilations_Action_" + i, "current assimilations (CUT)");
			i++;
		}
		m.put("CUT_Assimilations_TOTAL", i);
		evaluateCUT.clear();

		i = 0;
		Iterator itSTOP2 = evaluateSTOP.entrySet().iterator();
		while (itSTOP2.hasNext()) {
			pairs = (Map.Entry) itSTOP2.next();			
			m.put("STOP_Assimilations_TimeStep_" + i, pairs.getKey() + "");
			m.put("STOP_Assimilations_Value_" + i, pairs.getValue());
			m.put("STOP_Assimilations_Action_" + i, "global assimilations (STOP)");
			i++;
		}
		m.put("STOP_Assimilations_TOTAL", i);
		evaluateSTOP.clear();

		i = 0;
		Iterator itRTT = evaluateRTT.entrySet().iterator();
		while (itRTT.hasNext()) {
			pairs = (Map.Entry) itRTT.next();			
			m.put("RTT_TimeStep_" + i, pairs.getKey() + "");
			m.put("RTT_Value_" + i, pairs.getValue());
			m.put("RTT_Action_" + i, "RTT");
			i++;
		}
		m.put("RTT_TOTAL", i);
		evaluateRTT.clear();
	

		i = 0;
		Iterator itT_HALVE = evaluateT_HALVE.entrySet().iterator();
		while (itT_HALVE.hasNext()) {
			pairs = (Map.Entry) itT_HALVE.next();			
			m.put("T_HALVE_TimeStep_" + i, pairs.getKey() + "");
			m.put("T_HALVE_Value_" + i, pairs.getValue());
			m.put("T_HALVE_Action_" + i, "t_halve");
			i++;
		}
		m.put("T_HALVE_TOTAL", i);
		evaluateT_HALVE.clear();

		i = 0;
		Iterator itN_HALVE = evaluateN_HALVE.entrySet().iterator();
		while (itN_HALVE.hasNext()) {
			pairs = (Map.Entry) itN_HALVE.next();			
			m.put("N_HALVE_TimeStep_" + i, pairs.getKey() + "");
			m.put("N_HALVE_Value_" + i, pairs.getValue());
			m.put("N_HALVE_Action_" + i, "n_halve");
			i++;
		}
		m.put("N_HALVE_TOTAL", i);
		evaluateN_HALVE.clear();

		i = 0;
		Iterator itT_PREV = evaluateT_PREV.entrySet().iterator();
		while (itT_PREV.hasNext()) {
			pairs = (Map.Entry) itT_PREV.next();			
			m.put("T_PREV_TimeStep_" + i, pairs.getKey() + "");
			m.put("T_PREV_Value_" + i, pairs.getValue());
			m.put("T_PREV_Action_" + i, "t_prev");
			i++;
		}
		m.put("T_PREV_TOTAL", i);
		evaluateT_PREV.clear();

		i = 0;
		Iterator itN_EXP = evaluateN_EXP.entrySet().iterator();
		while (itN_EXP.hasNext()) {
			pairs = (Map.Entry) itN_EXP.next();			
			m.put("N_EXP_TimeStep_" + i, pairs.getKey() + "");
			m.put("N_EXP_Value_" + i, pairs.getValue());
			m.put("N_EXP_Action_" + i, "n_exp");
			i++;
		}
		
		m.put("N_EXP_TOTAL", i);
		evaluateN_EXP.clear();

		i = 0;
		Iterator ita = evaluate_a.entrySet().iterator();
		while (ita.hasNext()) {
			pairs = (Map.Entry) ita.next();			
			m.put("a_TimeStep_" + i, pairs.getKey() + "");
			m.put("a_Value_" + i, pairs.getValue());
			m.put("a_Action_" + i, "a");
			i++;
		}
		
		m.put("a_TOTAL", i);
		evaluate_a.clear();

		m.put("packetTypes_TimeStep", time + "");
		m.put("packetTypes_Value", differentReceivedPacketType);
		m.put("packetTypes_Action", "packetTypes");		
		
		m.putAll(getState().export());



		return m;
	}

	/**
	 * Creates the single receptor.
	 *
	 * @param cdCenter the cd center
	 * @param radius the radius
	 * @param receptorRadius the receptor radius
	 * @param receptorType the receptor type
	 */
	@Override
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {
		float[] angles = this.convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
		float theta = angles[1];
		float fi = angles[0];

		TCPLike_ReceptorB r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);
		this.receptorList.add(r);

		receptorSetup(r);

	}

	/**
	 * Creates the receptor.
	 *
	 * @param n the n
	 */
	public void createReceptor(int n) {
		Receptor r = null;
		float theta = 0;
		float fi = 0;

		for (int i = 0; i < n; i++){
			theta = getDomain().getMobilityModel().getRandomAngles()[0];
			fi = getDomain().getMobilityModel().getRandomAngles()[1];
			float[] coords = new float[3];
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));

			r = new TCPLike_ReceptorA(this, true, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType+"-radius").shortValue(), this.receptorNumberType, eventHandler, i);
			this.receptorList.add(r);
			r.attachObs(r.getMyObserver());
		}
	}

	
	/**
	 * Receptor setup.
	 *
	 * @param r the r
	 */
	public void receptorSetup(Receptor r) {
		List<LigandObserver> obsList = getObsList();

		// rand.nextInt throws if the observer list is empty.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}


	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#setMotionStrategy()
	 */
	@Override
	public void setMotionStrategy() { // Set the static motion strategy for NODES
		motionStrategy = NoMotion.getInstance();

	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#getAbsDistancePlusRadius()
	 */
	@Override
	public float getAbsDistancePlusRadius() {
		float distance = 0;	
		if(receptorList.size() > 0){
			distance = getAbsDistance() + getRadius() + (receptorList.get(0).radius/2);
		}else{
			distance = getAbsDistance() + getRadius();
		}
		return distance;
	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#getAbsDistanceMinusRadius()
	 */
	@Override
	public float getAbsDistanceMinusRadius() {
		float distance = 0;	
		if(receptorList.size() > 0){
			distance = getAbsDistance() - getRadius() - (receptorList.get(0).radius/2);
		}else{
			distance = getAbsDistance() - getRadius();
		}
		return distance;
	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#processInfo()
	 */
	public void processInfo() {
		// nothing to do
	}

	
	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#assignName()
	 */
	public String assignName() {
		return "TCPLike-RX Node";
	}


	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#exec()
	 */
	@Override
	public void exec() {
		try {
			timestep = getManager().getCurrentTime();
			// pos is the ring slot for this timestep, and it is cleared before super.exec() runs
			// so that downloadInfoFrom starts counting this step from 0. The buffer length must
			// equal windowSize, or a later index goes out of range.
			pos = (int)(timestep % windowSize);
			currentAssimilation = 0;
			circularBufferAssimilations[pos] = 0;															// remove previous value (which is lost)

			super.exec();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The received packet type. */
	public int[] receivedPacketType = new int[100];

	/** The different received packet type. */
	public int differentReceivedPacketType = 0;			// set the result here

	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#downloadInfoFrom(MainLibrary.CarrierObj, MainLibrary.Receptor)
	 */
	@Override
	public void downloadInfoFrom(CarrierObj c, Receptor r){
		informationCount++;
		receivedPacketType[c.packetType]++;
		
		currentAssimilation++; // ++ the information currently assimilated (from 0)
		// The slot keeps a running count for the current timestep, not a delta. A reset buffer
		// sized windowSize must still fit pos.
		circularBufferAssimilations[pos] = currentAssimilation;
		if (timeFirstAssimilation < 0) {
			timeFirstAssimilation = getManager().getCurrentTime();
		}

		// check for the RTT here
		if (isWaitingForRTT && informationCount >= RTTAssimilationThreshold && c instanceof TCPLike_Carrier_A) {
			t_RTT = getManager().getCurrentTime();
			
			estimatedRTT = (int)(t_RTT - emissionLastSimbol_RTT);
			transientPhase = true;
			isWaitingForRTT = false;
			// Assimilations seen before the RTT was measured are dropped from the window sum.
			circularBufferAssimilations = new int[windowSize]; // reset last assimilations (will not be counted)

			timerRTT = 0;  // restart again RTT control
			evaluateRTT.put(Long.toString(getManager().getCurrentTime()), Long.toString(estimatedRTT));
		}
		c.destroy();
	}

	/** The evaluate RTT. */
	private HashMap<String, String> evaluateRTT = new HashMap<String, String>();

	/** The evaluate CUT. */
	private HashMap<String, String> evaluateCUT = new HashMap<String, String>();

	/** The evaluate STOP. */
	private HashMap<String, String> evaluateSTOP = new HashMap<String, String>();

	/** The send START. */
	private HashMap<String, String> sendSTART = new HashMap<String, String>();

	/** The send CUT. */
	private HashMap<String, String> sendCUT = new HashMap<String, String>();

	/** The send STOP. */
	private HashMap<String, String> sendSTOP = new HashMap<String, String>();

	/** The evaluate T_ halve. */
	private HashMap<String, String> evaluateT_HALVE = new HashMap<String, String>();

	/** The evaluate N_ halve. */
	private HashMap<String, String> evaluateN_HALVE = new HashMap<String, String>();

	/** The evaluate T_ prev. */
	private HashMap<String, String> evaluateT_PREV = new HashMap<String, String>();

	/** The evaluate N_ exp. */
	private HashMap<String, String> evaluateN_EXP = new HashMap<String, String>();

	/** The evaluat e_a. */
	private HashMap<String, String> evaluate_a = new HashMap<String, String>();

	/** The evaluate packet types. */
	private HashMap<String, String> evaluate_packetTypes = new HashMap<String, String>();


	/**
	 * Gets the circular buffer assimilation sum.
	 *
	 * @return the circular buffer assimilation sum
	 */
	public long getCircularBufferAssimilationSum() {
		long sum = 0;
		int size = circularBufferAssimilations.length;
		for(int i = 0; i < size; i++){
			sum += circularBufferAssimilations[i];
		}
		return sum;
	}

	/**
	 * Standard behavior with the CUT disabled.
	 */
	public void standardBehavior_NO_CUT() {
		if (isFirstStart) {
			isFirstStart = false;
			sendStart();
			System.out.println();
			System.out.println(">>>>>>>>>>>>>    IL CUT E' DISABILITATO!!    <<<<<<<<<<<<<<<");
			System.out.println();
		}

		if (!isStillEmitting) {
			if (isWaitingForRTT && timerRTT >= 0) {
				// The timer counts up to waitingTimeRTT. If no Carrier_A has arrived by then,
				// START is resent with 1000 more carriers per burst.
				if (timerRTT < waitingTimeRTT - 1) {
					timerRTT++;
				} else if (indexPattern >= emissionPattern.length()) { // timer over after the pattern emission: start again for RTT
					timerRTT = -1;
					burstEmission += 1000;
					sendStart();
				} else {
					timerRTT++;
				}
			} else if (informationCount > 0) {
				long currAssimilation = getCircularBufferAssimilationSum();

				if (informationCount > totalAssimilationThreshold) {
					evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
					sendStop();
				} else {

					long now = getManager().getCurrentTime();
					// Here a assumes quadratic growth since the first assimilation. The window sum
					// is divided by the elapsed time squared, and the STOP fires when a times the
					// squared projected elapsed time reaches the global threshold.
					double a = currAssimilation / Math.pow(now - timeFirstAssimilation, 2);
					int timeStop = (patternSTOP.length() - 1);
					if (Math.pow(now + estimatedRTT + (timeStop * timeForEmission) - timeFirstAssimilation, 2) * a >= totalAssimilationThreshold) {
						evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
						sendStop();
					}
				}
			}

		}

		try {
			emitsWithoutReceptors();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#standardBehavior()
	 */
	@Override
	public void standardBehavior() {
		if (isFirstStart) {
			isFirstStart = false;
			sendStart();
		}
		t_now = getManager().getCurrentTime();

		// N_cut is sampled once the scheduled CUT time is reached, which gives the base for the
		// next N_exp.
		if (isScheduled_N_cut && t_now >= t_cut) {
			N_cut = informationCount;
			evaluateN_HALVE.put(Long.toString(getManager().getCurrentTime()), Integer.toString(N_cut));
			isScheduled_N_cut = false;
		}

		if (!isStillEmitting) {
			if (isWaitingForRTT && timerRTT >= 0) {
				if (timerRTT < waitingTimeRTT - 1) {
					timerRTT++;
				} else if (indexPattern >= emissionPattern.length()) { // timer over after the pattern emission: start again for RTT
					timerRTT = -1;
					burstEmission += 1000;
					sendStart();
				} else {
					timerRTT++;
				}
			} else if (informationCount > 0) {

				// The first pass after the RTT fixes the reference points. timeStop and timeCut
				// are the durations of the STOP and CUT patterns in timesteps.
				if (!estimationInitialized) {
					ta = timeFirstAssimilation;
					N_prev = this.informationCount;
					t_prev = getManager().getCurrentTime();
					N_cut = this.informationCount;					// Value at the time of the CUT
					t_cut = getManager().getCurrentTime();
					timeStop = (patternSTOP.length() - 1) * timeForEmission;
					timeCut = (patternCUT.length() - 1) * timeForEmission;

					estimationInitialized = true;
				}

				if (wait2RTTAfterSTOP) {
					// After a STOP, checks are held back for twice the RTT.
					if (waitAfterSTOP >= (2 * estimatedRTT)) {
						wait2RTTAfterSTOP = false;
						waitAfterSTOP = 0;
					} else {
						waitAfterSTOP++;
					}
				} else {

					if (isScheduledNextCheck) {
						// Once set, the next check waits scheduledWindow timesteps.
						if (wait >= scheduledWindow) {
							isScheduledNextCheck = false;
							wait = 0;
						} else {
							wait++;
						}
					}

					if (estimator.equals("Q"))						// QUADRATIC ESTIMATION
						quadraticEstimation();
					else if (estimator.equals("P"))					// QUADRATIC ESTIMATION (packet-based)
						quadraticPacketEstimation();
					else
						linearEstimation();								// LINEAR ESTIMATION

				}




			}

		}

		try {
			emitsWithoutReceptors();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** The emission strategy commands. */
	private enum Command {RESTART, HALVE, NOCHANGE, DOUBLE};

	/**
	 * Analyzes command received via estimator
	 * and generates the number to return.
	 *
	 * @param value as String
	 * @return integer from 0-2
	 */
	public int get_estimation_for_t_prev(String value) {
		// Command.valueOf throws IllegalArgumentException for any string that is not an enum
		// constant name. DOUBLE maps to 0, the same as NOCHANGE.
		Command cmd = Command.valueOf(value);
		int result = 0;
		switch (cmd) {
			case RESTART:
				result = 1;
				break;
			case HALVE:
				result = 2;
				break;
			case NOCHANGE:
				result = 0;
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * Analyzes command received via estimator
	 * and generates the flag to return.
	 *
	 * @param value as String
	 * @return true for DOUBLE, false otherwise
	 */
	public boolean get_estimation_for_a(String value) {
		// Only DOUBLE gives true. Both RESTART and HALVE fall to the default and give false.
		Command cmd = Command.valueOf(value);		// NOCHANGE, DOUBLE
		boolean result = false;
		switch (cmd) {
			case NOCHANGE:
				result = false;
				break;
			case DOUBLE:
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * Returns the current estimation for a.
	 *
	 * @return double
	 */
	public double get_param_a_estimation() {
		// Zero entries are skipped, so slots that were never filled do not lower the average. If
		// every slot is zero, a keeps its value.
		int count = 0;
		double sum = 0;
		for (int i = 0; i < a_estimator_list.length; i++) {
			if (a_estimator_list[i] != 0) {
				sum += a_estimator_list[i];
				count++;
			}
		}
		// average
		if (count > 0) a = sum / count;
		return a;
	}

	/**
	 * Runs the Quadratic Approximation estimator.
	 */
	public void quadraticEstimation() {
		if (informationCount >= totalAssimilationThreshold && !isScheduledNextCheck && stopEnabled) {
			evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
			sendStop();
			wait2RTTAfterSTOP = true;
		} else if (!isScheduledNextCheck) {

			// Nothing is evaluated until scheduledWindow has passed since the last CUT.
			if (t_now > t_cut + scheduledWindow) {
				if (transientPhase) {
					minSquaresEstimation();
				}
				if (!hasToWait) {
					boolean hasBreak = false;
					t_new = t_now + estimatedRTT + timeStop;

					// The STOP test projects the count forward to t_new = now + RTT + STOP pattern
					// time, using the slope 2a(t_now - t_prev) of N = a(t - t_prev)^2 at t_now.
					// For example, with a = 0.001, t_now - t_prev = 1000 and t_new - t_now = 500,
					// the projection adds 2 * 0.001 * 1000 * 500 = 1000 assimilations.
					if (informationCount + (2 * a * (t_now - t_prev) * (t_new - t_now))	>= totalAssimilationThreshold && stopEnabled) {
						evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));	// THIS is a STOP TIME
						sendStop();
						wait2RTTAfterSTOP = true;
						hasBreak = true;
					} else if (cutEnabled){
						// N_exp is the count the fitted curve expects now, measured from the last
						// CUT: beta * a * ((t_now - t_prev)^alfa - (t_cut - t_prev)^alfa) + N_cut.
						// A CUT is sent only when the real count falls below this value.
						double N_exp = beta * (((a * Math.pow((t_now - t_prev), alfa)) - (a * Math.pow((t_cut - t_prev), alfa)))) + N_cut;
						System.out.println("=====   N_exp: " + N_exp + "   -   a: " + a + "   =====");
						evaluateN_EXP.put(Long.toString(getManager().getCurrentTime()), Double.toString(N_exp));
						if (N_exp > informationCount) {
							// The next CUT evaluation is pushed past the CUT pattern time plus one
							// RTT, so the effect of this CUT can reach the receiver first. N_cut
							// is sampled in standardBehavior once t_now reaches this t_cut.
							t_cut = t_now + timeCut + estimatedRTT;
							isScheduled_N_cut = true;
							if (get_estimation_for_a(timeForEmissionStrategy)) {
								// In DOUBLE mode, a is divided by 4 and the check window is
								// doubled. With HALVE, t_prev is left as it is, and with RESTART
								// it is moved to the new t_cut.
								a /= 4;
								scheduledWindow *= 2;
								if (get_estimation_for_t_prev(currentEmissionStrategy) == 2) {
									t_prev = t_prev;
								} else if (get_estimation_for_t_prev(currentEmissionStrategy) == 1) {
									t_prev = t_cut;
								}
								evaluateT_PREV.put(Long.toString(getManager().getCurrentTime()), Long.toString(t_prev));
								evaluate_a.put(Long.toString(getManager().getCurrentTime()), Double.toString(a));
							} else {
								if (get_estimation_for_t_prev(currentEmissionStrategy) == 2) {
									// In NOCHANGE mode with HALVE, t_prev moves halfway toward the
									// new t_cut. For example, t_prev = 1000 and t_cut = 3000 give
									// 2000.
									t_prev = (t_cut + t_prev)/2;
								} else if (get_estimation_for_t_prev(currentEmissionStrategy) == 1) {
									t_prev = t_cut;
								}
								evaluateT_PREV.put(Long.toString(getManager().getCurrentTime()), Long.toString(t_prev));
							}

							evaluateT_HALVE.put(Long.toString(getManager().getCurrentTime()), Long.toString(t_cut));
							evaluateCUT.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
							sendCut();
							hasBreak = true;
						}
					}

					if (!hasBreak) {
						N_prev = this.informationCount;
						setScheduledNextCheck();
					}
				}
			} else {
				setScheduledNextCheck();
			}
		}
	}

	/**
	 * Returns if all different packet types have been received.
	 *
	 * @return true, if successful
	 */
	public boolean hasReceivedAllPackets() {
		boolean hasFinished = true;  // control flag
		int types = 0;
		int size = receivedPacketType.length;
		for (int i = 0; i < size; i++) {
			if (receivedPacketType[i] < 1) {
				hasFinished = false;
			} else {
				types++;
			}
		}

		differentReceivedPacketType = types;
		return hasFinished;
	}


	/**
	 * Runs the Quadratic Approximation estimator, stopping when all packet types have been received.
	 */
	public void quadraticPacketEstimation() {
		if (hasReceivedAllPackets()) {
			evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
			sendStop();
			wait2RTTAfterSTOP = true;
		} else if (!isScheduledNextCheck) {

			if (t_now > t_cut + scheduledWindow) {
				if (transientPhase) {
					minSquaresEstimation();
				}
				if (!hasToWait) {
					boolean hasBreak = false;
					t_new = t_now + estimatedRTT + timeStop;

					if (hasReceivedAllPackets()) {
						evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));	// THIS is a STOP TIME
						sendStop();
						wait2RTTAfterSTOP = true;
						hasBreak = true;
					} else if (cutEnabled){

						double N_exp = beta * (((a * Math.pow((t_now - t_prev), alfa)) - (a * Math.pow((t_cut - t_prev), alfa)))) + N_cut;
						System.out.println("=====   N_exp: " + N_exp + "   -   a: " + a + "   =====");
						evaluateN_EXP.put(Long.toString(getManager().getCurrentTime()), Double.toString(N_exp));
						if (N_exp > informationCount) {
							t_cut = t_now + timeCut + estimatedRTT;
							isScheduled_N_cut = true;
							if (get_estimation_for_a(timeForEmissionStrategy)) {
								a /= 4;
								scheduledWindow *= 2;
								if (get_estimation_for_t_prev(currentEmissionStrategy) == 2) {
									t_prev = t_prev;
								} else if (get_estimation_for_t_prev(currentEmissionStrategy) == 1) {
									t_prev = t_cut;
								}
								evaluateT_PREV.put(Long.toString(getManager().getCurrentTime()), Long.toString(t_prev));
								evaluate_a.put(Long.toString(getManager().getCurrentTime()), Double.toString(a));
							} else {
								if (get_estimation_for_t_prev(currentEmissionStrategy) == 2) {
									t_prev = (t_cut + t_prev)/2;
								} else if (get_estimation_for_t_prev(currentEmissionStrategy) == 1) {
									t_prev = t_cut;
								}
								evaluateT_PREV.put(Long.toString(getManager().getCurrentTime()), Long.toString(t_prev));
							}


							evaluateT_HALVE.put(Long.toString(getManager().getCurrentTime()), Long.toString(t_cut));
							evaluateCUT.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
							sendCut();
							hasBreak = true;
						}
					}

					if (!hasBreak) {
						N_prev = this.informationCount;
						setScheduledNextCheck();
					}
				}
			} else {
				setScheduledNextCheck();
			}
		}
	}

	/**
	 * Estimates a using least squares method.
	 */
	public void minSquaresEstimation() {
		// This is a least squares fit of N = a * (t - t_RTT)^2 through the origin, so a = sum(N *
		// T) / sum(T^2) with T = (t - t_RTT)^2. The sums build up across calls until half an RTT
		// (param_RTT) has passed after t_RTT.
		if (t_now >= t_RTT) {
			double time = Math.pow((t_now - t_RTT), 2);
			minSquares_y += this.informationCount * time;
			minSquares_x += (time * time);

			if (t_now >= t_RTT + (estimatedRTT * param_RTT)) {
				a = minSquares_y / minSquares_x;
				transientPhase = false;
				hasToWait = false;

				evaluate_a.put(Long.toString(getManager().getCurrentTime()), Double.toString(a));
			} else {
				// hasToWait keeps the estimators from running the STOP and CUT tests until a has
				// been fitted at least once.
				hasToWait = true;
			}
		} else {
			hasToWait = true;		// rtt still not set
		}
	}

	/**
	 * Schedules the next check.
	 */
	public void setScheduledNextCheck() {
		isScheduledNextCheck = true;
		wait = 0;
	}

	/**
	 * Runs the linear estimator.
	 */
	public void linearEstimation() {
		long currAssimilation = getCircularBufferAssimilationSum();

		if (informationCount >= totalAssimilationThreshold && !isScheduledNextCheck) { // if the value is too high, do not wait for calculation of slope a
			evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));
			sendStop();
			wait2RTTAfterSTOP = true;
		} else if (informationCount >= assimilationThreshold && t_now > t_cut && !isScheduledNextCheck) {
			boolean hasBreak = false;

			if (t_now > t_cut + timeForEmission) {
				a = (double) currAssimilation / timeForEmission;
			} else {  // else means t_now <= t_cut + timeForEmission:
				// The rate is a fraction, so rates below 1 per step count too. If t_now equals
				// t_cut, the else branch is not taken, because the guard requires t_now > t_cut.
				a = (double) (informationCount - N_cut) / (t_now - t_cut);		// estimated rate of information packets at t_now
			}

			t_new = t_now + estimatedRTT + timeStop;

			if (informationCount + (beta * a * (t_new - t_now)) >= totalAssimilationThreshold) {
				evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));	// THIS is a STOP TIME
				sendStop();
				wait2RTTAfterSTOP = true;
				hasBreak = true;
			} else if (t_prev > t_cut) {
				double N_exp = (N_prev + (beta * a_prev * (t_now - t_prev)));
				if (N_exp > informationCount) {
					t_cut = t_now + timeCut + estimatedRTT;
					isScheduled_N_cut = true;

					evaluateCUT.put(Long.toString(getManager().getCurrentTime()), Long.toString(currAssimilation));
					sendCut();

					hasBreak = true;
				}
			}

			if (!hasBreak) {
				N_prev = this.informationCount;
				a_prev = a;
				t_prev = t_now;
				isScheduledNextCheck = true;
				wait = 0;
			}

		}
	}

	/**
	 * Emits without receptors, always in the same fixed direction (for debugging).
	 */
	public void emitsWithoutReceptorsForDEBUG() {

		float theta = 0;
		float fi = 0;
		int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();

		for (int i = undisposedCarriers - 1; i >= 0; i--) {

			if(getDomain() == null){
				System.out.println();
				System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
				System.out.println();
			}

			CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
			carrier.removeFromActualDomain();

			// fixed values instead of random ones
			float ffi = 0f;
			float ttheta = 0f;
			fi = (float) (2.0 * Math.PI * ffi);
			theta = (float) Math.acos((2.0f * ttheta) - 1.0f);

			double radius = getRadius();
			radius += (2.0f * carrier.getRadius());
			float[] coords = new float[3];
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));

			float[] nodeCenter = getCenter();
			float x = coords[0] + nodeCenter[0];
			float y = coords[1] + nodeCenter[1];
			float z = coords[2] + nodeCenter[2];
			getDomain().attachNanoObj(carrier);

			carrier.disposeOnMedium();
			carrier.setCenter(x, y, z);

			carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);

		}
		getInnerDomain().undisposedCarrierList.clear();
	}

	/**
	 * Emits without receptors.
	 */
	public void emitsWithoutReceptors() {

		float theta = 0;
		float fi = 0;
		int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();

		// The loop walks backward over the list, and the whole list is cleared afterward, so each
		// pending carrier is released exactly once.
		for (int i = undisposedCarriers - 1; i >= 0; i--) {


			if(getDomain() == null){
				System.out.println();
				System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
				System.out.println();
			}


			CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
			carrier.removeFromActualDomain();


			// uniform random direction on the sphere
			fi = (float) (2.0 * Math.PI * rand.nextFloat());
			// Using acos(2u - 1) for theta spreads the directions evenly over the sphere instead
			// of bunching them at the poles.
			theta = (float) Math.acos((2.0f * rand.nextFloat()) - 1.0f);

			double radius = getRadius();
			// Carriers start two carrier radii beyond the node surface, so they begin outside the
			// node.
			radius += (2.0f * carrier.getRadius());
			float[] coords = new float[3];
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));



			float[] nodeCenter = getCenter();
			float x = coords[0] + nodeCenter[0];
			float y = coords[1] + nodeCenter[1];
			float z = coords[2] + nodeCenter[2];
			getDomain().attachNanoObj(carrier);

			carrier.disposeOnMedium();
			carrier.setCenter(x, y, z);

			carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);

		}
		getInnerDomain().undisposedCarrierList.clear();
	}


	/**
	 * Original standard behavior based on the linear estimation.
	 */
	public void standardBehavior_ORIGINAL_LINEAR() {

		if (isFirstStart) {
			isFirstStart = false;
			sendStart();
		}

		if (!isStillEmitting) {
			if (isWaitingForRTT && timerRTT >= 0) {
				if (timerRTT < waitingTimeRTT - 1) {
					timerRTT++;
				} else if (indexPattern >= emissionPattern.length()) { // timer over after the pattern emission: start again for RTT
					timerRTT = -1;
					burstEmission += 1000;
					sendStart();
				} else {
					timerRTT++;
				}
			} else if (informationCount > 0) {

				long currAssimilation = getCircularBufferAssimilationSum();



				if (informationCount > totalAssimilationThreshold)
				{ 
					evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));	// THIS is a STOP TIME

					sendStop();
				} else if (currAssimilation > assimilationThreshold)
				{ 
					long now = getManager().getCurrentTime();
					long Tp = 0;
					if (estimatedRTT > 0 && timeFirstAssimilation > 0 && (now - timeFirstAssimilation > timeForEmission)) {
						Tp = windowSize;
					} else {
						Tp = (now - timeFirstAssimilation);
					}

					int timeStop = (patternSTOP.length() - 1);
					// k is the linear extrapolation of the window rate over RTT plus STOP pattern
					// time. Tp is zero when now equals timeFirstAssimilation, which would make the
					// division fail.
					long k = (currAssimilation * (estimatedRTT + timeStop * timeForEmission)) / Tp;

					if (informationCount + k > totalAssimilationThreshold)
					{ 
						evaluateSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(informationCount));	// THIS is a STOP TIME
						sendStop();				// The assimilation is definitively stopped. 			
					} else
					{
						evaluateCUT.put(Long.toString(getManager().getCurrentTime()), Long.toString(currAssimilation));
						sendCut();
					}
				}


			}

		}

		try {
			emitsWithoutReceptors();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** The rejecting receiver. */
	public boolean rejectingReceiver = false;

	/** The absorbent receiver. */
	public boolean absorbentReceiver = false;

	/**
	 * Fully override the NodeObj version in order to ADD the CONTROL FREQUENCY and the Control/RTX capabilities.
	 * Moreover, a carrier finished (absorbed) by a receptor is downloaded here, with no dispose() call
	 *
	 * @param c the c
	 */
	@Override
	public void checkIncomingCarrier(CarrierObj c) {

		if (rejectingReceiver) {
			missed++;
			getDomain().getMobilityModel().relocateObjs(c, this);
		} else if (!absorbentReceiver) {
			boolean catched = false;
			float[] coords = null;

			// The carrier is moved back along its velocity to where it was at the collision,
			// before receptor distances are measured.
			float dt = (float) getCollisionTime(c);
			float[] velocity = c.getVelocityComponent();
			float x = c.getCenter()[0] - (velocity[0] * dt);
			float y = c.getCenter()[1] - (velocity[1] * dt);
			float z = c.getCenter()[2] - (velocity[2] * dt);

			float r = c.getRadius();

			if (c.getDomain() == getInnerDomain()) {

				for (int i = 0; (i < receptorList.size()) && !catched; i++) {
					// checks if the carrier is within reception radius
					if (receptorList.get(i).isFree() && !receptorList.get(i).canDownload()) {
						coords = receptorList.get(i).getAbsoluteCoords();
						float dim = receptorList.get(i).radius;
						float dx = coords[0] - x;	
						float dy = coords[1] - y;	
						float dz = coords[2] - z;	
						float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
						if ((distance <= (dim + r)) && receptorList.get(i).checkCarrierCompatibility(c))  {
							catched = true;
							receptorList.get(i).configureForUpload(c);
						}
					}
				}
				if (!catched) {
					// maintains collisions and relocating the carriers in the
					// innerdomain
					getInnerDomain().getCollisionStrategy().relocateInnerObjs(c, getInnerDomain());
				}
			} else {	
				boolean isMissed = true;
				for(int i = 0; (i < receptorList.size()) && !catched; i++) {
					coords = receptorList.get(i).getAbsoluteCoords();
					float dim = receptorList.get(i).radius;
					float dx = coords[0] - x;	
					float dy = coords[1] - y;	
					float dz = coords[2] - z;	
					float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
					if(distance < (dim + r) && receptorList.get(i).checkCarrierCompatibility(c)) {
						isMissed = false;
						if(receptorList.get(i).isFree()) {
							catched = true;
							receptorList.get(i).configureForDownload(c, receptorRandomTime);
							served++;
						}else{
							busy++;
						}
					}
				}
				if(!catched) {
					getDomain().getMobilityModel().relocateObjs(c, this);
				}
				// A miss counts only carriers that receptor 0 would have accepted. An empty
				// receptor list throws here.
				if(isMissed && receptorList.get(0).checkCarrierCompatibility(c)){
					missed++;
				}
			}
		} else {		
			// In absorbent mode every carrier is counted on arrival, without any receptor.
			downloadInfoFrom(c);
		}
	}

	/** The receptor stats. */
	public boolean receptorStats = false;

	/** The receptor random time. */
	public boolean receptorRandomTime = false;

	/** The served. */
	public long served = 0;

	/** The busy. */
	public long busy = 0;

	/** The missed. */
	public long missed = 0;

	/* (non-Javadoc)
	 * @see MainLibrary.NodeObj#downloadInfoFrom(MainLibrary.CarrierObj)
	 */
	public void downloadInfoFrom(CarrierObj c) {
		informationCount++;
		c.destroy();
	}

	/** The cut enabled. */
	public boolean cutEnabled = true;

	/** The stop enabled. */
	public boolean stopEnabled = true;

}
