/*
 * Places domains inside one large cubic domain of a fresh manager, runs a few steps and checks the
 * result. A cylinder base whose receptors capture a carrier writes its Receptors and Domains
 * tables, a shell and a pore move carriers across their bases into the right domain, and effective
 * diffusion keeps carriers inside a pipe. A further check is that fetching the receptor file
 * instance repeatedly does not pile up open descriptors. setUp gives each test a new manager and
 * cube, ligand builds carriers that move in a straight line along y, and run steps the manager
 * through BloodFlowTest.quietly.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MainLibrary.AbstractDomain;
import MainLibrary.LigandObserver;
import MainLibrary.LinearMotion;
import MainLibrary.NanoObj;
import MainLibrary.NoMotion;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The domains and motions that no scenario of the program places: a cylinder whose base carries
 * receptors, a cylindrical shell, a pore and the effective (Taylor) diffusion.
 */
class GeometriesTest {

	iManager manager;
	CubicDomain cube;

	@BeforeEach
	void setUp() {
		// Rebuilt before every test, so the domains and carriers of one test are not in the next
		// test's manager.
		manager = new iManager(new FreeDiffusionModel(), null, null, false);
		// Carriers below are placed around (1e6, 1e6, 1e6), the point given here; the inner
		// domains get {0, 0, 0}, and the last test measures receptors from x = z = 1e6, so they
		// sit at the same point.
		cube = new CubicDomain(manager.rootDomain, new FreeDiffusionModel(manager.rootDomain), new CubicStrategy(0), false, false, 100000,
				new float[] {1e6f, 1e6f, 1e6f}, false);
	}

	/**
	 * Speed is |vy|, and the first angle is -pi/2 for negative vy and pi/2 otherwise, so the
	 * carrier moves along y only: with vy = -20, the pore-lid test expects a y velocity of +20
	 * after the bounce.
	 */
	CD40LCarrier ligand(AbstractDomain d, float x, float y, float z, float vy) {
		CD40LCarrier c = new CD40LCarrier(d, x, y, z, 1);
		c.setMotionStrategy(LinearMotion.getInstance());
		c.setVelocityComponent(Math.abs(vy), (float) (vy < 0 ? -Math.PI / 2 : Math.PI / 2), (float) (Math.PI / 2));
		return c;
	}

	void run(int steps) {
		// The console text that quietly captures is dropped here.
		BloodFlowTest.quietly(() -> manager.run(steps));
	}

	@Test
	void receptorBaseCapturesCarriersAndItsTablesAreWritten() throws Exception {
		// Makes this run write the Domains table that is read at the end.
		manager.addOutputStrategy(OutputTXTDomains.getInstance());
		ArrayList<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(CD40LObserver.getInstance());
		CylindricReceptorDomain[] base = new CylindricReceptorDomain[1];
		// Assigned through a one-element array because the lambda may only touch effectively final
		// locals; by the later checks, 1000 is the radius.
		BloodFlowTest.quietly(() -> base[0] = new CylindricReceptorDomain(cube, new FreeDiffusionModel(manager.rootDomain), new CylindricStrategy(0),
				false, true, 200, 1000, new float[] {0, 0, 0}, 2, 50, obs, false));
		// The first receptor's absolute position, so the carrier can be put 3 below it in y.
		UniversalReceptorView r = new UniversalReceptorView(base[0].getReceptors().get(0));
		CD40LCarrier c = ligand(cube, r.x, r.y - 3, r.z, 0);
		// Without motion the carrier stays put, so the capture comes from the receptor check and
		// not from the carrier drifting onto it.
		c.setMotionStrategy(NoMotion.getInstance());
		run(3);
		assertEquals(0, c.getTimeToLive());
		assertEquals(1, ((CD40UniversalReceptor) base[0].getReceptors().get(0)).assimilatedInfo);
		// A header line, then one line per receptor, so the line count minus one equals the
		// receptor count.
		String[] receptors = FreeDiffusionTest.read("Receptors").trim().split("\n");
		assertEquals("ID x y z", receptors[0]);
		assertEquals(base[0].getReceptors().size(), receptors.length - 1);
		String[] table = FreeDiffusionTest.read("Domains").trim().split("\n");
		assertTrue(table[0].startsWith("CurrentTime "), table[0]);
		// a row is written when an assimilation count changed: receptor 0 at 1 since the capture
		assertTrue(table[table.length - 1].matches("\\d+ 1 .*"), table[table.length - 1]);
	}

	/**
	 * The absolute position of a receptor.
	 */
	static class UniversalReceptorView {
		float x, y, z;

		/**
		 * Copies the three absolute coordinates out so the tests can read them by name.
		 */
		UniversalReceptorView(MainLibrary.UniversalReceptor r) {
			float[] c = r.getAbsoluteCoords();
			x = c[0];
			y = c[1];
			z = c[2];
		}
	}

	@Test
	void shellLetsInWhatComesThroughItsOpenBase() {
		// Length 2000 along y and radius 1000, so its ends lie 1000 above and below the centre.
		ShellCylindricDomain shell = new ShellCylindricDomain(cube, new FreeDiffusionModel(manager.rootDomain), new ShellCylindricStrategy(0, true), false, false,
				2000, 1000, new float[] {0, 0, 0}, false);
		// 1010 above the centre, just outside the end at +1000, moving -20 a step: after one step
		// it is at +990, past the base, and belongs to the shell.
		CD40LCarrier outside = ligand(cube, 1e6f, 1e6f + 1010, 1e6f, -20);
		run(1);
		assertTrue(outside.getDomain() == shell);
	}

	@Test
	void poreHandsOnWhatCrossesItsFarBase() {
		// Lies 2e6 away along x and is passed as the pore's last argument, the domain that
		// receives what leaves.
		CubicDomain second = new CubicDomain(manager.rootDomain, new FreeDiffusionModel(manager.rootDomain), new CubicStrategy(0), false, false, 100000,
				new float[] {3e6f, 1e6f, 1e6f}, false);
		CylindricPoreDomain pore = new CylindricPoreDomain(cube, new FreeDiffusionModel(manager.rootDomain), CylindricPoreStrategy.getInstance(), false, false,
				2000, 500, new float[] {0, 0, 0}, false, second);
		// At +980 moving +20 a step, it crosses the far base at +1000 within one step.
		CD40LCarrier inside = ligand(pore, 1e6f, 1e6f + 980, 1e6f, 20);
		run(1);
		assertTrue(inside.getDomain() == second);
		assertTrue(second.carrierList.contains(inside));
	}

	@Test
	void effectiveDiffusionMovesWithinTheCylinder() {
		// A pipe 20000 long with radius 1000; the 20 carriers lie on its axis from y = -500 to
		// +450, 50 apart.
		CylindricDomain pipe = new CylindricDomain(cube, new FreeDiffusionModel(manager.rootDomain), new CylindricStrategy(0), false, false, 20000, 1000,
				new float[] {0, 0, 0}, false);
		List<NanoObj> ions = new ArrayList<NanoObj>();
		for (int i = 0; i < 20; i++) {
			CD40LCarrier c = new CD40LCarrier(pipe, 1e6f, 1e6f + 50 * i - 500, 1e6f, 1);
			c.setMotionStrategy(EffectiveDiffusionMotion.getInstance());
			ions.add(c);
		}
		float[] before = ions.get(0).getCenter();
		run(50);
		assertNotEquals(before[1], ions.get(0).getCenter()[1]);
		for (NanoObj c : ions) {
			// The message shows x and z, the coordinates that decide whether a carrier is outside
			// the radius.
			assertTrue(pipe.isInside(c), "" + c.getCenter()[0] + " " + c.getCenter()[2]);
		}
	}

	@Test
	void receptorFileLeavesNoStreamOpenPerGetInstance() {
		// Uses the com.sun Unix bean, so on a platform without it this cast fails.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 50; i++) {
			WriteReceptorsFile.getInstance();
		}
		// Allows 10 descriptors of slack; a stream left open by each of the 50 calls would add
		// about 50.
		assertTrue(os.getOpenFileDescriptorCount() < open + 10, "" + (os.getOpenFileDescriptorCount() - open));
	}

	@Test
	void poreLidSendsBackWhatCrossesItFromWhereItTouched() {
		// The pore hands on to the cube itself; only its near lid is exercised here.
		CylindricPoreDomain pore = new CylindricPoreDomain(cube, new FreeDiffusionModel(manager.rootDomain), CylindricPoreStrategy.getInstance(), false, false,
				2000, 500, new float[] {0, 0, 0}, false, cube);
		// 10 from the lid at 20 a step: it touches it half a step on, and comes back as far
		CD40LCarrier inside = ligand(pore, 1e6f + 100, 1e6f - 985, 1e6f, -20);
		run(1);
		assertEquals(20, inside.getVelocityComponent()[1], 1e-3);
		assertEquals(-985, inside.getCenter()[1] - 1e6f, 1);
	}

	@Test
	void receptorsOnTheBaseOfATallCylinderStay() {
		ArrayList<LigandObserver> obs = new ArrayList<LigandObserver>();
		obs.add(CD40LObserver.getInstance());
		CylindricReceptorDomain[] base = new CylindricReceptorDomain[1];
		// Same length and radius as the shell; each receptor's distance from the axis plus its own
		// radius must stay within 1000.
		BloodFlowTest.quietly(() -> base[0] = new CylindricReceptorDomain(cube, new FreeDiffusionModel(manager.rootDomain), new CylindricStrategy(0),
				false, false, 2000, 1000, new float[] {0, 0, 0}, 2, 50, obs, false));
		assertTrue(base[0].getReceptors().size() > 0);
		for (MainLibrary.UniversalReceptor r : base[0].getReceptors()) {
			UniversalReceptorView v = new UniversalReceptorView(r);
			assertTrue(Math.hypot(v.x - 1e6f, v.z - 1e6f) + r.getRadius() <= 1000);
		}
		// the run's receptor table, which the other receptor base reads, is left to it
		new java.io.File(WriteReceptorsFile.getInstance().getFileName()).delete();
	}
}
