package simulator;

import MainLibrary.MobilityModel;
import MainLibrary.OutputStrategy;

import MolComML2.ConfiguratorTree;

import engine.Engine3D;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a run: java simulator.Launcher <scenario> [options].
 * Options: -steps<n> (default 1000), -3D (the 3D view), the outputs -outTXT -outExecutionTime
 * -outCollisions -outDebug -outDB -outDBCubicReceptor, -restore<run> (a blood-flow run gets the
 * blood cells stored by a run with -outDB), and -<parameter><value> for any parameter of the scenario's
 * model (e.g. -burst100, -absorbentReceiver; -file<document> names the MolComML document).
 */
public class Launcher {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage: Launcher <FreeDiffusion|TCPLike|TCPLikeOnlyCUT|TCPLikeMolComML|TCPLikeBER|TCPLikeTest|Calcium|Endothelial|CTC|DbCreation|MolComML> [-steps<n>] [-3D] [-outTXT] [-outExecutionTime] [-outCollisions] [-outDebug] [-outDB] [-outDBCubicReceptor] [-restore<run>] [-<parameter><value>]");
			System.exit(1);
		}
		run(args);
		// the pools' idle workers keep the process alive; the threads still working (a node's
		// receptor export) are let finish first
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && !t.isDaemon() && t.getState() != Thread.State.WAITING) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Builds the scenario and its manager, runs it, and returns the manager.
	 */
	public static iManager run(String[] args) {
		MobilityModel model = createModel(args[0]);
		long steps = 1000;
		List<OutputStrategy> outputs = new ArrayList<OutputStrategy>();
		Engine3D engine = null;
		int restore = -1;
		for (int i = 1; i < args.length; i++) {
			String option = args[i].substring(1);
			if (option.startsWith("steps")) {
				steps = Long.parseLong(option.substring(5));
			} else if (option.startsWith("restore")) {
				restore = Integer.parseInt(option.substring(7));
			} else if (option.equals("3D")) {
				engine = new Engine3D();
			} else if (option.startsWith("out")) {
				outputs.add(createOutput(option.substring(3)));
			} else {
				setParameter(model, option);
			}
		}
		iManager manager;
		if (model instanceof MolComML_Model) {
			// the document is read afresh: a run before may have read another
			ConfiguratorTree.fileName = ((MolComML_Model) model).file;
			ConfiguratorTree.xmlRootNode = null;
			ConfiguratorTree.getConfigurator();
			manager = new iManager(model, outputs.isEmpty() ? null : outputs.get(0), engine, false, ConfiguratorTree.xmlRootNode);
		} else {
			manager = new iManager(model, outputs.isEmpty() ? null : outputs.get(0), engine, false);
		}
		for (int i = 1; i < outputs.size(); i++) {
			manager.addOutputStrategy(outputs.get(i));
		}
		manager.DBAddress = manager.configWrapper.dbAddress;
		manager.DBPort = manager.configWrapper.dbPort;
		manager.createNetwork();
		if (restore >= 0) {
			MySQLBackup_BloodVessel.getInstance().manager = manager;
			((BloodFlowModel) model).restoreBloodCells(manager.rootDomain.getAllChildDomains().get(0).ID, restore);
		}
		manager.run(steps);
		return manager;
	}

	static MobilityModel createModel(String scenario) {
		switch (scenario) {
			case "FreeDiffusion":
			case "TCPLike":
			case "TCPLikeOnlyCUT":
			case "TCPLikeMolComML":
			case "TCPLikeBER":
			case "TCPLikeTest":
				FreeDiffusionModel free = new FreeDiffusionModel(scenario);
				// the receiver sits at the centre of the scenario's cube unless told otherwise
				free.xDisplacement = 1000000;
				free.yDisplacement = 1000000;
				free.zDisplacement = 1000000;
				return free;
			case "Calcium":
				return new CalciumDiffusionModel();
			case "Endothelial":
			case "CTC":
				return new BloodFlowModel(scenario);
			case "DbCreation":
				return new MobilityModelForDbCreation();
			case "MolComML":
				return new MolComML_Model();
			default:
				throw new IllegalArgumentException("Unknown scenario: " + scenario);
		}
	}

	private static OutputStrategy createOutput(String name) {
		switch (name) {
			case "TXT":
				return OutputTXT.getInstance();
			case "ExecutionTime":
				return OutputTXTExecutionTime.getInstance();
			case "Collisions":
				return OutputTXTCollisions.getInstance();
			case "Debug":
				return OutputDebugTXT.getInstance();
			case "DB":
				return OutputDBMySQL.getInstance();
			case "DBCubicReceptor":
				return OutputStrategyDBCubicReceptorDomain.getInstance();
			default:
				throw new IllegalArgumentException("Unknown output: " + name);
		}
	}

	/**
	 * Sets the model's parameter whose name begins the option to the value that follows it; a
	 * boolean parameter alone is set to true.
	 */
	static void setParameter(Object model, String option) {
		// the blood-flow model's mean flow velocity is asked for as -vmean
		if (option.startsWith("vmean")) {
			option = "meanFlowVel" + option.substring(5);
		}
		Field field = null;
		for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (option.startsWith(f.getName()) && (field == null || f.getName().length() > field.getName().length())) {
					field = f;
				}
			}
		}
		if (field == null) {
			throw new IllegalArgumentException("Unknown option: -" + option);
		}
		String value = option.substring(field.getName().length());
		try {
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (type == boolean.class) {
				field.setBoolean(model, value.isEmpty() || Boolean.parseBoolean(value));
			} else if (type == int.class) {
				field.setInt(model, Integer.parseInt(value));
			} else if (type == long.class) {
				field.setLong(model, Long.parseLong(value));
			} else if (type == float.class) {
				field.setFloat(model, Float.parseFloat(value));
			} else if (type == double.class) {
				field.setDouble(model, Double.parseDouble(value));
			} else {
				field.set(model, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Cannot set -" + option, e);
		}
	}
}
