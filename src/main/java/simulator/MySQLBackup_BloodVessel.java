package simulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads back from the database the blood cells that a run stored (tables nano_obj,
 * config_wrapper_node and receptor, written by OutputDBMySQL), keyed as restoreBloodCells reads
 * them.
 */
public class MySQLBackup_BloodVessel {

	private static MySQLBackup_BloodVessel instance = null;

	/** The run whose settings name the database. */
	iManager manager;

	private MySQLBackup_BloodVessel() {
	}

	static synchronized MySQLBackup_BloodVessel getInstance() {
		if (instance == null) {
			instance = new MySQLBackup_BloodVessel();
		}
		return instance;
	}

	/**
	 * The stored objects of the domain, as "<object>-<field>" → value.
	 */
	Map<String, String> getQuery_NanoObj(String mainDomain, int configWrapper) {
		return query("SELECT obj, field, value FROM nano_obj WHERE config_wrapper = ? AND domain = ?", configWrapper, mainDomain, true);
	}

	/**
	 * The stored settings of a node type, as field → value.
	 */
	Map<String, String> getQuery_config_wrapper_node(int configWrapper, int configType) {
		return query("SELECT field, value FROM config_wrapper_node WHERE config_wrapper = ? AND config_type = ?", configWrapper, configType, false);
	}

	/**
	 * The stored receptors of a node, as "<receptor>-x", "-y", "-z", "-radius" → value.
	 */
	Map<String, String> getReceptorsForNode(String node, int configWrapper) {
		return query("SELECT receptor, field, value FROM receptor WHERE config_wrapper = ? AND node = ?", configWrapper, node, true);
	}

	private Map<String, String> query(String sql, int configWrapper, Object key, boolean byObject) {
		Map<String, String> map = new HashMap<String, String>();
		try (Connection c = OutputDBMySQL.connect(manager); PreparedStatement p = c.prepareStatement(sql)) {
			p.setInt(1, configWrapper);
			p.setObject(2, key);
			try (ResultSet r = p.executeQuery()) {
				while (r.next()) {
					if (byObject) {
						map.put(r.getString(1) + "-" + r.getString(2), r.getString(3));
					} else {
						map.put(r.getString(1), r.getString(2));
					}
				}
			}
		} catch (Exception e) {
			System.out.println(">>> MySQLBackup_BloodVessel: the stored cells could not be read - " + e);
		}
		return map;
	}
}
