package MainLibrary;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a simulation: its settings, its domains, its outputs and its clock, and runs it step by
 * step.
 */
public class Manager {

	public ConfigWrapper configWrapper;
	public Configurator2 configurator;
	public RootDomain rootDomain;
	public AbstractEngine3D engine;
	public boolean is3DEnable = false;
	public boolean hasStopped = false;

	protected long start = 0;
	protected long stop = 0;
	protected long currentTime = 0;
	protected double elapsedTime = 0;
	protected int totalObj = 0;

	protected List<OutputStrategy> outputObjList = new ArrayList<OutputStrategy>();
	protected List<AbstractDomain> exportDomain = new ArrayList<AbstractDomain>();

	private MobilityModel mobilityModel;
	private ArrayList<LivingObjObserver> livingObjObserverList = new ArrayList<LivingObjObserver>();

	/**
	 * The settings are read here; the network is built by createNetwork(), once the manager is
	 * fully constructed.
	 */
	protected Manager(MobilityModel mobilityModel, OutputStrategy outputStrategy, AbstractEngine3D engine, boolean useOctree) {
		// Settings come first; everything below reads them, and Configurator2 throws if they
		// cannot be read.
		configurator = new Configurator2();
		configWrapper = configurator.configWrapper;
		this.mobilityModel = mobilityModel;
		this.engine = engine;
		if (engine != null) {
			is3DEnable = true;
			// The engine is linked back before the network exists.
			engine.m = this;
		}
		if (outputStrategy != null) {
			outputObjList.add(outputStrategy);
		}
		// Reset so counts from earlier runs in the same JVM do not carry over.
		LivingObjObserver.resetObjCount();
		mobilityModel.setManager(this);
		// The root domain is built here so networkCreation finds it in the model.
		rootDomain = new RootDomain(this, mobilityModel);
		mobilityModel.rootDomain = rootDomain;
	}

	public void addOutputStrategy(OutputStrategy outputStrategy) {
		outputObjList.add(outputStrategy);
	}

	/**
	 * Builds the scenario's network, then lets the outputs read it.
	 */
	public void createNetwork() {
		// The network comes first, so the outputs see its objects.
		mobilityModel.networkCreation();
		for (OutputStrategy o : outputObjList) {
			o.initialize(this);
		}
		if (is3DEnable) {
			show3D();
		}
	}

	/**
	 * Points the 3D view's camera at the nodes, from a distance that frames them all, and starts
	 * the view on its own thread.
	 */
	private void show3D() {
		List<NodeObj> nodes = new ArrayList<NodeObj>();
		for (LivingObjObserver o : livingObjObserverList) {
			nodes.addAll(o.getLivingNodes());
		}
		float[] look = new float[3];
		float span = 0;
		if (nodes.isEmpty()) {
			List<AbstractDomain> domains = rootDomain.getAllChildDomains();
			// With no nodes, the camera frames the first child domain, or the root.
			AbstractDomain main = domains.isEmpty() ? rootDomain : domains.get(0);
			look = main.getAbsCenter();
			span = main.getBoundingRadius();
		} else {
			for (NodeObj n : nodes) {
				for (int i = 0; i < 3; i++) {
					// The mean of the centres: nodes at (0,0,0) and (10,0,0) give (5,0,0).
					look[i] += n.getCenter()[i] / nodes.size();
				}
			}
			for (NodeObj n : nodes) {
				// Farthest node distance plus four radii. With the example above and radius 1,
				// span is 9 and the camera sits 18 behind.
				span = Math.max(span, rootDomain.getDistance(look, n.getCenter()) + 4 * n.getRadius());
			}
		}
		engine.cameraLookAt = new SimpleVector(look);
		engine.cameraCenter = new float[] {look[0], look[1], look[2] - 2 * span};
		// The engine must be Runnable. As a daemon, the view does not keep the JVM alive.
		Thread view = new Thread((Runnable) engine);
		view.setDaemon(true);
		view.start();
	}

	/**
	 * Runs the given number of steps, or fewer if something stops the run; the last step runs
	 * with hasStopped set, so the outputs store what they keep. Then the outputs are closed.
	 */
	public void run(long steps) {
		for (long i = 0; i < steps && !hasStopped; i++) {
			// The last step is flagged before it runs.
			if (i == steps - 1) {
				hasStopped = true;
			}
			nextSimulationStep();
		}
		// Outputs are closed even after an early stop.
		for (OutputStrategy o : outputObjList) {
			o.close();
		}
	}

	/**
	 * One step: every domain's trigger and mobility algorithm (move, collision check, collision
	 * handling), every node's state action, behaviour and receptors, the ageing of every object,
	 * then the clock, the export and the console line.
	 */
	public void nextSimulationStep() {
		// Start time is taken on the first step only.
		if (start == 0) {
			start = System.currentTimeMillis();
		}
		// Taken once per step: domains added during the step join from the next one.
		List<AbstractDomain> domains = rootDomain.getAllDomains();
		for (AbstractDomain d : domains) {
			d.trigger();
		}
		for (AbstractDomain d : domains) {
			d.getMobilityModel().algorithm(d);
		}
		for (AbstractDomain d : domains) {
			// getNodeList is a copy, so exec may attach or detach objects. Dead nodes are skipped.
			for (NodeObj n : d.getNodeList()) {
				if (n.getTimeToLive() > 0) {
					n.exec();
				}
			}
		}
		for (AbstractDomain d : domains) {
			// Only moving objects age; undisposed carriers do not.
			for (NanoObj n : d.getAllDisposedObj()) {
				n.decreaseTimeToLive();
			}
		}
		// The clock advances after all objects have acted.
		currentTime++;
		stop = System.currentTimeMillis();
		specializedExport();
		printCurrentStep();
	}

	/**
	 * Exports the step; iManager does it for every run.
	 */
	public void specializedExport() {
	}

	public void printCurrentStep() {
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public float get_dt() {
		return configWrapper._dt;
	}

	public MobilityModel getMobilityModel() {
		return mobilityModel;
	}

	public ArrayList<LivingObjObserver> getAllLivingObjObserver() {
		return livingObjObserverList;
	}

	synchronized void addLivingObjObserver(LivingObjObserver o) {
		livingObjObserverList.add(o);
	}

	public List<OutputStrategy> getOutputStrategy() {
		return outputObjList;
	}

	public void addDomainForExport(AbstractDomain d) {
		exportDomain.add(d);
	}
}
