package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

	static <T> List<T> all(AbstractDomain d, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (NanoObj n : d.getAllDisposedObj()) {
			if (type.isInstance(n)) {
				list.add(type.cast(n));
			}
		}
		return list;
	}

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
		iManager[] m = new iManager[1];
		quietly(() -> m[0] = Launcher.run(new String[] {"Endothelial", "-vmean0.0005", "-ECReceptor2", "-steps40"}));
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
		long[] cells = ((LivingBloodObjObserver) vessel.getLivingObjObserver()).getCellCount();
		assertTrue(cells[0] > 100 && cells[1] > 0 && cells[2] > 10, cells[0] + " " + cells[1] + " " + cells[2]);
		assertEquals(1, all(vessel, CTC_RX.class).size());
		// created at 1e-4 s, the 20th step of 5 us
		CTC ctc = all(vessel, CTC.class).get(0);
		assertTrue(ctc.exportThis && "CTC".equals(ctc.export().get("Typev")));
	}

	@Test
	void databaseNetworkIsBuiltAndNothingMoves() {
		iManager[] m = new iManager[1];
		quietly(() -> m[0] = Launcher.run(new String[] {"DbCreation", "-steps20"}));
		CylindricDomain cylinder = (CylindricDomain) m[0].rootDomain.getAllChildDomains().get(0);
		assertEquals("CUBE", cylinder.getAllChildDomains().get(0).ID);
		Platelet platelet = all(cylinder, Platelet.class).get(0);
		assertEquals(107500, platelet.getCenter()[0], 0);
		assertEquals(1300000, platelet.getCenter()[1], 0);
	}

	@Test
	void withoutTheMeanVelocityTheRunsStop() throws Exception {
		for (String scenario : new String[] {"Endothelial", "CTC"}) {
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
					"simulator.Launcher", scenario, "-ECReceptor1", "-vesselLength200000").redirectErrorStream(true).start();
			String out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining("\n"));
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
		iManager m = new iManager(model, null, null, false);
		// steps of 0.1 s: the transmitter comes after the second step
		m.configWrapper.timeUnit = 100000000;
		quietly(() -> {
			m.createNetwork();
			m.run(10);
		});
		CylindricBloodVesselDomain vessel = (CylindricBloodVesselDomain) m.rootDomain.getAllChildDomains().get(0);
		PlateletVesselTX tx = all(vessel, PlateletVesselTX.class).get(0);
		assertEquals(100, tx.carrierCreated);
		assertEquals(100, all(vessel, CD40LCarrier.class).size());
	}

	BloodFlowModel model;
	CylindricBloodVesselDomain vessel;

	void vessel() {
		model = new BloodFlowModel("vessel");
		model.meanFlowVel = 0.0005f;
		iManager m = new iManager(model, null, null, false);
		vessel = new CylindricBloodVesselDomain(m.rootDomain, model, new CylindricStrategyBloodVessel(1), false, false, 100000, 30000, new float[] {0, 0, 0}, false, 2);
	}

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
		assertEquals(0.001f, model.getPoiseuilleVelocity(vessel, cell(0, 0, 0, 0)), 1e-6);
		assertEquals(0.00075f, model.getPoiseuilleVelocity(vessel, cell(15000, 20000, 0, 0)), 1e-6);
		assertEquals(0, model.getPoiseuilleVelocity(vessel, cell(-30000, -20000, 0, 0)), 1e-6);
	}

	@Test
	void wallBouncesInelasticallyAndBasesLetCellsOut() {
		vessel();
		RedBloodCell wall = cell(26100, 0, 200, 100);
		RedBloodCell base = cell(0, 46500, 0, 200);
		vessel.getCollisionStrategy().checkInternalCollisionBound(vessel.getAllDisposedObj());
		model.avoidCollision(vessel);
		// back inside, the velocity across the wall reversed and halved, along it scaled by 0.8
		assertTrue(wall.getCenter()[0] + wall.getRadius() <= 30000);
		assertEquals(-100, wall.getVelocityComponent()[0], 1e-2);
		assertEquals(80, wall.getVelocityComponent()[1], 1e-2);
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
		CD40LCarrier ligand = new CD40LCarrier(vessel, 29980, 0, 0, 1);
		ligand.setCenter(29990, 0, 0);
		cube.getCollisionStrategy().checkExternalCollisionBound(cube, ligand);
		model.avoidCollision(vessel);
		cube.trigger();
		assertEquals(0, ligand.getTimeToLive());
		assertEquals(1, cube.export().get("Assimilations"));

		Macrophage macrophage = new Macrophage(vessel, 0, 20000, 0, 15, obs);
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
		RedBloodCell a = cell(-3900, 0, 100, 0);
		RedBloodCell b = cell(3900, 0, -100, 0);
		model.relocateObjs(a, b);
		assertEquals(-100, a.getVelocityComponent()[0], 1);
		assertEquals(100, b.getVelocityComponent()[0], 1);
		assertTrue(b.getCenter()[0] - a.getCenter()[0] >= 8000 - 1);
	}
}
