package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.AbstractEngine3D;
import MainLibrary.LivingObjObserver;
import MainLibrary.Manager;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.OutputStrategy;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * iManager is the Manager of this simulation. It has been especially designed to primarily support the implementation of nanomachine communication at physical level.
 * 
 */
public class iManager extends Manager {

	/**
	 * Sets both the worker pool size and the number of slices each export list is split into.
	 */
	private final int maxThreads = Runtime.getRuntime().availableProcessors();
	private ExecutorService executorThreads = Executors.newFixedThreadPool(maxThreads);
	/**
	 * Reused on every export; each call overwrites the same two keys instead of building a new
	 * map.
	 */
	private Map<Object, Object> exportString = new HashMap<Object, Object>();
	private List<NanoObj> allObjList = new ArrayList<NanoObj>();
	private int allDomainsObj = 0;
	public String DBAddress = "localhost";
	public int DBPort = 6132;
	private int printTimeOnScreen = configWrapper.printTimeOnScreen; 
	private double calcTime = 1.0;
	
	public CalciumSphericalDomain spherical = null;

	/**
	 * Class Constructor
	 * @param mobilityModel
	 * @param outputStrategy
	 * @param engine
	 * @param useOctree
	 */
	public iManager(MobilityModel mobilityModel, OutputStrategy outputStrategy, AbstractEngine3D engine, boolean useOctree){
		super(mobilityModel, outputStrategy, engine, useOctree);
		// With configWrapper.u = -9 and get_dt() = 5000, calcTime is 5e-6, the factor that turns a
		// step count into the seconds shown in the title.
		calcTime = Math.pow(10, configWrapper.u) * get_dt();
	}
	
	//MolComML
	public MolComNode molcomNode;

	//MolComML constructor
	public iManager (MobilityModel mobilityModel, OutputStrategy outputStrategy, AbstractEngine3D engine, boolean useOctree, MolComNode molcomNode) {
		
		/* Initializing iManager */
		super(mobilityModel, outputStrategy, engine, useOctree);
		
		/* Initializing field */
		this.molcomNode = molcomNode;
	
		//Setting the duration for the simulation using the value of timestep for scales (from compliant platform defined in MolComML document)
		ConfiguratorTree.getConfigurator();
		// Only the first listOfConfigurationParameter node is searched for timestep.
		ArrayList<MolComNode> configParams = ConfiguratorTree.xmlRootNode.getNodeListByName("listOfConfigurationParameter");
		
		MolComNode timestep = null;
		
		if (configParams.size() > 0) {
			
			timestep = configParams.get(0).searchChildNodeByValue("name", "timestep");
			
		}
		
		if (timestep == null) {
			
			System.out.println("\n>>>  ERROR: Required *timestep* parameter has not found on the MolComML file."+
			"\n>>>  Check your configuration file, please ");
			// Ends the JVM with status 0, because the lines below read attributes from the
			// timestep node.
			System.exit(0);
			
		}
		
		float dt = Float.parseFloat(timestep.searchAttributeByName("value").getValue());
		
		String dt_refUnit = timestep.searchAttributeByName("refUnit").getValue();
		
		ConfiguratorTree.getConfigurator();
		MolComNode dt_scaleUnit = ConfiguratorTree.xmlRootNode.searchChildNodeByValue("id",dt_refUnit);
			
		int dt_scaleUnitValue = (int)Float.parseFloat(dt_scaleUnit.searchAttributeByName("scale").getValue());
		
		// Rescales dt from the unit's scale to configWrapper.u. With dt = 5, scale = -6 and u =
		// -9, diffScale is -3 and dt becomes 5 * 10^3 = 5000.
		int diffScale = configWrapper.u - dt_scaleUnitValue;
		
		configWrapper._dt = (float)(dt * Math.pow(10, -diffScale));
		
		// The long cast drops any fraction, so a rescaled dt of 0.5 gives a timeUnit of 0.
		configWrapper.timeUnit = (long)(dt * Math.pow(10, -diffScale));
		
		configWrapper.ddt = (float)(dt * Math.pow(10, -diffScale));
		
		//Setting the duration for the simulation using the value of timestep
		calcTime = Math.pow(10, configWrapper.u) * get_dt();
	
	}
	
	/**
	 * Actually perform the simulation of the current step
	 * @post: Perform the iterator of the current step, Update all entities status, Export all data on DB and to screen
	 */
	@Override
	public void nextSimulationStep() {
		super.nextSimulationStep();
	}

	/**
	 * Export data on the output strategy
	 * Override the Manager.specializedExport() version because now the exportation of rapidly-changing obj is parallelized
	 */
	public void specializedExport() {
		// The list is cleared here, at the start of the next call, because the export workers read
		// sublist views of it until the latch below is released.
		allObjList.clear();
		exportString.put("CurrentTime", getCurrentTime());
		exportString.put("CPUTime", stop - start);

		try {
			for (OutputStrategy outputStrategy : outputObjList) {
				outputStrategy.export(exportString);
			}
		} catch (Exception e) {
			System.out.println("-3.1- Error on iManager.specializedExport()");
			e.printStackTrace();
		}

		try {
			ArrayList<LivingObjObserver> list = getAllLivingObjObserver();
			int i = 0;
			int e = list.size();

			while (i < e) {
				allObjList.addAll(list.get(i).getLivingNodes());
				i++;
			}
		} catch (Exception e) {
			System.out.println("-3.2- Error on iManager.specializedExport()");
			e.printStackTrace();
		}

		//Have to parallelize the NodeObj export
		int div = maxThreads;
		int size = allObjList.size();
		int intPart;

		//Parallelization
		CountDownLatch latch = new CountDownLatch(1);

		// When size equals div, the else branch sends the whole list to one worker.
		if (size > div) {
			// size > div, so intPart is at least 1. With size = 10 and div = 4, the slices are
			// [0,2), [2,4), [4,6) and the last one is [6,10).
			intPart = size / div;

			if (intPart > 0) {
				latch = new CountDownLatch(div);
			}

			//Splitting and sending data to each thread
			int i = 0;
			// Exactly div workers are submitted, matching the latch count, so each must count down
			// once for await to return.
			while (i < (div - 1)) {
				executorThreads.execute(new NanoObjExporterThread(allObjList.subList((intPart * i), (intPart * (i + 1))), outputObjList, latch));
				i++;
			}

			//Send each left-over nanoobj to last thread
			executorThreads.execute(new NanoObjExporterThread(allObjList.subList((intPart * (i)), size), outputObjList, latch));

		} else {
			if (size > 0) {
				executorThreads.execute(new NanoObjExporterThread(allObjList, outputObjList, latch));
			} else {
				//Don't have nanoobjs
				latch.countDown();
			}
		}

		//Wait for threads to finish
		try {
			latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		//Do the same thing for the Domains
		size = exportDomain.size();
		//Parallelization
		latch = new CountDownLatch(1);

		// With no domains nothing is submitted, so await is skipped rather than paired with a
		// manual countdown.
		if (size > 0) {
			if (size > div){
				intPart = size / div;

				if (intPart > 0) {
					latch = new CountDownLatch(div);
				}

				int i = 0;
				while (i < (div - 1)) {
					executorThreads.execute(new DomainExporterThread(exportDomain.subList((intPart * i), (intPart * (i + 1))), outputObjList, latch));
					i++;
				}

				//Send each left-over domain to last thread
				executorThreads.execute(new DomainExporterThread(exportDomain.subList((intPart * (i)), size), outputObjList, latch));

			} else {
				//Just one thread
				executorThreads.execute(new DomainExporterThread(exportDomain, outputObjList, latch));
			}

			//Wait for threads to finish
			try {
				latch.await();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		try {
			// Storing happens when the step is a multiple of exportTimeLength times the storing
			// factor, or always once the run has stopped.
			if ( ( (outputObjList.contains(OutputDBMySQL.getInstance()) && 
					(getCurrentTime() % ( configWrapper.exportTimeLength * OutputDBMySQL.getInstance().getStoringFactor())) == 0) ) || (hasStopped) ) {

				OutputDBMySQL.getInstance().store();
			}
		} catch (Exception e) {
			System.out.println("-3.5- Error on iManager.specializedExport() - OutputDBMySQL.getInstance().store() ");
			e.printStackTrace();
		}
	}


	/** 
	 * Export data on the output strategy. 
	 * Keep the original implementation. Only for comparison 
	 */
	public void specializedExport_ORIGINAL() {
		allObjList.clear();
		exportString.put("CurrentTime", getCurrentTime());
		exportString.put("CPUTime", stop - start);

		try {
			for (OutputStrategy outputStrategy : outputObjList) {
				outputStrategy.export(exportString);
			}
		} catch (Exception e) {
			System.out.println("-3.1- Error on iManager.specializedExport()");
			e.printStackTrace();
		}

		try {
			ArrayList<LivingObjObserver> list = getAllLivingObjObserver();
			int i = 0;
			int e = list.size();

			while (i < e) {
				allObjList.addAll(list.get(i).getLivingNodes());
				i++;
			}
		} catch (Exception e) {
			System.out.println("-3.2- Error on iManager.specializedExport()");
			e.printStackTrace();
		}

		try {
			for (NanoObj n : allObjList) {
				for (OutputStrategy outputStrategy : outputObjList) {
					outputStrategy.export(n.export());
				}
			}
		} catch (Exception e) {
			System.out.println("-3.3- Error on iManager.specializedExport()");
			e.printStackTrace();
		}

		
		for (AbstractDomain d : exportDomain) {
			for (OutputStrategy outputStrategy : outputObjList) {
				try {
					outputStrategy.export(d.export());
				} catch (Exception e) {
					System.out.println("-3.4- Error on iManager.specializedExport() - exportDomain NULL - size() " + exportDomain.size());
					e.printStackTrace();
				}
			}
		}

		try {
			if ( ( (outputObjList.contains(OutputDBMySQL.getInstance()) && 
					(getCurrentTime() % ( configWrapper.exportTimeLength * OutputDBMySQL.getInstance().getStoringFactor())) == 0) ) || (hasStopped) ) {

				OutputDBMySQL.getInstance().store();
			}
		} catch (Exception e) {
			System.out.println("-3.5- Error on iManager.specializedExport() - OutputDBMySQL.getInstance().store() ");
			e.printStackTrace();
		}
	}

	/**
	 * Create the string title and return it for current iterator 
	 * @return the string title
	 */
	public String getTitleForCurrentStep() {
		long currentTime = this.getCurrentTime();
		// Side effect: updates stop, so the CPU time shown is measured from start up to this call.
		stop = System.currentTimeMillis();
		totalObj = this.rootDomain.getActiveNanoObjListSize();
		elapsedTime = calcTime * currentTime;
		int createdObj = LivingObjObserver.getObjCount();

		return "[TimeStep: " + currentTime + "] - [ElapsedTime: " + elapsedTime + " s] - Living Obj: " + createdObj +" - (CPU Time: " + (stop - start) + " ms)";
	}

	/**
	 * Print statistics output on screen
	 * @post: Print statistics output on screen
	 */
	public void printCurrentStep() {
		if (this.is3DEnable) {
			String title = this.getTitleForCurrentStep();
			engine.title = title;
		}

		// printTimeOnScreen comes from configWrapper when the object is built and must be nonzero,
		// because integer modulo by zero throws.
		if (currentTime % printTimeOnScreen == 0) {
			String title = this.getTitleForCurrentStep();
			System.out.println(title);
			allDomainsObj = 0;
		}
	}
	
	/**
	 * This method prints the objects present in all the domains.
	 * @param domain
	 */
	public void printObjAllDomains(AbstractDomain domain) {
		// Children are visited before the parent, so the deepest domains print first.
		// allDomainsObj keeps adding up until printCurrentStep resets it.
		List<AbstractDomain> childDomainList = domain.getAllChildDomains();
		int i = 0;

		while (i < childDomainList.size()) {
			this.printObjAllDomains(childDomainList.get(i));
			i++;
		}
		System.out.println("[DOMAIN DISPOSED] " + domain.getAllDisposedObj().size() + "   [DOMAIN UNDISPOSED] " + domain.getAllUndisposedObj().size());
		allDomainsObj += domain.getAllDisposedObj().size();
		allDomainsObj += domain.getAllUndisposedObj().size();
	}		
}
