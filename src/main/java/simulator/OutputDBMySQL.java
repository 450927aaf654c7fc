package simulator;

import MainLibrary.LivingObjObserver;
import MainLibrary.Manager;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;

import Wrappers.OutputWrapperBloodVessel;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Stores the results of a run in MySQL (the tables of schema.sql, created if absent). It keeps
 * the maps given to export and the event rows of addToWrapperList; store() writes them, one row
 * per map entry in results, one per event in events and one per row of the receptor-cube output
 * (OutputStrategyDBCubicReceptorDomain) in cubic_receptor, and replaces the stored state of the
 * run's nodes (nano_obj, config_wrapper_node, receptor). A failure is printed and the run goes on.
 */
public class OutputDBMySQL extends OutputStrategy {

	private static OutputDBMySQL instance = null;

	private List<Map<Object, Object>> buffer = Collections.synchronizedList(new ArrayList<Map<Object, Object>>());
	private List<OutputWrapperResults> wrapperList = Collections.synchronizedList(new ArrayList<OutputWrapperResults>());
	private iManager manager;
	private int run;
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

	/**
	 * Starts a new run, numbered after the last one stored.
	 */
	public synchronized void initialize(Manager m) {
		manager = (iManager) m;
		run = (int) (System.currentTimeMillis() / 1000);
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet r = s.executeQuery("SELECT MAX(run) FROM results")) {
			if (r.next()) {
				run = Math.max(run, r.getInt(1) + 1);
			}
		} catch (Exception e) {
			System.out.println(">>> OutputDBMySQL: the database cannot be reached - " + e);
		}
		System.out.println(">>> OutputDBMySQL: run " + run);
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

	Connection connect() throws SQLException {
		return connect(manager);
	}

	/**
	 * A connection to the database of the manager's settings, whose tables exist.
	 */
	static Connection connect(iManager manager) throws SQLException {
		String url = "jdbc:mysql://" + manager.DBAddress + ":" + manager.DBPort + "/" + manager.configWrapper.dbName;
		Connection c = DriverManager.getConnection(url, manager.configWrapper.dbUser, manager.configWrapper.dbPassword);
		InputStream in = OutputDBMySQL.class.getResourceAsStream("/schema.sql");
		String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("--[^\n]*", "");
		try (Statement s = c.createStatement()) {
			for (String sql : schema.split(";")) {
				if (!sql.trim().isEmpty()) {
					s.execute(sql);
				}
			}
		}
		return c;
	}

	/**
	 * Writes what was kept and forgets it.
	 */
	public synchronized void store() {
		if (manager == null) {
			return;
		}
		List<Map<Object, Object>> maps;
		List<OutputWrapperResults> events;
		synchronized (buffer) {
			maps = new ArrayList<Map<Object, Object>>(buffer);
			buffer.clear();
		}
		synchronized (wrapperList) {
			events = new ArrayList<OutputWrapperResults>(wrapperList);
			wrapperList.clear();
		}
		List<OutputWrapperBloodVessel> cubeRows = OutputStrategyDBCubicReceptorDomain.getInstance().wrapperList;
		List<OutputWrapperBloodVessel> cubes;
		synchronized (cubeRows) {
			cubes = new ArrayList<OutputWrapperBloodVessel>(cubeRows);
			cubeRows.clear();
		}
		try (Connection c = connect()) {
			c.setAutoCommit(false);
			try (PreparedStatement p = c.prepareStatement("INSERT INTO results (run, map, step, item, value) VALUES (?, ?, ?, ?, ?)")) {
				for (Map<Object, Object> m : maps) {
					mapCount++;
					for (Map.Entry<Object, Object> e : m.entrySet()) {
						p.setInt(1, run);
						p.setLong(2, mapCount);
						p.setLong(3, manager.getCurrentTime());
						p.setString(4, String.valueOf(e.getKey()));
						p.setString(5, String.valueOf(e.getValue()));
						p.addBatch();
					}
				}
				p.executeBatch();
			}
			List<String[]> rows = new ArrayList<String[]>();
			for (OutputWrapperResults o : events) {
				rows.add(new String[] {o.id, o.x, o.y, o.z, o.timestep, o.action, o.value});
			}
			insert(c, "INSERT INTO events (run, id, x, y, z, timestep, action, value) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", rows);
			rows.clear();
			for (OutputWrapperBloodVessel o : cubes) {
				rows.add(new String[] {o.id, o.x, o.y, o.z, o.timeStep, o.assimilations, o.action});
			}
			insert(c, "INSERT INTO cubic_receptor (run, id, x, y, z, timestep, assimilations, action) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", rows);
			storeNodes(c);
			c.commit();
		} catch (Exception e) {
			System.out.println(">>> OutputDBMySQL: the results could not be stored - " + e);
		}
	}

	/**
	 * Inserts the rows, each after the run's number.
	 */
	private void insert(Connection c, String sql, List<String[]> rows) throws SQLException {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (String[] row : rows) {
				p.setInt(1, run);
				for (int i = 0; i < row.length; i++) {
					p.setString(i + 2, row[i]);
				}
				p.addBatch();
			}
			p.executeBatch();
		}
	}

	/**
	 * Replaces the stored state of the run's living nodes: each node's fields, the settings of its
	 * type and its receptors.
	 */
	private void storeNodes(Connection c) throws SQLException {
		for (String table : new String[] {"nano_obj", "config_wrapper_node", "receptor"}) {
			try (PreparedStatement p = c.prepareStatement("DELETE FROM " + table + " WHERE config_wrapper = ?")) {
				p.setInt(1, run);
				p.executeUpdate();
			}
		}
		Map<Integer, NodeObj> types = new HashMap<Integer, NodeObj>();
		try (PreparedStatement obj = c.prepareStatement("INSERT INTO nano_obj (config_wrapper, domain, obj, field, value) VALUES (?, ?, ?, ?, ?)");
				PreparedStatement rec = c.prepareStatement("INSERT INTO receptor (config_wrapper, node, receptor, field, value) VALUES (?, ?, ?, ?, ?)")) {
			for (LivingObjObserver o : manager.getAllLivingObjObserver()) {
				for (NodeObj n : o.getLivingNodes()) {
					String type = n.getTypeNanoObj();
					int configType = Integer.parseInt(type.substring(type.lastIndexOf('-') + 1));
					types.put(configType, n);
					for (Map.Entry<String, String> e : fields(n, configType).entrySet()) {
						obj.setInt(1, run);
						obj.setString(2, n.getDomain().ID);
						obj.setString(3, "" + n.ID);
						obj.setString(4, e.getKey());
						obj.setString(5, e.getValue());
						obj.addBatch();
					}
					for (int i = 0; i < n.receptorList.size(); i++) {
						Receptor r = n.receptorList.get(i);
						float[] rc = r.getRelativeCoords();
						String[][] values = {{"x", "" + rc[0]}, {"y", "" + rc[1]}, {"z", "" + rc[2]}, {"radius", "" + r.radius}};
						for (String[] v : values) {
							rec.setInt(1, run);
							rec.setString(2, n.toString());
							rec.setInt(3, i);
							rec.setString(4, v[0]);
							rec.setString(5, v[1]);
							rec.addBatch();
						}
					}
				}
			}
			obj.executeBatch();
			rec.executeBatch();
		}
		try (PreparedStatement p = c.prepareStatement("INSERT INTO config_wrapper_node (config_wrapper, config_type, field, value) VALUES (?, ?, ?, ?)")) {
			for (Map.Entry<Integer, NodeObj> e : types.entrySet()) {
				String[][] values = {{"burstEmission", "" + e.getValue().burstEmission}, {"receptorType", "" + e.getValue().receptorNumberType},
						{"zoom3D", "" + Math.round(e.getValue().zoom3D)}};
				for (String[] v : values) {
					p.setInt(1, run);
					p.setInt(2, e.getKey());
					p.setString(3, v[0]);
					p.setString(4, v[1]);
					p.addBatch();
				}
			}
			p.executeBatch();
		}
	}

	private static Map<String, String> fields(NodeObj n, int configType) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		float[] c = n.getCenter();
		m.put("domain", n.getDomain().ID);
		m.put("x", "" + c[0]);
		m.put("y", "" + c[1]);
		m.put("z", "" + c[2]);
		m.put("radius", "" + n.getRadius());
		m.put("mass", "" + n.getMass());
		velocity(m, "velocity", n, n.getVelocityComponent());
		velocity(m, "velocityMM", n, n.getVelocityComponentMM());
		velocity(m, "velocityMS", n, n.getVelocityComponentMS());
		m.put("class", n.getClass().getName());
		m.put("type", n.name);
		m.put("ttl", "" + n.getTimeToLive());
		m.put("absDistance", "" + n.getAbsDistance());
		m.put("informationCount", "" + n.informationCount);
		m.put("collisionCount", "" + n.collisionCount);
		m.put("toString", n.toString());
		m.put("disposed", "1");
		m.put("configType", "" + configType);
		return m;
	}

	private static void velocity(Map<String, String> m, String name, NodeObj n, float[] v) {
		float[] angles = n.getVelocityAngles(v[0], v[1], v[2]);
		m.put(name + "_module", "" + (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));
		m.put(name + "_fi", "" + angles[0]);
		m.put(name + "_theta", "" + angles[1]);
	}

	public void update(String s) {
	}

	/**
	 * The run is over: nothing more is stored for it.
	 */
	public synchronized void close() {
		manager = null;
	}
}
