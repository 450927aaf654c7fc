/*
 * Tests rules of the free-diffusion framework on a cube that setUp builds fresh before each test:
 * pairwise collision detection and its time ordering, reflection and killing at the cube's faces,
 * a transmitter's encode, transmit and idle states, and receptor downloads. Model subclasses
 * FreeDiffusionModel only so the test can reach reorderCollision_byHeap. carrier() places
 * TCPLike_Carrier_A carriers on the x axis with velocity along x only.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.AbstractDomain;
import MainLibrary.LigandObserver;
import MainLibrary.Receptor;
import MainLibrary.nEncode;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the free-diffusion link rests on: collisions, bounds, node states, receptors.
 */
class FrameworkRulesTest {

	/**
	 * Binds the model to the manager's root domain. reorder exposes the heap ordering of a
	 * domain's collisions.
	 */
	static class Model extends FreeDiffusionModel {
		Model(iManager m) {
			super(m.rootDomain);
		}

		void reorder(AbstractDomain d) {
			reorderCollision_byHeap(d);
		}
	}

	iManager manager;
	Model model;
	CubicDomain cube;

	@BeforeEach
	void setUp() {
		manager = new iManager(new FreeDiffusionModel(), null, null, false);
		model = new Model(manager);
		cube = new CubicDomain(manager.rootDomain, model, new CubicStrategy(0), false, false, 100, new float[] {0, 0, 0}, false);
	}

	/**
	 * The speed is |vx|; an azimuth of π for a negative vx and a polar angle of π/2 give a pure ±x
	 * direction, which the tests read back from component 0.
	 */
	TCPLike_Carrier_A carrier(float x, float vx) {
		TCPLike_Carrier_A c = new TCPLike_Carrier_A(cube, x, 0, 0, 5);
		c.setVelocityComponent(Math.abs(vx), vx < 0 ? (float) Math.PI : 0, (float) (Math.PI / 2));
		return c;
	}

	@Test
	void collisionsAreTimedFromContactAndHandledEarliestFirst() {
		TCPLike_Carrier_A a = carrier(-50, 2);
		TCPLike_Carrier_A b = carrier(-38, 0);
		TCPLike_Carrier_A c = carrier(40, 2);
		TCPLike_Carrier_A d = carrier(52, 0);
		// The centres are now 8 apart for a–b and 9 apart for c–d. The pair a–d, 99 apart, adds no
		// collision, so exactly two are listed.
		b.setCenter(-42, 0, 0);
		d.setCenter(49, 0, 0);
		model.detectCollision(c, d);
		model.detectCollision(a, b);
		model.detectCollision(a, d);
		assertEquals(2, cube.getCollisionsList().size());
		model.reorder(cube);
		// overlap 2 at relative speed 2 touched 1 step ago, overlap 1 half a step ago
		assertEquals(1f, cube.getCollisionsList().get(0).getTime(), 1e-6);
		assertEquals(0.5f, cube.getCollisionsList().get(1).getTime(), 1e-6);
		model.avoidCollision(cube);
		// equal masses exchange their velocities along the line of centres
		assertEquals(0, a.getVelocityComponent()[0], 1e-4);
		assertEquals(2, b.getVelocityComponent()[0], 1e-4);
		// a is wound back one step at speed 2, from −50 to −52, touching b at −42, and then stops.
		// b takes speed 2 and moves the remaining step, from −42 to −40.
		assertEquals(-52, a.getCenter()[0], 1e-3);
		assertEquals(-40, b.getCenter()[0], 1e-3);
		assertTrue(cube.getCollisionsList().isEmpty());
	}

	@Test
	void cubeReflectsWhatCrossesAFaceAndTheTcpCubeKillsIt() {
		TCPLike_Carrier_A a = carrier(90, 4);
		a.setCenter(98, 0, 0);
		// An interior carrier checked through a strategy not attached to the cube must add
		// nothing, so only a's hit is listed.
		TCPLike_Carrier_A inside = carrier(0, 4);
		new CubicStrategy(0).checkInternalCollisionBound(inside);
		cube.getCollisionStrategy().checkInternalCollisionBound(a);
		assertEquals(1, cube.getCollisionsList().size());
		model.avoidCollision(cube);
		// a lies 3 beyond the limit of 95, so it is mirrored to 92 and its velocity is reversed.
		assertEquals(92, a.getCenter()[0], 1e-3);
		assertEquals(-4, a.getVelocityComponent()[0], 1e-4);

		// With the TCP cube strategy, crossing the −x face kills the carrier and takes it out of
		// the list instead of reflecting it.
		cube.setCollisionStrategy(new TCPLike_CubicStrategy(0));
		a.setCenter(-98, 0, 0);
		cube.getCollisionStrategy().checkInternalCollisionBound(a);
		model.avoidCollision(cube);
		assertEquals(0, a.getTimeToLive());
		assertFalse(cube.carrierList.contains(a));
	}

	@Test
	void transmitterEncodesItsBurstTransmitsThenIdles() {
		List<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(TCPLike_CarrierA_Observer.getInstance());
		SimpleTX tx = new SimpleTX(cube, 0, 0, 0, 1, obs);
		tx.burstEmission = 3;
		// The first exec only encodes, so the burst of 3 is released on the second; the third exec
		// idles, and later ones emit nothing more.
		tx.exec();
		assertTrue(tx.getState() instanceof nEncode);
		assertEquals(0, cube.carrierList.size());
		tx.exec();
		assertTrue(tx.getState() instanceof nTransmit);
		assertEquals(3, cube.carrierList.size());
		assertEquals(500 + 10, cube.carrierList.get(0).getAbsDistance(), 0.1);
		assertTrue(tx.getInnerDomain().undisposedCarrierList.isEmpty());
		tx.exec();
		assertTrue(tx.getState() instanceof nIdle);
		tx.exec();
		tx.exec();
		assertEquals(3, cube.carrierList.size());
	}

	@Test
	void receptorDownloadsACompatibleCarrierOnTheNextStep() {
		List<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(TCPLike_CarrierA_Observer.getInstance());
		SimpleRX rx = new SimpleRX(cube, 0, 0, 0, 2, obs);
		Receptor r = rx.receptorList.get(0);
		TCPLike_Carrier_A a = carrier(80, 0);
		TCPLike_Carrier_B b = new TCPLike_Carrier_B(cube, -80, 0, 0, 5);
		// The receptor accepts only the A carrier type.
		assertTrue(r.checkCarrierCompatibility(a));
		assertFalse(r.checkCarrierCompatibility(b));

		// configureForDownload takes the carrier out of the cube at once, while the download
		// itself completes on the receiver's next exec.
		r.configureForDownload(a);
		assertFalse(r.isFree());
		assertFalse(cube.carrierList.contains(a));
		rx.exec();
		assertTrue(r.isFree());
		assertEquals(1, rx.informationCount);
		assertEquals(0, a.getTimeToLive());

		TCPLike_Carrier_A c = carrier(60, 0);
		// With the flag set, the receptor must free itself after between 1 and 10 execs.
		r.configureForDownload(c, true);
		int steps = 0;
		while (!r.isFree()) {
			rx.exec();
			steps++;
		}
		assertTrue(steps >= 1 && steps <= 10);
		assertEquals(2, rx.informationCount);
	}
}
