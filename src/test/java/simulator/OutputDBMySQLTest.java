/*
 * Runs scenarios with database output through the Launcher or a hand-built iManager, then checks
 * through plain JDBC queries the rows stored in the results, nano_obj, events and cubic_receptor
 * tables. Each test takes its run as the largest run number in results, so nothing else may store
 * a run between a test's run and its queries. All but the last test need the server up; the last
 * points the configuration at port 1 and checks that the run still finishes.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs stored in the local MariaDB server (127.0.0.1:3306, database test), and blood cells
 * restored from it.
 */
class OutputDBMySQLTest {

	/**
	 * Opens a connection for each call and returns the first column of every row as a string; the
	 * connection and the result set are closed by try-with-resources.
	 */
	static List<String> query(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", ""); ResultSet r = c.createStatement().executeQuery(sql)) {
			while (r.next()) {
				rows.add(r.getString(1));
			}
		}
		return rows;
	}

	static String lastRun() throws Exception {
		// On an empty table MAX gives one NULL row, so this returns null.
		return query("SELECT MAX(run) FROM results").get(0);
	}

	@Test
	void freeDiffusionRunStoresItsStepsAndObjects() throws Exception {
		// 2000 steps, bursts of 20, nodes 50 apart and an absorbing receiver, stored in the
		// database.
		iManager m = Launcher.run(new String[] {"FreeDiffusion", "-steps2000", "-burst20", "-simDistance50", "-absorbentReceiver", "-outDB"});
		String run = lastRun();
		// one row for each step's CurrentTime
		assertEquals("2000", query("SELECT COUNT(*) FROM results WHERE run = " + run + " AND item = 'CurrentTime'").get(0));
		// The receiver's count in memory must match the CRON_Value stored at the run's last step,
		// 2000.
		int received = FreeDiffusionTest.receiver(m).informationCount;
		assertEquals("" + received, query("SELECT value FROM results WHERE run = " + run + " AND item = 'CRON_Value' AND step = 2000").get(0));
		// the stored state of the two nodes
		assertEquals(List.of("SimpleRX", "SimpleTX"), query("SELECT value FROM nano_obj WHERE config_wrapper = " + run + " AND field = 'type' ORDER BY value"));
	}

	@Test
	void ctcRunStoresTheEventsOfItsCells() throws Exception {
		// A 25-step CTC run whose only two events must be the receiver's creation at step 0 and
		// the CTC's at step 20.
		BloodFlowTest.quietly(() -> Launcher.run(new String[] {"CTC", "-vmean0.0005", "-vesselLength300000", "-concRBC1000000", "-concWBC10000",
				"-concPLA100000", "-typeRBC14", "-typeWBC15", "-typePLA13", "-typeCTC16", "-typeRXCTC17", "-latCTC0.5", "-latRXCTC0.5",
				"-distanceFromCTC100000", "-creationTimeCTC0.0001", "-steps25", "-outDB"}));
		String run = lastRun();
		List<String> events = query("SELECT CONCAT(id, ' ', action, ' ', timestep) FROM events WHERE run = " + run + " ORDER BY timestep");
		assertEquals(2, events.size());
		assertTrue(events.get(0).matches("CTC-RX-\\d+ Creation 0"), events.get(0));
		assertTrue(events.get(1).matches("CTC-\\d+ Creation 20"), events.get(1));
		// the CTC's track, exported at every step since its creation
		assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM results WHERE run = " + run + " AND item = 'Typev' AND value = 'CTC'").get(0)) >= 5);
	}

	@Test
	void storedBloodCellsAreRestoredInANewVessel() throws Exception {
		BloodFlowTest.quietly(() -> Launcher.run(new String[] {"Endothelial", "-vmean0.0005", "-ECReceptor1", "-steps30", "-outDB"}));
		String run = lastRun();
		// The stored macrophage is found by its type row, then its y by its object id.
		String macrophage = query("SELECT obj FROM nano_obj WHERE config_wrapper = " + run + " AND field = 'type' AND value = 'Macrophage'").get(0);
		String y = query("SELECT value FROM nano_obj WHERE config_wrapper = " + run + " AND obj = '" + macrophage + "' AND field = 'y'").get(0);
		iManager[] m = new iManager[1];
		// The same scenario with 0 steps and -restore<run>: the vessel must hold exactly one
		// macrophage at the stored y with 200 receptors, and 30 disposed objects in all.
		String console = BloodFlowTest.quietly(() -> m[0] = Launcher.run(new String[] {"Endothelial", "-vmean0.0005", "-ECReceptor1", "-steps0", "-restore" + run}));
		assertTrue(console.contains(">>> RECEPTORS COUNT: 200"), console);
		CylindricBloodVesselDomain vessel = (CylindricBloodVesselDomain) m[0].rootDomain.getAllChildDomains().get(0);
		List<Macrophage> restored = BloodFlowTest.all(vessel, Macrophage.class);
		assertEquals(1, restored.size());
		assertEquals(Float.parseFloat(y), restored.get(0).getCenter()[1], 0);
		assertEquals(200, restored.get(0).receptorList.size());
		assertEquals(30, vessel.getAllDisposedObj().size());
	}

	@Test
	void receptorCubeRowsAreStoredWithTheRun() throws Exception {
		BloodFlowModel model = (BloodFlowModel) Launcher.createModel("Endothelial");
		model.meanFlowVel = 0.0005f;
		model.ECReceptor = 1;
		// Built by hand so the cube receptor strategy can be added and the export interval changed
		// between createNetwork and run; the database address and port come from the config
		// wrapper.
		iManager m = new iManager(model, OutputDBMySQL.getInstance(), null, false);
		m.addOutputStrategy(OutputStrategyDBCubicReceptorDomain.getInstance());
		m.DBAddress = m.configWrapper.dbAddress;
		m.DBPort = m.configWrapper.dbPort;
		// the cubes export every 500 times exportTimeLength steps: here at the run's last step
		m.configWrapper.exportTimeLength = 1;
		BloodFlowTest.quietly(() -> m.createNetwork());
		// Only the building of the network sees the value 1; the run itself uses 1000.
		m.configWrapper.exportTimeLength = 1000;
		BloodFlowTest.quietly(() -> m.run(500));
		String run = lastRun();
		// 3055 rows from the CubeReceptorVessel cubes at step 500, with no assimilations, and none
		// left pending in the strategy's wrapper list afterwards.
		assertEquals(List.of("3055 0"), query("SELECT CONCAT(COUNT(*), ' ', SUM(assimilations)) FROM cubic_receptor WHERE run = " + run
				+ " AND id LIKE 'CubeReceptorVessel-%' AND timestep = '500'"));
		assertTrue(OutputStrategyDBCubicReceptorDomain.getInstance().wrapperList.isEmpty());
	}

	@Test
	void anUnreachableServerIsReportedAndTheRunGoesOn() throws Exception {
		File config = File.createTempFile("config", ".xml");
		String shipped = new String(OutputDBMySQL.class.getResourceAsStream("/config.xml").readAllBytes());
		// A copy of the bundled config.xml with dbPort set to 1, passed in through the config
		// system property, so the connection fails.
		Files.writeString(config.toPath(), shipped.replace("dbPort=\"3306\"", "dbPort=\"1\""));
		System.setProperty("config", config.getPath());
		try {
			String console = BloodFlowTest.quietly(() -> Launcher.run(new String[] {"FreeDiffusion", "-steps1000", "-burst5", "-outDB"}));
			assertTrue(console.contains(">>> OutputDBMySQL: the database cannot be reached"), console);
			assertTrue(console.contains(">>> OutputDBMySQL: the results could not be stored"));
			// Despite both database messages, the run reaches step 1000.
			assertTrue(console.contains("[TimeStep: 1000]"));
		} finally {
			// Cleared in finally, with the file deleted, so later runs read the bundled
			// configuration again.
			System.clearProperty("config");
			config.delete();
		}
	}
}
