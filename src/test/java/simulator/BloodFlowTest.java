/*
 * Exercises the blood-flow simulator in two ways: whole scenarios started through Launcher.run
 * with command-line style options, and single flow rules checked on a vessel built by hand. Two
 * helpers serve every test: all filters a domain's disposed objects by type, and quietly runs a
 * block with standard output captured so the console text can be checked or dropped. The fields
 * model and vessel are shared state for the rule tests, so each of those must call vessel() before
 * cell() places red cells in it. One test starts the program in a child JVM, and the last one
 * reads a stored run back through OutputDBMySQLTest's queries.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.AbstractDomain;
import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The blood-flow scenarios from the start, and the flow rules they rest on.
 */
class BloodFlowTest {

	/**
	 * Walks getAllDisposedObj once and keeps, in order, each object that is an instance of type,
	 * so subclasses match too. When nothing matches it returns an empty list, and callers that
	 * call get(0) on it then fail with an index error.
	 */
	static <T> List<T> all(AbstractDomain d, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (NanoObj n : d.getAllDisposedObj()) {
			if (type.isInstance(n)) {
				list.add(type.cast(n));
			}
		}
		return list;
	}

	/**
	 * Swaps System.out for an in-memory stream while r runs, and restores the old stream in the
	 * finally block so a throwing block still leaves the console in place. In that case the
	 * exception propagates and no text is returned; otherwise everything printed comes back,
	 * decoded with the platform charset.
	 */
	static String quietly(Runnable r) {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(buffer));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void endothelialVesselIsLinedAndItsCellsFlowAlongIt() {
		// A lambda cannot assign a local variable, so a one-element array carries the manager out
		// of quietly.
		iManager[] m = new iManager[1];
		quietly(() -> m[0] = Launcher.run(new String[] {"Endothelial", "-vmean0.0005", "-ECReceptor2", "-steps40"}));
		// The vessel is taken as the root domain's first child, and the cast fails if the scenario
		// laid out another domain there.
		CylindricBloodVesselDomain vessel = (CylindricBloodVesselDomain) m[0].rootDomain.getAllChildDomains().get(0);
		assertEquals(235 * 13, vessel.getAllChildDomains().size());
		List<NanoObj> cells = vessel.getAllDisposedObj();
		assertEquals(40, cells.size());
		assertEquals(1, all(vessel, Macrophage.class).size());
		// the plasma drags the cells along the axis, towards +y (a collision may push one back)
		double along = 0;
		for (NanoObj c : cells) {
			along += c.getVelocityComponentMM()[1];
		}
		assertTrue(along > 0);
	}

	@Test
	void ctcVesselFillsThenReceivesItsCtc() {
		iManager[] m = new iManager[1];
		quietly(() -> m[0] = Launcher.run(new String[] {"CTC", "-vmean0.0005", "-vesselLength300000", "-concRBC1000000", "-concWBC10000",
				"-concPLA100000", "-typeRBC14", "-typeWBC15", "-typePLA13", "-typeCTC16", "-typeRXCTC17", "-latCTC0.5", "-latRXCTC0.5",
				"-distanceFromCTC100000", "-creationTimeCTC0.0001", "-steps25"}));
		CylindricBloodVesselDomain vessel = (CylindricBloodVesselDomain) m[0].rootDomain.getAllChildDomains().get(0);
		// getCellCount is read as at least three counters, and each of the first three must pass
		// its own floor; all three are printed if the check fails.
		long[] cells = ((LivingBloodObjObserver) vessel.getLivingObjObserver()).getCellCount();
		assertTrue(cells[0] > 100 && cells[1] > 0 && cells[2] > 10, cells[0] + " " + cells[1] + " " + cells[2]);
		assertEquals(1, all(vessel, CTC_RX.class).size());
		// created at 1e-4 s, the 20th step of 5 us
		CTC ctc = all(vessel, CTC.class).get(0);
		// The CTC must be flagged for export, and its export map must report the type under the
		// key "Typev".
		assertTrue(ctc.exportThis && "CTC".equals(ctc.export().get("Typev")));
	}

	@Test
	void databaseNetworkIsBuiltAndNothingMoves() {
		iManager[] m = new iManager[1];
		quietly(() -> m[0] = Launcher.run(new String[] {"DbCreation", "-steps20"}));
		CylindricDomain cylinder = (CylindricDomain) m[0].rootDomain.getAllChildDomains().get(0);
		// The DbCreation layout puts a domain with ID "CUBE" first among the cylinder's children.
		assertEquals("CUBE", cylinder.getAllChildDomains().get(0).ID);
		Platelet platelet = all(cylinder, Platelet.class).get(0);
		// A delta of 0 demands the platelet's coordinates exactly.
		assertEquals(107500, platelet.getCenter()[0], 0);
		assertEquals(1300000, platelet.getCenter()[1], 0);
	}

	@Test
	void withoutTheMeanVelocityTheRunsStop() throws Exception {
		for (String scenario : new String[] {"Endothelial", "CTC"}) {
			// Starts simulator.Launcher's main in a child JVM, using the test's own java binary
			// and class path, and merges stderr into stdout so one stream holds all output; no
			// -vmean option is passed.
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
					"simulator.Launcher", scenario, "-ECReceptor1", "-vesselLength200000").redirectErrorStream(true).start();
			// Reads the child's output to its end before waitFor, so a full pipe buffer cannot
			// stall the child.
			String out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining("\n"));
			// The exit code must be 0 even though the run stopped. The message must show the
			// example option, and no time-step line may have been printed.
			assertEquals(0, p.waitFor());
			assertTrue(out.contains(">>> ERROR - Simulation STOPPED!") && out.contains("(eg:  -vmean0.0005)"), out);
			assertTrue(!out.contains("[TimeStep:"));
		}
	}

	@Test
	void txPlateletJoinsAfterPointTwoSecondsAndReleasesItsCd40l() {
		BloodFlowModel model = new BloodFlowModel("Endothelial");
		model.meanFlowVel = 0.0005f;
		model.ECReceptor = 1;
		// The manager is built directly, not through Launcher, so that timeUnit can be changed
		// before createNetwork lays out the network.
		iManager m = new iManager(model, null, null, false);
		// steps of 0.1 s: the transmitter comes after the second step
		m.configWrapper.timeUnit = 100000000;
		quietly(() -> {
			m.createNetwork();
			m.run(10);
		});
		CylindricBloodVesselDomain vessel = (CylindricBloodVesselDomain) m.rootDomain.getAllChildDomains().get(0);
		PlateletVesselTX tx = all(vessel, PlateletVesselTX.class).get(0);
		// After 10 steps the transmitter must have created 100 carriers, and all 100 must still be
		// in the vessel as CD40LCarrier objects.
		assertEquals(100, tx.carrierCreated);
		assertEquals(100, all(vessel, CD40LCarrier.class).size());
	}

	/**
	 * Shared by the rule tests below. JUnit 5 creates a new test instance per method by default,
	 * so each test gets fresh fields once it calls vessel().
	 */
	BloodFlowModel model;
	CylindricBloodVesselDomain vessel;

	/**
	 * Builds a fresh manager and a vessel under its root domain with a mean flow of 0.0005. The
	 * tests below treat 30000 as the wall's radial distance and y as the vessel axis.
	 */
	void vessel() {
		model = new BloodFlowModel("vessel");
		model.meanFlowVel = 0.0005f;
		iManager m = new iManager(model, null, null, false);
		vessel = new CylindricBloodVesselDomain(m.rootDomain, model, new CylindricStrategyBloodVessel(1), false, false, 100000, 30000, new float[] {0, 0, 0}, false, 2);
	}

	/**
	 * Creates a red cell of type 14 at (x, y, 0) that observes CD40L; later tests find it among
	 * the vessel's disposed objects, so construction registers it. The velocity is set as the
	 * magnitude of (vx, vy) plus the two angles getVelocityAngles gives for it; for example, (200,
	 * 100) becomes a speed of about 223.6.
	 */
	RedBloodCell cell(float x, float y, float vx, float vy) {
		List<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(CD40LObserver.getInstance());
		RedBloodCell c = new RedBloodCell(vessel, x, y, 0, 14, obs);
		float[] angles = c.getVelocityAngles(vx, vy, 0);
		c.setVelocityComponent((float) Math.sqrt(vx * vx + vy * vy), angles[0], angles[1]);
		return c;
	}

	@Test
	void plasmaFlowsFastestOnTheAxisAndStillAtTheWall() {
		vessel();
		// The Poiseuille profile: on the axis the speed is twice the mean, 0.001. At x 15000 the
		// radial fraction is 0.5, giving 0.001·(1−0.25)=0.00075, and at x −30000, on the wall, the
		// speed is 0. The y coordinate plays no part because it runs along the axis.
		assertEquals(0.001f, model.getPoiseuilleVelocity(vessel, cell(0, 0, 0, 0)), 1e-6);
		assertEquals(0.00075f, model.getPoiseuilleVelocity(vessel, cell(15000, 20000, 0, 0)), 1e-6);
		assertEquals(0, model.getPoiseuilleVelocity(vessel, cell(-30000, -20000, 0, 0)), 1e-6);
	}

	@Test
	void wallBouncesInelasticallyAndBasesLetCellsOut() {
		vessel();
		// The first cell overlaps the wall at x 26100 and moves outward; the second sits near the
		// +y base and moves along the axis.
		RedBloodCell wall = cell(26100, 0, 200, 100);
		RedBloodCell base = cell(0, 46500, 0, 200);
		// Bound collisions must first be registered for every disposed object, because
		// avoidCollision resolves only what is already listed.
		vessel.getCollisionStrategy().checkInternalCollisionBound(vessel.getAllDisposedObj());
		model.avoidCollision(vessel);
		// back inside, the velocity across the wall reversed and halved, along it scaled by 0.8
		assertTrue(wall.getCenter()[0] + wall.getRadius() <= 30000);
		assertEquals(-100, wall.getVelocityComponent()[0], 1e-2);
		assertEquals(80, wall.getVelocityComponent()[1], 1e-2);
		// The cell leaving through a base gets a time to live of zero, is counted in destroyedCell
		// and is removed, so only the wall cell is left.
		assertEquals(0, base.getTimeToLive());
		assertEquals(1, vessel.destroyedCell);
		assertEquals(1, vessel.getAllDisposedObj().size());
	}

	@Test
	void wallCellsAndMacrophagesAssimilateCd40l() {
		vessel();
		List<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(CD40LObserver.getInstance());
		com.threed.jpct.SimpleVector axis = new com.threed.jpct.SimpleVector(0f, 1f, 0f);
		com.threed.jpct.SimpleVector outward = new com.threed.jpct.SimpleVector(1f, 0f, 0f);
		// a small cube, its receptors on the 10 nm of wall in front of it
		CubicReceptorDomain cube = new CubicReceptorDomain(vessel, model, new CubicReceptorStrategy(1), false, true, 10, new float[] {30000, 0, 0}, 2, 5, obs, false);
		cube.setDirectionP(outward);
		cube.setDirectionN(axis);
		cube.createReceptorsForHUVEC(5, 100000, 0, new com.threed.jpct.SimpleVector(0f, 0f, 0f), axis);
		// The carrier is created at 29980 and then moved to 29990, inside the cube's bound. The
		// external check registers the hit, avoidCollision resolves it and trigger lets the cube
		// assimilate it, so the order of the calls matters.
		CD40LCarrier ligand = new CD40LCarrier(vessel, 29980, 0, 0, 1);
		ligand.setCenter(29990, 0, 0);
		cube.getCollisionStrategy().checkExternalCollisionBound(cube, ligand);
		model.avoidCollision(vessel);
		cube.trigger();
		assertEquals(0, ligand.getTimeToLive());
		assertEquals(1, cube.export().get("Assimilations"));

		Macrophage macrophage = new Macrophage(vessel, 0, 20000, 0, 15, obs);
		// The carrier is placed exactly on the macrophage's first receptor so checkIncomingCarrier
		// catches it; exec then downloads it, and it is counted once.
		float[] r = macrophage.receptorList.get(0).getAbsoluteCoords();
		CD40LCarrier other = new CD40LCarrier(vessel, r[0], r[1], r[2], 1);
		macrophage.checkIncomingCarrier(other);
		macrophage.exec();
		assertEquals(1, macrophage.informationCount);
		assertEquals(1, macrophage.export().get("Assimilationsv"));
	}

	@Test
	void twoCellsMeetingHeadOnExchangeTheirVelocities() {
		vessel();
		// The centres start 7800 apart, yet afterwards they must be at least 8000 apart.
		// relocateObjs must therefore both swap the velocities and push the cells apart.
		RedBloodCell a = cell(-3900, 0, 100, 0);
		RedBloodCell b = cell(3900, 0, -100, 0);
		model.relocateObjs(a, b);
		assertEquals(-100, a.getVelocityComponent()[0], 1);
		assertEquals(100, b.getVelocityComponent()[0], 1);
		assertTrue(b.getCenter()[0] - a.getCenter()[0] >= 8000 - 1);
	}

	@Test
	void aCellCaughtUpFromBehindTakesTheOthersVelocity() {
		vessel();
		// the one in front moves away from the other, in either order and in every pair rule
		for (int order = 0; order < 2; order++) {
			for (int rule = 0; rule < 3; rule++) {
				RedBloodCell front = cell(order == 0 ? 3900 : -3900, 0, order == 0 ? 50 : -50, 0);
				RedBloodCell back = cell(order == 0 ? -3900 : 3900, 0, order == 0 ? 100 : -100, 0);
				RedBloodCell first = order == 0 ? front : back;
				RedBloodCell second = order == 0 ? back : front;
				if (rule == 0) {
					model.relocateObjs(first, second);
				} else if (rule == 1) {
					model.relocateObjs_FOR_STATIC_PLATELET(first, second);
				} else {
					model.relocateObjs_OLDBLOODFLOW(first, second);
				}
				assertEquals(order == 0 ? 100 : -100, front.getVelocityComponent()[0], 1, order + " " + rule);
				assertEquals(order == 0 ? 50 : -50, back.getVelocityComponent()[0], 1, order + " " + rule);
			}
		}
	}

	@Test
	void simpleVectorCollisionKeepsSpeedsAndBacksOffAtTheClosingSpeed() {
		vessel();
		quietly(() -> {
			// head-on: the velocities are exchanged at their size in nm per step
			RedBloodCell a = cell(-3900, 0, 100, 0);
			RedBloodCell b = cell(3900, 0, -100, 0);
			model.relocateObjs_SIMPLEVECTOR(a, b);
			assertEquals(-100, a.getVelocityComponent()[0], 1);
			assertEquals(100, b.getVelocityComponent()[0], 1);
			// caught up from behind, the one in front moving away
			RedBloodCell front = cell(-3900, 0, -50, 0);
			RedBloodCell back = cell(3900, 0, -100, 0);
			model.relocateObjs_SIMPLEVECTOR(front, back);
			assertEquals(-100, front.getVelocityComponent()[0], 1);
			assertEquals(-50, back.getVelocityComponent()[0], 1);
			// 0.01 nm of overlap, closed at 150 nm per step: backed off to touching, not further
			RedBloodCell c = cell(-10000, 20000, 100, 0);
			RedBloodCell d = cell(-2000.01f, 20000, -50, 0);
			model.relocateObjs_SIMPLEVECTOR(c, d);
			assertEquals(8000.01, d.getCenter()[0] - c.getCenter()[0], 0.01);
		});
	}

	@Test
	void aVelocityAlongTheLineOfCentresGivesNoNaN() {
		vessel();
		// The velocity of a, about 50, points along the line to b's centre, since both have a y/x
		// ratio near 0.01745. All of the speed must pass to b, with no NaN in either result.
		RedBloodCell a = cell(0, 0, 49.992386f, 0.87262034f);
		RedBloodCell b = cell(7011.932f, 122.39372f, 0, 0);
		model.relocateObjs_OLDBLOODFLOW(a, b);
		assertEquals(50, b.getVelocityModule(), 0.1);
		assertEquals(0, a.getVelocityModule(), 0.1);
	}

	@Test
	void cellsAndCarriersFlowAlongAVesselLaidOnX() {
		vessel();
		// Lays the vessel axis on x with y as its normal. The carrier must then be dragged along
		// +x and gain no y component.
		vessel.setDirectionP(new com.threed.jpct.SimpleVector(1f, 0f, 0f));
		vessel.setDirectionN(new com.threed.jpct.SimpleVector(0f, 1f, 0f));
		CD40LCarrier carrier = new CD40LCarrier(vessel, 0, 0, 0, 1);
		model.laminarFlowMovement(new ArrayList<NanoObj>(List.of(carrier)));
		assertTrue(carrier.getVelocityComponentMM()[0] > 0);
		assertEquals(0, carrier.getVelocityComponentMM()[1], 1e-6);
		RedBloodCell cell = cell(0, 0, 0, 0);
		// A ddt of 1 makes laminarFlowMovement_OLD_OK move the cell in one step; its centre must
		// advance on x and stay at y 0.
		model.getManager().configWrapper.ddt = 1;
		model.laminarFlowMovement_OLD_OK(new ArrayList<NanoObj>(List.of(cell)));
		assertTrue(cell.getCenter()[0] > 0);
		assertEquals(0, cell.getCenter()[1], 1e-3);
	}

	@Test
	void aSlowFlowStillDragsTheCells() {
		vessel();
		model.meanFlowVel = 1e-8f;
		// A mean of 1e-8 must still give 2e-8 on the axis, a tiny speed that is not rounded to
		// zero.
		assertEquals(2e-8f, model.getPoiseuilleVelocity(vessel, cell(0, 0, 0, 0)), 1e-10);
	}

	@Test
	void movingNoCellsReturns() {
		vessel();
		// The timeout is preemptive, so a move that hangs on an empty list fails the test instead
		// of blocking the suite.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> new NewFlowThreadingStrategy(model).move(new ArrayList<NanoObj>()));
	}

	@Test
	void aReceptorAddedToAMacrophageCatchesCarriers() {
		vessel();
		List<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(CD40LObserver.getInstance());
		Macrophage macrophage = new Macrophage(vessel, 0, 20000, 0, 15, obs);
		float radius = macrophage.getRadius();
		// Adds a receptor at (0, 0, −radius) relative to the centre, reusing the first receptor's
		// radius and the macrophage's receptor type. The carrier is then put on this newest
		// receptor, which is the last in the list.
		macrophage.createSingleReceptor(new float[] {0, 0, -radius}, radius, macrophage.receptorList.get(0).radius, macrophage.receptorNumberType);
		float[] r = macrophage.receptorList.get(macrophage.receptorList.size() - 1).getAbsoluteCoords();
		CD40LCarrier carrier = new CD40LCarrier(vessel, r[0], r[1], r[2], 1);
		macrophage.checkIncomingCarrier(carrier);
		macrophage.exec();
		assertEquals(1, macrophage.informationCount);
	}

	@Test
	void ctcSectionHoldsTheConfiguredPlatelets() {
		iManager[] m = new iManager[1];
		// 250 red cells for 40 platelets, then for none
		for (String[] platelets : new String[][] {{"160000", "40"}, {"0", "0"}}) {
			// A platelet concentration of 160000 must report 40 platelets and 0 must report none,
			// while more than 200 red cells must appear in both runs.
			String out = quietly(() -> m[0] = Launcher.run(new String[] {"CTC", "-vmean0.0005", "-vesselLength300000", "-concRBC1000000", "-concWBC10000",
					"-concPLA" + platelets[0], "-typeRBC14", "-typeWBC15", "-typePLA13", "-typeCTC16", "-typeRXCTC17",
					"-latCTC0.5", "-latRXCTC0.5", "-distanceFromCTC100000", "-creationTimeCTC0.0001", "-steps1"}));
			// Matching the line separator after the size stops "40" from also matching a line such
			// as "400".
			assertTrue(out.contains("Platelet Cell - SIZE: " + platelets[1] + System.lineSeparator()), out);
			assertTrue(all(m[0].rootDomain.getAllChildDomains().get(0), RedBloodCell.class).size() > 200);
		}
	}

	@Test
	void restoredCellsKeepBothVelocityParts() throws Exception {
		// The -outDB run stores its objects, and lastRun then yields that run's identifier for the
		// queries below.
		quietly(() -> Launcher.run(new String[] {"Endothelial", "-vmean0.0005", "-ECReceptor1", "-steps30", "-outDB"}));
		String run = OutputDBMySQLTest.lastRun();
		// The subquery finds the object id of the row typed Macrophage, and where is the prefix
		// that selects one named field of that object.
		String obj = "(SELECT obj FROM nano_obj WHERE config_wrapper = " + run + " AND field = 'type' AND value = 'Macrophage')";
		String where = "SELECT value FROM nano_obj WHERE config_wrapper = " + run + " AND obj = " + obj + " AND field = ";
		float mm = Float.parseFloat(OutputDBMySQLTest.query(where + "'velocityMM_module'").get(0));
		float ms = Float.parseFloat(OutputDBMySQLTest.query(where + "'velocityMS_module'").get(0));
		iManager[] m = new iManager[1];
		// Zero steps, so the restored macrophage is compared with the stored values before
		// anything moves it.
		quietly(() -> m[0] = Launcher.run(new String[] {"Endothelial", "-vmean0.0005", "-ECReceptor1", "-steps0", "-restore" + run}));
		Macrophage restored = all(m[0].rootDomain.getAllChildDomains().get(0), Macrophage.class).get(0);
		// The lengths of the restored MM and MS velocity vectors must each match the stored module
		// to a relative 1e-4.
		assertEquals(mm, new com.threed.jpct.SimpleVector(restored.getVelocityComponentMM()).length(), mm * 1e-4);
		assertEquals(ms, new com.threed.jpct.SimpleVector(restored.getVelocityComponentMS()).length(), ms * 1e-4);
	}
}
