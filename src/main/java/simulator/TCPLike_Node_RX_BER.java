package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;
import MainLibrary.nIdle;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Control node of the BER link: it sends bits to TCPLike_Node_TX_BER as bursts of carriers B, one
 * bit every timeForEmission steps ('1' = burst, '0' = silence). It first sends a '1' for the
 * synchronization of the TX node, repeated every timeout steps until the ACK (carriers A) comes
 * back; then it sends the data bits, the configured emissionPattern (state nTransmitBER) or random
 * bits (state nTransmitRandomBER). The bits sent are exported with their time step, to be compared
 * with the bits assimilated by the TX node.
 */
public class TCPLike_Node_RX_BER extends NodeObj {

	public int carrierCreated = 0;

	protected int timeForEmission = 0;
	protected int countdownForEmission = 0;
	protected String emissionPattern = "";
	protected int indexPattern = 0;

	protected boolean ackReceived = false;
	/**
	 * Default used when no "-timeout" entry is configured.
	 */
	protected int waitingTimeACK = 50000;
	/**
	 * -1 means no SYNC sent yet, so sendSync sends at once on the first bit time.
	 */
	protected long lastSync = -1;
	protected long timeACK = -1;

	private HashMap<String, String> sendSYNC = new HashMap<String, String>();
	private HashMap<String, String> sendBIT = new HashMap<String, String>();
	private HashMap<String, String> receiveACK = new HashMap<String, String>();

	public TCPLike_Node_RX_BER(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer) {
		super(domain, x, y, z, nodeNumberType, observer);
		getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
		setColor(Color.white);
		informationCount = 0;

		// A missing timeForEmission or emissionPattern entry ends the whole run with exit status
		// 1.
		try {
			if (!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-timeForEmission") ||
					!domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-emissionPattern")) {
				throw new Exception();
			}
			timeForEmission = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-timeForEmission").intValue();
			// The pattern is stored as a number and written back in decimal, so leading zeros are
			// lost: 0110 becomes "110".
			emissionPattern = Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-emissionPattern").intValue());
			if (domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType + "-timeout")) {
				waitingTimeACK = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType + "-timeout").intValue();
			}
		} catch (Exception e) {
			System.out.println();
			System.out.println(">>> WARNING! The BER node has not been configured for the EMISSION PATTERN!");
			System.out.println();
			System.out.println("    The simulation ends now");
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}

		setState(new nTransmitBER(this));
	}

	/**
	 * Sends the bits of emissionPattern, once; then the node goes idle.
	 */
	void transmitBER() {
		// The bit clock advances on every call, also while waiting for the ACK.
		if (!isBitTime()) {
			return;
		}
		// No data bit is consumed before the ACK; indexPattern stays at 0.
		if (!ackReceived) {
			sendSync();
		} else if (indexPattern < emissionPattern.length()) {
			sendBit(emissionPattern.charAt(indexPattern));
			indexPattern++;
		} else {
			// Reached at the bit time after the last digit, so the silence lasts one more bit.
			System.out.println("[RX NODE] end of the BER pattern");
			setState(new nIdle(this));
		}
	}

	/**
	 * Sends random bits, '0' and '1' with the same probability.
	 */
	void transmitRandomBER() {
		if (!isBitTime()) {
			return;
		}
		if (!ackReceived) {
			sendSync();
		} else {
			// In random mode the node never stops on its own.
			sendBit(rand.nextBoolean() ? '1' : '0');
		}
	}

	/**
	 * True once every timeForEmission calls, starting with the first.
	 */
	private boolean isBitTime() {
		// The countdown starts at 0, so the first call is a bit time; with timeForEmission 3,
		// calls 1, 4, 7 return true, and 0 or less makes every call one.
		countdownForEmission--;
		if (countdownForEmission <= 0) {
			countdownForEmission = timeForEmission;
			return true;
		}
		return false;
	}

	/**
	 * Without an ACK the '1' of synchronization is sent again after waitingTimeACK steps; the bit
	 * times in between stay silent, so the bit clock does not move.
	 */
	private void sendSync() {
		long now = getManager().getCurrentTime();
		// Checked only at bit times, so the real gap rounds up: bits every 100 steps from step 0
		// with a timeout of 250 send SYNCs at 0 and 300.
		if (lastSync < 0 || now - lastSync >= waitingTimeACK) {
			int created = createCarriers(burstEmission);
			lastSync = now;
			System.out.println("[RX NODE] send SYNC " + created + "   @ " + now);
			sendSYNC.put(Long.toString(now), Integer.toString(created));
		}
	}

	private void sendBit(char bit) {
		long now = getManager().getCurrentTime();
		// A '0' releases nothing but is still logged, so the export lists every bit.
		if (bit == '1') {
			createCarriers(burstEmission);
		}
		System.out.println("[RX NODE] send: " + bit + "   @ " + now);
		// Keyed by time step, so a second entry in the same step replaces the first.
		sendBIT.put(Long.toString(now), String.valueOf(bit));
	}

	public int createCarriers(int n) {
		int createdNow = 0;
		try {
			while (n > 0) {
				TCPLike_Carrier_B cc = new TCPLike_Carrier_B(getInnerDomain(), this, getCenter()[0], getCenter()[1], getCenter()[2], 4);
				cc.setMotionStrategy(BrownianMotion.getInstance());
				n--;
				createdNow++;
			}
			// Reached only when the loop completes; after an exception the count made so far is
			// returned but not added to carrierCreated.
			carrierCreated += createdNow;
			return createdNow;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createdNow;
	}

	/**
	 * The first carrier A is the ACK of the TX node: it is synchronized.
	 */
	@Override
	public void downloadInfoFrom(CarrierObj c, Receptor r) {
		informationCount++;
		// Only the first carrier A is the ACK; later ones and carriers of other types are just
		// counted and destroyed.
		if (!ackReceived && c instanceof TCPLike_Carrier_A) {
			ackReceived = true;
			timeACK = getManager().getCurrentTime();
			System.out.println("[RX NODE] received ACK   @ " + timeACK);
			// Value: steps from the last SYNC to the ACK.
			receiveACK.put(Long.toString(timeACK), Long.toString(timeACK - lastSync));
		}
		// Every downloaded carrier is destroyed, so none is counted twice.
		c.destroy();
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
	}

	public void transmit() {
	}

	public void searchNeighbor() {
	}

	public void processInfo() {
	}

	/**
	 * Exports only when a bit, a synchronization or the ACK has been logged since the last export.
	 */
	@Override
	public Map<Object, Object> specializedExport() {
		Map<Object, Object> m = new HashMap<Object, Object>();

		if (sendSYNC.size() == 0 && sendBIT.size() == 0 && receiveACK.size() == 0) {
			return m;
		}

		m.put("Type", assignName());
		float[] center = getCenter();
		float[] domainCenter = getDomain().getAbsCenter();
		m.put("ID", assignName() + "-" + ID);
		m.put("X", center[0] - domainCenter[0]);
		m.put("Y", center[1] - domainCenter[1]);
		m.put("Z", center[2] - domainCenter[2]);

		// putLog empties each log, so every entry is exported once.
		TCPLike_Node_TX.putLog(m, sendSYNC, "sendSYNC", "send SYNC");
		TCPLike_Node_TX.putLog(m, sendBIT, "sendBIT", "send BIT");
		TCPLike_Node_TX.putLog(m, receiveACK, "receiveACK", "receive ACK");

		m.putAll(getState().export());

		return m;
	}

	@Override
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType) {
		float[] angles = convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
		// convertSphericalAngles gives fi first and theta second.
		float theta = angles[1];
		float fi = angles[0];

		TCPLike_ReceptorA r = new TCPLike_ReceptorA(this, true, cdCenter, theta, fi, receptorRadius, receptorType, eventHandler);
		receptorList.add(r);

		receptorSetup(r);
	}

	/**
	 * The receptors catch the carriers A of the ACK.
	 */
	public void createReceptor(int n) {
		Receptor r = null;
		float theta = 0;
		float fi = 0;

		for (int i = 0; i < n; i++) {
			// Two separate calls, so theta and fi come from two different draws.
			theta = getDomain().getMobilityModel().getRandomAngles()[0];
			fi = getDomain().getMobilityModel().getRandomAngles()[1];
			float[] coords = new float[3];
			// Spherical to Cartesian on the node's own radius, theta measured from the z axis.
			coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
			coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
			coords[2] = (float) (radius * Math.cos(theta));

			// Needs a "<receptorNumberType>-radius" entry in receptorStateConfig.
			r = new TCPLike_ReceptorA(this, true, coords, theta, fi, getManager().configWrapper.receptorStateConfig.get(receptorNumberType + "-radius").shortValue(), receptorNumberType, eventHandler, i);
			receptorList.add(r);
			r.attachObs(r.getMyObserver());
		}
	}

	public void receptorSetup(Receptor r) {
		List<LigandObserver> obsList = getObsList();
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}

	@Override
	public void setMotionStrategy() {
		motionStrategy = NoMotion.getInstance();
	}

	public String assignName() {
		return "TCPLike_BER-RX Node";
	}
}
