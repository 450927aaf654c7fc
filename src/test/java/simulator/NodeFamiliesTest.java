package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.LigandObserver;
import MainLibrary.Manager;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The TCP-like link, its test circuit and the BER link run from their scenarios; the rules of the
 * link and the cells answering CD40L, which no scenario places, are placed in a cube of a manager
 * and run through the framework.
 */
class NodeFamiliesTest {

	/**
	 * Keeps every map the manager exports.
	 */
	static class Recorder extends OutputStrategy {
		List<Map<Object, Object>> maps = Collections.synchronizedList(new ArrayList<Map<Object, Object>>());

		public void export(Map<Object, Object> results) {
			// A copy, so later changes to the map passed in do not alter what was recorded.
			maps.add(new java.util.HashMap<Object, Object>(results));
		}

		/**
		 * The values of the key in the maps of the given type.
		 */
		List<Object> values(String type, String key) {
			List<Object> list = new ArrayList<Object>();
			// Iterating a synchronized list must hold its lock, or a concurrent export can throw
			// ConcurrentModificationException.
			synchronized (maps) {
				for (Map<Object, Object> m : maps) {
					// Also true for maps without a Type: the comparison is made on the argument.
					if (type.equals(m.get("Type")) && m.containsKey(key)) {
						list.add(m.get(key));
					}
				}
			}
			return list;
		}

		public void close() {
		}

		public void initialize(Manager m) {
		}

		public void update(String s) {
		}
	}

	iManager manager;
	CubicDomain cube;
	Recorder recorder = new Recorder();
	List<LigandObserver> obs = new ArrayList<LigandObserver>();

	@BeforeEach
	void setUp() {
		manager = new iManager(new FreeDiffusionModel(), recorder, null, false);
		cube = new CubicDomain(manager.rootDomain, new FreeDiffusionModel(manager.rootDomain), new TCPLike_CubicStrategy(0), false, false, 500000,
				new float[] {1e6f, 1e6f, 1e6f}, false);
		// Each node built in a test uses these observers.
		obs.add(TCPLike_CarrierA_Observer.getInstance());
		obs.add(TCPLike_CarrierB_Observer.getInstance());
	}

	/**
	 * The scenario's model as the Launcher builds it, the nodes 300 nm apart, its exports recorded.
	 */
	void start(String scenario) {
		FreeDiffusionModel model = (FreeDiffusionModel) Launcher.createModel(scenario);
		model.simDistance = 300;
		manager = new iManager(model, recorder, null, false);
		manager.createNetwork();
		// The scenario's cube is the first child of the root.
		cube = (CubicDomain) manager.rootDomain.getAllChildDomains().get(0);
	}

	<T> T node(Class<T> type) {
		for (NanoObj n : cube.getAllDisposedObj()) {
			if (type.isInstance(n)) {
				return type.cast(n);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	void run(int steps) {
		BloodFlowTest.quietly(() -> {
			for (int i = 0; i < steps; i++) {
				manager.nextSimulationStep();
			}
		});
	}

	static int sum(List<Object> values) {
		// The recorded values may be numbers or text; both are parsed from their string form.
		return values.stream().mapToInt(v -> Integer.parseInt("" + v)).sum();
	}

	@Test
	void tcpLikeReceiverSendsStartAndTheTransmitterDecodesIt() {
		start("TCPLike");
		run(6000);
		// START is one burst of 1500 carriers B; the transmitter reads it in three windows of its
		// assimilations (100), releases its carriers A, and the first to come back gives the RTT
		assertEquals(1500, sum(recorder.values("TCPLike-RX-Node", "START_Value_0")));
		String tx = "TCPLike-TX-Node";
		assertEquals(1, sum(recorder.values(tx, "START_TOTAL")));
		assertEquals(0, sum(recorder.values(tx, "STOP_TOTAL")) + sum(recorder.values(tx, "CUT_TOTAL")));
		assertEquals(1, recorder.values("TCPLike-RX-Node", "RTT_Value_0").size());
	}

	@Test
	void receiverVariantsRunTheSameWay() {
		start("TCPLikeMolComML");
		TCPLike_Node_RX_MolComML rx = node(TCPLike_Node_RX_MolComML.class);
		TCPLike_Node_TX_Punctiform tx = node(TCPLike_Node_TX_Punctiform.class);
		run(300);
		// The START burst, as in the plain TCP-like run.
		assertEquals(1500, rx.carrierCreated);
		assertTrue(tx.informationCount > 0);
		// the only-CUT receiver counts the burst of the test transmitter
		start("TCPLikeOnlyCUT");
		TCPLike_Node_RX_OnlyCUT cutter = node(TCPLike_Node_RX_OnlyCUT.class);
		run(2500);
		assertTrue(cutter.informationCount > 0);
	}

	@Test
	void roundTripIsFromTheLastStartSymbolToTheFirstCarrierBack() {
		// No sendStart call: START is decided on the first step by the node itself (see the
		// comment below).
		TCPLike_Node_RX rx = new TCPLike_Node_RX(cube, 1e6f, 1e6f, 1e6f, 7, obs);
		run(50);
		int start = Integer.parseInt("" + recorder.values("TCPLike-RX-Node", "START_TimeStep_0").get(0));
		// Downloaded directly, after 50 steps (0 to 49), onto the first receptor.
		rx.downloadInfoFrom(new TCPLike_Carrier_A(cube, 1100000f, 1e6f, 1e6f, 5), rx.receptorList.get(0));
		run(1);
		// START was decided at step 0 and its one symbol released at step 1
		assertEquals(0, start);
		// 50 − 1: counted from the release at step 1, not from the decision at step 0.
		assertEquals(List.of("49"), recorder.values("TCPLike-RX-Node", "RTT_Value_0"));
	}

	@Test
	void transmitterDecodesWindowsOfAssimilationsIntoCommands() {
		TCPLike_Node_TX tx = new TCPLike_Node_TX(cube, 1001300f, 1e6f, 1e6f, 6, 0, obs);
		// One step at a time, so the carriers arrive exactly at steps 10 and 1000.
		for (int step = 0; step < 6100; step++) {
			// 120 carriers start the pattern, 120 more come in its next window, then silence:
			// 110, that is STOP
			if (step == 10 || step == 1000) {
				for (int i = 0; i < 120; i++) {
					tx.downloadInfoFrom(new TCPLike_Carrier_B(cube, 1100000f, 1e6f, 1e6f, 4), null);
				}
			}
			run(1);
		}
		assertEquals(1, sum(recorder.values("TCPLike-TX-Node", "STOP_TOTAL")));
		assertEquals(0, sum(recorder.values("TCPLike-TX-Node", "START_TOTAL")) + sum(recorder.values("TCPLike-TX-Node", "CUT_TOTAL")));
	}

	@Test
	void berTransmitterCountsOneBitPerWindowOnceSynchronised() {
		start("TCPLikeBER");
		TCPLike_Node_TX_BER tx = node(TCPLike_Node_TX_BER.class);
		run(7200);
		List<Integer> bits = recorder.values(tx.name, "ASSIMILATION_TimeStep_0").stream().map(v -> Integer.parseInt("" + v)).sorted().toList();
		assertTrue(bits.size() >= 3, "" + bits);
		for (int i = 1; i < bits.size(); i++) {
			// The assimilations are sorted first, so each gap is one 2000-step window.
			assertEquals(2000, bits.get(i) - bits.get(i - 1));
		}
		assertEquals(1, sum(recorder.values(tx.name, "sendACK_TOTAL")));
	}

	@Test
	void testTransmitterBurstsOnceAndTheTestReceiverCounts() {
		start("TCPLikeTest");
		TCPLike_TEST_RX rx = node(TCPLike_TEST_RX.class);
		TCPLike_TEST_TX tx = node(TCPLike_TEST_TX.class);
		run(3000);
		assertEquals(100, tx.carrierCreated);
		assertTrue(rx.informationCount > 0);
		// No carrier is lost: each is either counted by the receiver or still in the cube.
		assertEquals(100, rx.informationCount + cube.carrierList.size());
	}

	@Test
	void cellsReceiveCd40lThroughTheirReceptorsAndTheThCellAnswers() {
		List<LigandObserver> cd40l = new ArrayList<LigandObserver>();
		cd40l.add(CD40LObserver.getInstance());
		HUVEC huvec = new HUVEC(cube, 1e6f, 1e6f, 1e6f, 11, cd40l);
		THCell th = new THCell(cube, 1020000f, 1e6f, 1e6f, 18, cd40l);
		for (NodeObj cell : new NodeObj[] {huvec, th}) {
			// a ligand on one of the cell's receptors is caught, then downloaded
			float[] r = cell.receptorList.get(0).getAbsoluteCoords();
			CD40LCarrier ligand = new CD40LCarrier(cube, r[0], r[1], r[2], 1);
			cell.checkIncomingCarrier(ligand);
			run(1);
			assertEquals(1, cell.informationCount);
			assertEquals(0, ligand.getTimeToLive());
		}
		// after its first download the T helper cell releases its own burst of CD40L (type 0)
		run(6);
		long answers = cube.carrierList.stream().filter(c -> c instanceof CD40LCarrier).count() + th.getInnerDomain().undisposedCarrierList.size();
		// (some are still on their way out through its receptors, or caught back)
		assertTrue(answers > 25 && answers <= 50, "" + answers);
	}

	@Test
	void linearEstimatorsProjectRatesBelowOneCarrierPerStep() {
		// 10 carriers in the 20 steps since the CUT, or 100 in the window of a 2000-step symbol:
		// 0.5 or 0.05 a step, which over the RTT and STOP (6000 steps) reach the 50 of a STOP
		for (long now : new long[] {20, 3000}) {
			TCPLike_Node_RX rx = new TCPLike_Node_RX(cube, 1e6f, 1e6f, 1e6f, 7, obs);
			rx.informationCount = 10;
			rx.circularBufferAssimilations[0] = 100;
			rx.t_now = now;
			rx.estimatedRTT = 4000;
			rx.timeStop = 2000;
			rx.linearEstimation();
			assertTrue(rx.wait2RTTAfterSTOP, "" + now);
			// The MolComML variant, with the extra 500, must reach the same decision from the same
			// counts.
			TCPLike_Node_RX_MolComML ml = new TCPLike_Node_RX_MolComML(cube, 1e6f, 1e6f, 1e6f, 7, 500, obs);
			ml.informationCount = 10;
			ml.circularBufferAssimilations[0] = 100;
			ml.t_now = now;
			ml.estimatedRTT = 4000;
			ml.timeStop = 2000;
			ml.linearEstimation();
			assertTrue(ml.wait2RTTAfterSTOP, "" + now);
		}
	}

	@Test
	void onlyCutReceiverTakesTheRoundTripFromItsStart() {
		TCPLike_Node_RX_OnlyCUT rx = new TCPLike_Node_RX_OnlyCUT(cube, 1e6f, 1e6f, 1e6f, 7, obs);
		rx.sendStart();
		run(50);
		rx.downloadInfoFrom(new TCPLike_Carrier_A(cube, 1100000f, 1e6f, 1e6f, 5), rx.receptorList.get(0));
		run(1);
		// 50, not 49 as for the plain receiver: counted from sendStart at step 0.
		assertEquals(List.of("50"), recorder.values("TCPLike-RX-Node", "RTT_Value_0"));
	}
}
