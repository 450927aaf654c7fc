/*
 * Runs the transmitter side of a feedback link: the node releases bursts of carriers A while
 * emitting and is switched by digit patterns read from the carriers its receptors catch. Each exec
 * clears the current step's slot in a circular buffer of per-step catch counts, and
 * downloadInfoFrom fills that slot, so the buffer sum is the catch count of the last windowSize
 * steps. checkAssimilationPattern, run from standardBehavior, turns that sum into digits and,
 * through evaluatePattern, calls receiveStart, receiveStop or receiveCut, which set isEmitting and
 * currentEmission for transmit. Releases and commands are logged by time step and emptied at each
 * export.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Transmitter of the TCP-like link: it releases a burst of carriers A every timeForEmission steps
 * while emitting, and reads the START/STOP/CUT patterns of carriers B sent back by the receiver,
 * one digit per window of timeForAssimilation steps.
 */
public class TCPLike_Node_TX extends NodeObj {

	/**
	 * Running total of carriers A made by createCarriers, reported as CRON_Value at export times;
	 * nothing here resets it.
	 */
	public int carrierCreated = 0;

	/** Carriers released since the start; the emission ends when they reach emissionThreshold (if positive). */
	protected long emissionThreshold = 0;
	/**
	 * Summed only from the bursts in transmit, and logged as the value of each STOP.
	 */
	protected long globalEmission = 0;

	/** Carriers of the next burst: burstEmission at START, halved by each CUT. */
	public int currentEmission = 0;

	/**
	 * Steps between bursts; countdownForEmission counts down to the next one.
	 */
	protected int timeForEmission = 0;
	protected int countdownForEmission = 0;
	protected long releaseTime = 0;

	/**
	 * Read from integer config values, so the patterns are decimal strings without leading zeros;
	 * receivedPattern collects the digits read so far.
	 */
	protected String patternSTART = "";
	protected String patternSTOP = "";
	protected String patternCUT = "";
	protected String receivedPattern = "";

	/**
	 * Set in exec: pos = timestep % windowSize is the buffer slot of the current step, e.g. step
	 * 1234 with windowSize 100 uses slot 34.
	 */
	long timestep = 0;
	/**
	 * Replaced by timeForAssimilation in the constructor, which also reallocates the buffer so
	 * both keep the same length.
	 */
	int windowSize = 100;
	int pos = 0;
	protected int currentAssimilation = 0;
	protected int[] circularBufferAssimilations = new int[windowSize];
	protected int assimilationThreshold = 1;

	/**
	 * sync marks a pattern being read, waitAfterReceivedCommand a one-window pause after a decoded
	 * pattern, and waitingWindow counts calls within the current window.
	 */
	boolean isEmitting = false;
	boolean sync = false;
	boolean waitAfterReceivedCommand = false;
	int waitingWindow = 0;

	// phase search of the incoming windows (TCPLike_Node_TX_BER)
	boolean syncTemp = false;
	boolean waitCondition = false;
	boolean tk_done = false;
	int waitTemp = 0;
	int ii = 0;
	int Tk = 0;
	int Tstar = 0;
	int Tsync = 0;
	long dati_max = 0;

	/** Number of packet types: TCPLike_Node_RX counts the received carriers per type in an array of this size. */
	protected int packetTypes = 100;
	protected int nextPacketType = 0;

	/**
	 * Replaced by the configured exportTimeLength; a value of 0 or less turns the periodic export
	 * off.
	 */
	private long localExportTime = 1000;

	/**
	 * Keyed by time step as a string, so a second entry in the same step replaces the first.
	 */
	private HashMap<String, String> releaseLog = new HashMap<String, String>();
	private HashMap<String, String> receiveSTART = new HashMap<String, String>();
	private HashMap<String, String> receiveSTOP = new HashMap<String, String>();
	private HashMap<String, String> receiveCUT = new HashMap<String, String>();

	public TCPLike_Node_TX(AbstractDomain domain, float x, float y, float z, int nodeNumberType, long emissionThreshold, List<LigandObserver> observer) {
		super(domain, x, y, z, nodeNumberType, observer);
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
		this.emissionThreshold = emissionThreshold;
		currentEmission = burstEmission;
		localExportTime = domain.getManager().configWrapper.exportTimeLength;

		try {
			// All six keys are required; a missing one, or any exception while reading them,
			// prints the warning and ends the program with status 1.
			if (!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-timeForEmission") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-patternSTART") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-patternSTOP") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-patternCUT") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-assimilationThreshold") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-timeForAssimilation")) {
				throw new Exception();
			}
			timeForEmission = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-timeForEmission").intValue();
			windowSize = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-timeForAssimilation").intValue();
			assimilationThreshold = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-assimilationThreshold").intValue();
			patternSTART = Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-patternSTART").intValue());
			patternSTOP = Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-patternSTOP").intValue());
			patternCUT = Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-patternCUT").intValue());
			// Reallocated after windowSize is read, since the field initializer sized it with the
			// default 100.
			circularBufferAssimilations = new int[windowSize];
		} catch (Exception e) {
			System.out.println();
			System.out.println(">>> WARNING! The transmitter node has not been configured for the EMISSION PATTERN!");
			System.out.println();
			System.out.println("    The simulation ends now");
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}

	@Override
	public void idle() {
		processInfo();
	}

	public void decode() {
		setState(new nIdle(this));
	}

	public void encode() {
		setState(new nIdle(this));
		getState().setExecutionTime(10);
	}

	public void searchNeighbor() {
	}

	public void processInfo() {
	}

	/**
	 * While emitting, releases a burst every timeForEmission steps.
	 */
	public void transmit() {
		// Without a START the node drops back to idle; while isEmitting holds, the countdown
		// advances once per call.
		if (!isEmitting) {
			setState(new nIdle(this));
			return;
		}
		countdownForEmission--;
		// With timeForEmission 3, a burst goes out every third call; the threshold is checked
		// after the release, so threshold 500 with bursts of 200 stops at 600.
		if (countdownForEmission <= 0) {
			int created = createCarriers(currentEmission);
			System.out.println(">>> TX Releasing CARRIERS!!! " + created);
			globalEmission += created;
			releaseTime = getManager().getCurrentTime();
			releaseLog.put(Long.toString(releaseTime), Integer.toString(created));
			countdownForEmission = timeForEmission;

			if (emissionThreshold > 0 && globalEmission >= emissionThreshold) {
				System.out.println(">>> TX emission threshold reached: " + globalEmission);
				isEmitting = false;
				setState(new nIdle(this));
			}
		}
	}

	public int createCarriers(int n) {
		int createdNow = 0;
		try {
			while (n > 0) {
				// Each carrier starts at the node centre in its inner domain; if a constructor
				// throws, the count made so far is returned but not added to carrierCreated.
				TCPLike_Carrier_A cc = new TCPLike_Carrier_A(getInnerDomain(), this, getCenter()[0], getCenter()[1], getCenter()[2], 5);
				cc.setMotionStrategy(BrownianMotion.getInstance());
				n--;
				createdNow++;
			}
			carrierCreated += createdNow;
			return createdNow;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createdNow;
	}

	/**
	 * Packet types are handed out in turn, 0 to packetTypes - 1, then again from 0.
	 */
	int getNextPacketType() {
		int type = nextPacketType;
		nextPacketType = (nextPacketType + 1) % packetTypes;
		return type;
	}

	@Override
	public void standardBehavior() {
		checkAssimilationPattern();
		emitsWithoutReceptors();
	}

	/**
	 * Until a command starts, the window is read at every step; its first '1' starts a pattern,
	 * whose next digits are read once per window. When the pattern is as long as the longest
	 * command it is decoded, and the node waits one window before listening again.
	 */
	public void checkAssimilationPattern() {
		// While listening, the sliding sum is tested at every call, so a pattern starts on the
		// first step whose window reaches the threshold.
		if (sync == false && waitAfterReceivedCommand == false) {
			if (getAssimilatedBit() == '1') {
				sync = true;
				waitingWindow = 0;
				receivedPattern = "1";
				// Evaluated even for the first digit, so when every pattern has one digit the
				// command is decoded at once.
				evaluatePattern();
			}
		} else {
			// With windowSize 100, waitingWindow climbs 1 to 99 over 99 calls and the 100th reads
			// the next digit or ends the pause, so digits are windowSize calls apart.
			if (waitingWindow < windowSize - 1) {
				waitingWindow++;
			} else {
				waitingWindow = 0;
				if (waitAfterReceivedCommand) {
					waitAfterReceivedCommand = false;
				} else {
					receivedPattern += getAssimilatedBit();
					evaluatePattern();
				}
			}
		}
	}

	private void evaluatePattern() {
		// Decoding waits for as many digits as the longest pattern; e.g. patterns 1100, 1010 and
		// 1110 need four.
		int maxLength = Math.max(patternSTART.length(), Math.max(patternSTOP.length(), patternCUT.length()));
		if (receivedPattern.length() < maxLength) {
			return;
		}
		// trailing zeros are the silent digits after a shorter pattern
		String command = stripTrailingZeros(receivedPattern);
		// Tried in the order START, STOP, CUT, so if two patterns strip to the same digits the
		// earlier wins; e.g. received 1100 strips to 11 and matches START 1100. A pattern matching
		// none is dropped, and the pause still follows.
		if (command.equals(stripTrailingZeros(patternSTART))) {
			receiveStart();
		} else if (command.equals(stripTrailingZeros(patternSTOP))) {
			receiveStop();
		} else if (command.equals(stripTrailingZeros(patternCUT))) {
			receiveCut();
		}
		receivedPattern = "";
		sync = false;
		waitAfterReceivedCommand = true;
		waitingWindow = 0;
	}

	private String stripTrailingZeros(String s) {
		int end = s.length();
		// E.g. 1100 gives 11 and 1000 gives 1; a string of zeros gives an empty one.
		while (end > 0 && s.charAt(end - 1) == '0') {
			end--;
		}
		return s.substring(0, end);
	}

	public void receiveStart() {
		System.out.println("======   RECEIVED START (TX)  ======");
		isEmitting = true;
		currentEmission = burstEmission;
		// A countdown of 0 makes the next transmit call release at once, and the burst size goes
		// back to burstEmission, undoing earlier CUTs.
		countdownForEmission = 0;
		setState(new nTransmit(this));
		getState().setExecutionTime(0);
		receiveSTART.put(Long.toString(getManager().getCurrentTime()), Integer.toString(currentEmission));
	}

	public void receiveStop() {
		System.out.println("======   RECEIVED STOP (TX)  ======");
		isEmitting = false;
		setState(new nIdle(this));
		receiveSTOP.put(Long.toString(getManager().getCurrentTime()), Long.toString(globalEmission));
	}

	public void receiveCut() {
		System.out.println("======   RECEIVED CUT (TX)  ======");
		// Integer halving, never below 1: 10, 5, 2, 1, 1.
		currentEmission = Math.max(1, currentEmission / 2);
		receiveCUT.put(Long.toString(getManager().getCurrentTime()), Integer.toString(currentEmission));
	}

	/**
	 * '1' when the assimilations of the last window reach assimilationThreshold.
	 */
	char getAssimilatedBit() {
		if (getCircularBufferAssimilationSum() >= assimilationThreshold) {
			return '1';
		}
		return '0';
	}

	public long getCircularBufferAssimilationSum() {
		long sum = 0;
		// Covers every slot, i.e. the catches of the last windowSize steps including the current
		// one.
		int size = circularBufferAssimilations.length;
		for (int i = 0; i < size; i++) {
			sum += circularBufferAssimilations[i];
		}
		return sum;
	}

	@Override
	public void exec() {
		try {
			timestep = getManager().getCurrentTime();
			// The slot last held the step windowSize steps ago; clearing it drops that step from
			// the sum, so the window slides one step per exec, and catches counted later in this
			// step land in the cleared slot.
			pos = (int) (timestep % windowSize);
			currentAssimilation = 0;
			circularBufferAssimilations[pos] = 0;

			super.exec();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void downloadInfoFrom(CarrierObj c, Receptor r) {
		informationCount++;
		currentAssimilation++;
		// Stores the running count instead of adding, since currentAssimilation already holds the
		// step's total.
		circularBufferAssimilations[pos] = currentAssimilation;
		c.destroy();
	}

	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();

		boolean hasToExport = false;
		long time = getManager().getCurrentTime();
		// Exports on each multiple of localExportTime; the positive test keeps the modulo from
		// dividing by zero.
		if (localExportTime > 0 && time % localExportTime == 0) {
			hasToExport = true;
		}

		// Outside export times and with all four logs empty, an empty map is returned.
		if (!hasToExport && releaseLog.size() == 0 && receiveSTART.size() == 0 && receiveSTOP.size() == 0 && receiveCUT.size() == 0) {
			return m;
		}

		m.put("Type", "TCPLike-TX-Node");
		float[] center = getCenter();
		float[] domainCenter = getDomain().getAbsCenter();
		m.put("ID", "TCPLike-TX-Node" + "-" + ID);
		m.put("X", (center[0] - domainCenter[0]));
		m.put("Y", (center[1] - domainCenter[1]));
		m.put("Z", (center[2] - domainCenter[2]));

		if (hasToExport) {
			m.put("CRON_TimeStep", time + "");
			// Cumulative since construction, not the count since the last export.
			m.put("CRON_Value", carrierCreated + "");
			m.put("CRON_Action", "TX emission");
		}

		putLog(m, releaseLog, "EMISSION", "release CARRIERS");
		putLog(m, receiveSTART, "START", "receive START");
		putLog(m, receiveSTOP, "STOP", "receive STOP");
		putLog(m, receiveCUT, "CUT", "receive CUT");

		m.putAll(getState().export());

		return m;
	}

	/**
	 * Puts each entry of the log as <prefix>_TimeStep_i, _Value_i and _Action_i, then
	 * <prefix>_TOTAL, and empties the log.
	 */
	static void putLog(Map<Object, Object> m, HashMap<String, String> log, String prefix, String action) {
		int i = 0;
		// HashMap order, so the index i follows iteration order rather than time order.
		Iterator it = log.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			m.put(prefix + "_TimeStep_" + i, pairs.getKey() + "");
			m.put(prefix + "_Value_" + i, pairs.getValue());
			m.put(prefix + "_Action_" + i, action);
			i++;
		}
		// The number of entries written, 0 for an empty log.
		m.put(prefix + "_TOTAL", i);
		log.clear();
	}

	@Override
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {
		// Placed at the given point and attached to one observer picked at random by
		// receptorSetup.
		float[] angles = convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
		float theta = angles[1];
		float fi = angles[0];

		TCPLike_ReceptorB r = new TCPLike_ReceptorB(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);
		receptorList.add(r);

		receptorSetup(r);
	}

	/**
	 * The receptors catch the carriers B of the receiver's commands.
	 */
	public void createReceptor(int n) {
		Receptor r = null;
		float theta = 0;
		float fi = 0;

		for (int i = 0; i < n; i++) {
			// Theta and fi come from two separate draws; the point lies on the sphere of radius
			// radius, theta measured from the z axis, so theta 0 gives (0, 0, radius).
			theta = getDomain().getMobilityModel().getRandomAngles()[0];
			fi = getDomain().getMobilityModel().getRandomAngles()[1];
			float[] coords = new float[3];
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));

			r = new TCPLike_ReceptorB(this, true, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler);
			receptorList.add(r);
			// Unlike createSingleReceptor, each receptor here is attached to its own observer.
			r.attachObs(r.getMyObserver());
		}
	}

	public void receptorSetup(Receptor r) {
		List<LigandObserver> obsList = getObsList();
		// nextInt needs a non-empty observer list; with size 0 it throws IllegalArgumentException.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}

	@Override
	public void setMotionStrategy() {
		motionStrategy = NoMotion.getInstance();
	}

	public String assignName() {
		return "TCPLike-TX Node";
	}
}
