/*
 * Runs the "FreeDiffusion" scenario through Launcher.run with options as a user would, then checks
 * the receiver's counters, the carriers left in the cube and the files written to the working
 * directory. receiver finds the SimpleRX in the root's first child, carriers counts the carriers
 * still there, and read loads the newest file with a given prefix. Several tests check that every
 * carrier of the burst of 40 is accounted for: downloaded, still in the cube, or caught but not
 * yet downloaded.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.NanoObj;
import MainLibrary.Receptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * The free-diffusion link and its exports, run through the start as a user runs them.
 */
class FreeDiffusionTest {

	/**
	 * Returns the first SimpleRX among the disposed objects of the root's first child, or fails
	 * the test if there is none.
	 */
	static SimpleRX receiver(iManager m) {
		for (NanoObj n : m.rootDomain.getAllChildDomains().get(0).getAllDisposedObj()) {
			if (n instanceof SimpleRX) {
				return (SimpleRX) n;
			}
		}
		throw new AssertionError("no receiver");
	}

	static int carriers(iManager m) {
		return m.rootDomain.getAllChildDomains().get(0).carrierList.size();
	}

	/**
	 * The newest output file whose name begins with prefix.
	 */
	static String read(String prefix) throws Exception {
		File newest = null;
		for (File f : new File(".").listFiles()) {
			// Picks the most recently modified file with the prefix, so files left by earlier runs
			// are not read by mistake.
			if (f.getName().startsWith(prefix) && (newest == null || f.lastModified() > newest.lastModified())) {
				newest = f;
			}
		}
		if (newest == null) {
			throw new AssertionError("no file " + prefix);
		}
		// Decoded with the platform's default charset.
		return new String(Files.readAllBytes(newest.toPath()));
	}

	@Test
	void absorbingReceiverCountsAndDestroysEveryCarrierThatEnters() throws Exception {
		iManager m = Launcher.run(new String[] {"FreeDiffusion", "-steps2000", "-burst40", "-simDistance50", "-absorbentReceiver", "-outTXT"});
		SimpleRX rx = receiver(m);
		assertTrue(rx.informationCount > 0);
		// Absorbed carriers plus those still in the cube must total the burst of 40, so none is
		// lost or counted twice.
		assertEquals(40, rx.informationCount + carriers(m));
		assertTrue(read("export_id").contains("CRON_Value=" + rx.informationCount));
	}

	@Test
	void reflectingReceiverDownloadsThroughItsReceptors() {
		iManager m = Launcher.run(new String[] {"FreeDiffusion", "-steps2000", "-burst40", "-simDistance50", "-receptorStats"});
		SimpleRX rx = receiver(m);
		assertTrue(rx.served > 0);
		assertTrue(rx.missed > 0);
		// a served carrier is downloaded one step after its receptor caught it
		assertTrue(rx.informationCount == rx.served || rx.informationCount == rx.served - 1);
		// Carriers served but not yet downloaded make up the remainder of the 40.
		assertEquals(40, rx.informationCount + carriers(m) + (rx.served - rx.informationCount));
	}

	@Test
	void rejectingReceiverDownloadsNothing() {
		iManager m = Launcher.run(new String[] {"FreeDiffusion", "-steps1500", "-burst40", "-simDistance50", "-rejectingReceiver", "-absorbentReceiver"});
		SimpleRX rx = receiver(m);
		// A rejecting receiver downloads nothing, and all 40 carriers stay in the cube.
		assertEquals(0, rx.informationCount);
		assertTrue(rx.missed > 0);
		assertEquals(40, carriers(m));
	}

	@Test
	void executionTimeCollisionsAndDebugExportsWriteEveryStep() throws Exception {
		Launcher.run(new String[] {"FreeDiffusion", "-steps20", "-burst5", "-outExecutionTime", "-outCollisions", "-outDebug"});
		List<String> counts = List.of(read("Collisions_exportID").split("\n"));
		// the living nodes (TX and RX), none of them a platelet
		assertEquals("2 0", counts.get(0));
		// the transmitter exports every step: its collision and information counts
		assertTrue(counts.get(20).startsWith("20 ") && counts.get(20).matches("20 \\d+ 0 .*"), counts.get(20));
		List<String> rows = List.of(read("ExecutionTime_export").split("\n"));
		// The execution-time file starts with this header and must hold a row for step 20.
		assertEquals("TimeStep[cycles] CPUTime[ms] StepDuration[ms]", rows.get(0));
		assertTrue(rows.stream().anyMatch(r -> r.startsWith("20 ")));
		assertTrue(read("DEBUG_BLOOD").contains("SimpleTX-"));
	}

	@Test
	void consoleLineEveryPrintTimeOnScreenSteps() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Launcher.run(new String[] {"FreeDiffusion", "-steps200", "-burst5"});
		} finally {
			System.setOut(out);
		}
		String console = buffer.toString();
		// At step 100 the elapsed time is 5.0E-4 s, which is 5e-6 s per step, with 7 living
		// objects. Step 150 must print nothing, so a line appears only every 100 steps in this
		// run.
		assertTrue(console.contains("[TimeStep: 100] - [ElapsedTime: 5.0E-4 s] - Living Obj: 7 - (CPU Time: "), console);
		assertTrue(console.contains("[TimeStep: 200] - [ElapsedTime: 0.001 s] - Living Obj: "));
		assertTrue(!console.contains("[TimeStep: 150]"));
	}

	@Test
	void receptorMapOfTheReceiverEvery100000Steps() throws Exception {
		Launcher.run(new String[] {"FreeDiffusion", "-steps100000", "-burst5", "-receptorStats", "-outExecutionTime"});
		Thread.sleep(1000);
		String[] lines = read("RX_Receptors_Map").trim().split("\n");
		// 100000 steps must give 100 map rows, each made of five space-separated fields of the
		// shape shown.
		assertEquals(100, lines.length);
		assertTrue(lines[0].matches("\\d+ 1 \\S+ \\S+ \\d+"), lines[0]);
	}

	@Test
	void aFailingBoundCheckStillReleasesTheWaitingCaller() {
		iManager m = new iManager(new FreeDiffusionModel(), null, null, false);
		List<NanoObj> carriers = new ArrayList<NanoObj>();
		carriers.add(new TCPLike_Carrier_A(m.rootDomain, 0, 0, 0, 5));
		CountDownLatch latch = new CountDownLatch(1);
		// the root domain has no collision strategy, so the bound check throws
		assertThrows(NullPointerException.class, () -> new CheckInnerDomainCollisionThread(0, 1, m.rootDomain, carriers, latch).run());
		// The run throws, yet the latch must still have been counted down.
		assertEquals(0, latch.getCount());
	}

	@Test
	void movingAnEmptyListReturns() {
		FreeDiffusionModel model = new FreeDiffusionModel();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new NewDiffusionThreadingStrategy(model).move(new ArrayList<NanoObj>()));
	}

	@Test
	void nodesStandInTheCubeByDefault() {
		// Uses createNetwork directly without running any steps. Every node must lie inside the
		// cube, with the receiver at x 1000000.
		iManager m = new iManager(new FreeDiffusionModel("FreeDiffusion"), null, null, false);
		BloodFlowTest.quietly(() -> m.createNetwork());
		CubicDomain cube = (CubicDomain) m.rootDomain.getAllChildDomains().get(0);
		for (NanoObj n : cube.getAllDisposedObj()) {
			assertTrue(cube.isInside(n), n.getCenter()[0] + " " + n.getCenter()[1]);
		}
		assertEquals(1000000, receiver(m).getCenter()[0], 1);
	}

	@Test
	void receptorStatsCountACarrierOnceAndAReceiverWithoutReceptorsRelocates() {
		SimpleRX rx = receiver(Launcher.run(new String[] {"FreeDiffusion", "-steps1", "-receptorStats"}));
		// two receptors at one spot, the first busy: the carrier on them is served, not busy
		Receptor first = rx.receptorList.get(0);
		Receptor second = rx.receptorList.get(1);
		// Moves the second receptor onto the first, which the next call makes busy with another
		// carrier.
		second.cx = first.cx;
		second.cy = first.cy;
		second.cz = first.cz;
		float[] at = first.getAbsoluteCoords();
		first.configureForDownload(new TCPLike_Carrier_A(rx.getDomain(), at[0], at[1], at[2], 5));
		TCPLike_Carrier_A c = new TCPLike_Carrier_A(rx.getDomain(), at[0], at[1], at[2], 5);
		c.setVelocityComponent(0, 0, 0);
		// The still carrier reaches the free second receptor, so it is counted once as served and
		// not as busy.
		rx.checkIncomingCarrier(c);
		assertEquals(1, rx.served);
		assertEquals(0, rx.busy);
		// With no receptors left, an arriving carrier must not be counted as missed.
		rx.receptorList.clear();
		rx.checkIncomingCarrier(new TCPLike_Carrier_A(rx.getDomain(), at[0], at[1], at[2], 5));
		assertEquals(0, rx.missed);
	}
}
