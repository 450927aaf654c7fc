package simulator;

import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the results of a run in MySQL. The maps given to export are kept; store() writes each
 * entry of each map as a row (run, map number, step, key, value) of the table results.
 */
public class OutputDBMySQL extends OutputStrategy {

	private static OutputDBMySQL instance = null;

	private List<Map<Object, Object>> buffer = Collections.synchronizedList(new ArrayList<Map<Object, Object>>());
	private List<OutputWrapperResults> wrapperList = Collections.synchronizedList(new ArrayList<OutputWrapperResults>());
	private iManager manager;
	private long run = System.currentTimeMillis();
	private long mapCount = 0;
	private int storingFactor = 1;

	private OutputDBMySQL() {
	}

	public static synchronized OutputDBMySQL getInstance() {
		if (instance == null) {
			instance = new OutputDBMySQL();
		}
		return instance;
	}

	/**
	 * The results are stored every exportTimeLength times this many steps.
	 */
	public int getStoringFactor() {
		return storingFactor;
	}

	public void initialize(Manager m) {
		manager = (iManager) m;
	}

	@Override
	public void export(Map<Object, Object> results) {
		if (results != null && !results.isEmpty()) {
			buffer.add(new HashMap<Object, Object>(results));
		}
	}

	/**
	 * Keeps an event row (Creation, Destroy, a collision...) of an object.
	 */
	public void addToWrapperList(String id, String x, String y, String z, String timeStep, String action, String value) {
		wrapperList.add(new OutputWrapperResults(id, x, y, z, timeStep, action, value));
	}

	/**
	 * A connection to the run's database.
	 */
	Connection connect() throws java.sql.SQLException {
		String url = "jdbc:mysql://" + manager.DBAddress + ":" + manager.DBPort + "/" + manager.configWrapper.dbName;
		return DriverManager.getConnection(url, manager.configWrapper.dbUser, manager.configWrapper.dbPassword);
	}

	/**
	 * Writes the kept maps and forgets them; a failure is printed and the run goes on.
	 */
	public synchronized void store() {
		if (manager == null || buffer.isEmpty()) {
			return;
		}
		List<Map<Object, Object>> maps;
		synchronized (buffer) {
			maps = new ArrayList<Map<Object, Object>>(buffer);
			buffer.clear();
		}
		String url = "jdbc:mysql://" + manager.DBAddress + ":" + manager.DBPort + "/" + manager.configWrapper.dbName;
		try (Connection c = DriverManager.getConnection(url, manager.configWrapper.dbUser, manager.configWrapper.dbPassword)) {
			try (Statement s = c.createStatement()) {
				s.execute("CREATE TABLE IF NOT EXISTS results (run BIGINT, map BIGINT, step BIGINT, item VARCHAR(255), value TEXT)");
			}
			c.setAutoCommit(false);
			try (PreparedStatement p = c.prepareStatement("INSERT INTO results (run, map, step, item, value) VALUES (?, ?, ?, ?, ?)")) {
				for (Map<Object, Object> m : maps) {
					mapCount++;
					for (Map.Entry<Object, Object> e : m.entrySet()) {
						p.setLong(1, run);
						p.setLong(2, mapCount);
						p.setLong(3, manager.getCurrentTime());
						p.setString(4, String.valueOf(e.getKey()));
						p.setString(5, String.valueOf(e.getValue()));
						p.addBatch();
					}
				}
				p.executeBatch();
			}
			c.commit();
		} catch (Exception e) {
			System.out.println(">>> OutputDBMySQL: the results could not be stored on " + url + " - " + e);
		}
	}

	public void update(String s) {
	}

	public void close() {
	}
}
