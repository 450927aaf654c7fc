/*
 * Checks calcium signalling in three ways: a whole "Calcium" run through Launcher with the console
 * captured, an extracellular layout built and stepped directly, and single rules on a sphere made
 * by sphere(). find returns the first disposed object of a type or fails the test, and count
 * tallies carriers of a type over a copy of carrierList. The last two tests check that a collision
 * slice which throws still counts down its latch, and that moving an empty list returns.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NanoObj;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * Calcium signalling: the intracellular run from the start, the extracellular layout, and the
 * rules of the cell's bound and background ions.
 */
class CalciumTest {

	/**
	 * Returns the first match in getAllDisposedObj order. If none matches, the AssertionError
	 * names the missing type instead of letting a null fail later.
	 */
	static <T> T find(AbstractDomain d, Class<T> type) {
		for (NanoObj n : d.getAllDisposedObj()) {
			if (type.isInstance(n)) {
				return type.cast(n);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static int count(AbstractDomain d, Class<?> type) {
		int n = 0;
		// Iterates over a copy, so a change to carrierList during the walk cannot upset the loop.
		for (CarrierObj c : new ArrayList<CarrierObj>(d.carrierList)) {
			n += type.isInstance(c) ? 1 : 0;
		}
		return n;
	}

	@Test
	void intracellularRunKeepsTheBackgroundAndAssimilates() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		iManager m;
		try {
			m = Launcher.run(new String[] {"Calcium", "-steps10"});
		} finally {
			System.setOut(out);
		}
		String console = buffer.toString();
		// The first report must show 185201 background ions. The third report's number is cut from
		// the text after the 16-character ">>> 3 - BG Ca++ " label, up to the next whitespace.
		assertTrue(console.contains(">>> 1 - BG Ca++ 185201"), console);
		String third = console.substring(console.indexOf(">>> 3 - BG Ca++ ") + 16).split("\\s")[0];
		CalciumSphericalDomain cell = m.spherical;
		// every background ion lost is made again at the next step
		assertEquals(Integer.parseInt(third), count(cell, CalciumCarrierBG.class) + cell.BGAssimilationCount);
		CalciumCell_TX tx = find(cell, CalciumCell_TX.class);
		// 1.74e9 ions per second in steps of 5000 ns, truncated: 8699 per step
		assertEquals(10 * 8699, tx.carrierCreated);
		assertTrue(count(cell, CalciumCarrier.class) > 0);
		assertTrue(find(cell, CalciumCell_RX.class).assimilatedBG > 0);
	}

	@Test
	void extracellularLayoutBuildsAndItsReceiverAssimilates() {
		CalciumDiffusionModel model = new CalciumDiffusionModel();
		iManager m = new iManager(model, null, null, false);
		// a thin medium, so that the ions reach the receiver in a few steps
		m.configWrapper.viscosity = 0.00001f;
		model.networkCreationCalciumExternal();
		// The layout nests a cube as the root's first child and the sphere as the cube's first
		// child; the receiver is looked up in the sphere and the transmitter in the cube.
		CubicCalciumDomain cube = (CubicCalciumDomain) m.rootDomain.getAllChildDomains().get(0);
		CalciumSphericalDomain sphere = (CalciumSphericalDomain) cube.getAllChildDomains().get(0);
		CalciumCell_RX rx = find(sphere, CalciumCell_RX.class);
		// Called only so that a missing transmitter fails the test.
		find(cube, CalciumCell_TX.class);
		m.run(80);
		assertTrue(rx.assimilatedIons > 0);
	}

	/**
	 * Builds a manager, then a second model bound to its root domain for the sphere's own motion.
	 * The sphere has size 1000 at the origin, and the test below treats 1000 as its bounding
	 * radius.
	 */
	CalciumSphericalDomain sphere() {
		CalciumDiffusionModel model = new CalciumDiffusionModel();
		iManager m = new iManager(model, null, null, false);
		CalciumDiffusionModel inner = new CalciumDiffusionModel(m.rootDomain);
		return new CalciumSphericalDomain(m.rootDomain, inner, new CalciumSphericalStrategy(0), false, false, 1000, new float[] {0, 0, 0}, false);
	}

	@Test
	void sphereReflectsIonsBackAndLetsIonsFromOutsideIn() {
		CalciumSphericalDomain s = sphere();
		// The ion of size 2 at x 1003 crosses the surface; angles 0 and π/2 make its speed of 10
		// point purely along +x.
		CalciumCarrierBG ion = new CalciumCarrierBG(s, 1003, 0, 0, 2);
		ion.setVelocityComponent(10, 0, (float) (Math.PI / 2));
		s.getCollisionStrategy().checkInternalCollisionBound(ion);
		s.getMobilityModel().avoidCollision(s);
		// After the reflection the speed along x is −10 and the ion lies wholly inside.
		assertEquals(-10, ion.getVelocityComponent()[0], 1e-3);
		assertTrue(ion.getCenter()[0] + ion.getRadius() < 1000, "" + ion.getCenter()[0]);

		AbstractDomain outside = s.getParentDomain();
		// Created in the parent domain on the surface. The external check must move it into the
		// sphere's carrier list and out of the parent's.
		CalciumCarrier comer = new CalciumCarrier(outside, 1000, 0, 0, 2);
		s.getCollisionStrategy().checkExternalCollisionBound(s, comer);
		assertTrue(s.carrierList.contains(comer));
		assertFalse(outside.carrierList.contains(comer));
	}

	@Test
	void lostBackgroundIonsAreCountedAndMadeAgain() {
		CalciumSphericalDomain s = sphere();
		List<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(CalciumObserver.getInstance());
		for (int i = 0; i < 5; i++) {
			new CalciumCarrierBG(s, 100 * i, 0, 0, 2);
		}
		// Each kill removes the head of carrierList, so get(0) twice kills two different ions.
		// trigger then refills to 5 and resets the count.
		s.carrierList.get(0).kill();
		s.carrierList.get(0).kill();
		assertEquals(2, s.BGAssimilationCount);
		assertEquals(3, count(s, CalciumCarrierBG.class));
		s.trigger();
		assertEquals(0, s.BGAssimilationCount);
		assertEquals(5, count(s, CalciumCarrierBG.class));
	}

	@Test
	void aFailingSliceCheckStillReleasesTheWaitingCaller() {
		CalciumSphericalDomain s = sphere();
		List<NanoObj> ions = new ArrayList<NanoObj>();
		// an ion outside the cell, in the root domain, which has no collision strategy: its bound check throws
		ions.add(new CalciumCarrierBG(s.getParentDomain(), 5000, 0, 0, 2));
		CountDownLatch latch = new CountDownLatch(1);
		// The slice's run throws, yet the latch must still reach zero, so a caller waiting on it
		// is released.
		assertThrows(NullPointerException.class,
				() -> new CalciumCheckCollisionNanoObj(0, 1, ions, s.getMobilityModel(), ions.get(0).getDomain(), latch).run());
		assertEquals(0, latch.getCount());
	}

	@Test
	void movingAnEmptyListReturns() {
		CalciumDiffusionThreadingStrategy strategy = new CalciumDiffusionThreadingStrategy(new CalciumDiffusionModel());
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> strategy.move(new ArrayList<NanoObj>()));
	}
}
