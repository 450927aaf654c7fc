package MainLibrary;

import java.util.HashMap;

/**
 * Settings of a run, read from config.xml by Configurator2.
 * The maps are keyed "<type>-<property>", e.g. "1-radius" or "5-mass".
 */
public class ConfigWrapper {

	/** Exponent of the length and time unit: -9 means nanometres and nanoseconds. */
	public int u;
	/**
	 * Filled from the attribute "dt".
	 */
	public float _dt;
	public float ddt;
	public long timeUnit;
	/**
	 * Copied into each domain's localExportTime when the domain is built.
	 */
	public long exportTimeLength;
	public float viscosity;
	public float T;
	public int printTimeOnScreen;

	/** Where OutputDBMySQL stores the results. */
	public String dbAddress = "localhost";
	public int dbPort = 3306;
	public String dbUser = "root";
	public String dbPassword = "";
	public String dbName = "test";

	/**
	 * Example: <node type="1" radius="5"/> gives "1-radius" = 5.0.
	 */
	public HashMap<String, Float> nodeConfig = new HashMap<String, Float>();
	public HashMap<String, Float> carrierConfig = new HashMap<String, Float>();
	public HashMap<String, Float> receptorStateConfig = new HashMap<String, Float>();
}
