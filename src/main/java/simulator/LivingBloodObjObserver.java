/*
 * Counts red blood cells, macrophages and platelet-type objects (Platelet, PlateletVessel,
 * PlateletVesselTX) in a domain. refreshBloodCellsCounter recounts them from the domain's disposed
 * objects, and on its first call also stores those counts as the originals. addNode and removeNode
 * adjust the running counts one at a time. Results come back as new arrays in the order red, mac,
 * plat.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.LivingObjObserver;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;

import java.util.List;

public class LivingBloodObjObserver extends LivingObjObserver {
	
	//whether the original counters have been set
	private boolean initialized = false; 
	
	//Original counters
	public long initialization_red = 0;
	public long initialization_mac = 0;
	public long initialization_plat = 0;
	
	//Ratio
	public float ratio_red = 0;
	public float ratio_mac = 0;
	public float ratio_plat = 0;
	
	//Current Number
	public long red = 0;
	public long mac = 0;
	public long plat = 0;

	public LivingBloodObjObserver(AbstractDomain d) {
		super(d);
	}

	/**
	 * Recounts the cells among the disposed objects of the domain
	 */
	public long[] refreshBloodCellsCounter() {
		// Counters restart at zero, so a refresh replaces whatever addNode and removeNode had
		// accumulated.
		red = 0;
		mac = 0;
		plat = 0;

		List<NanoObj> nodeList = this.getDomain().getAllDisposedObj();		
		int size = nodeList.size();
		
		for (int i=0; i<size;i++) {
			
			// The else-if chain counts each object in at most one category, and objects of other
			// types are ignored.
			if (this.isRedBloodCell(nodeList.get(i))) {
				red++;
				
			} else if (this.isWhiteBloodCell(nodeList.get(i))) {
				mac++;
				
			} else if (this.isPlateletCell(nodeList.get(i))) {
				plat++;
				
			}
		}
		
		// Only the first refresh sets the originals. Before it they read 0, and later refreshes
		// leave them alone.
		if (!initialized) {
			this.initialization_red = red;
			this.initialization_mac = mac;
			this.initialization_plat = plat;
			initialized = true;
		}
		
		long[] results = new long[3];
		results[0] = red; 
		results[1] = mac; 
		results[2] = plat;
		
		
		return results; 
	}
	
	
	public float[] getOriginalRatio() {
		float[] results = new float[3];		
		results[0] = this.ratio_red;
		results[1] = this.ratio_mac;
		results[2] = this.ratio_plat;
		return results;
	}
	
	public long[] getOriginalCount() {
		long[] results = new long[3];
		results[0] = this.initialization_red;
		results[1] = this.initialization_mac;
		results[2] = this.initialization_plat;
		return results;
	}
	
	public long[] getCellCount() {
		long[] results = new long[3];
		results[0] = this.red;
		results[1] = this.mac;
		results[2] = this.plat;
		return results;
	}

	@Override
	public synchronized void addNode(NodeObj n) {

		// The counter changes before the superclass call, under this observer's lock.
		if (this.isRedBloodCell(n)) {
			red++;
		} else if (this.isWhiteBloodCell(n)) {
			 mac++;
		} else if (this.isPlateletCell(n)) {
			plat++;
		}
		
		super.addNode(n);
		
	}

	@Override
	public synchronized void removeNode(NodeObj n) {
		
		if (this.isRedBloodCell(n)) {
			// Nothing clamps the counter, so with 0 red cells, removing a RedBloodCell gives -1.
			red--;
		} else if (this.isWhiteBloodCell(n)) {
			 mac--;
		} else if (this.isPlateletCell(n)) {
			plat--;
		}
		
		super.removeNode(n);
		
	}
	
	public boolean isRedBloodCell(NanoObj n) {
		
		boolean isMatch = false;
		
		if (n instanceof RedBloodCell)
			isMatch = true;
		
		return isMatch;
	}
	
	public boolean isWhiteBloodCell(NanoObj n) {
		
		boolean isMatch = false;
		
		if (n instanceof Macrophage)
			isMatch = true;
		
		return isMatch;
	}
	
	public boolean isPlateletCell(NanoObj n) {
		
		boolean isMatch = false;
		
		if (n instanceof Platelet || n instanceof PlateletVesselTX || n instanceof PlateletVessel)
			isMatch = true;
		
		return isMatch;
	}
}
