/*
 * Exports a batch of domains to every output strategy on a worker and counts down a shared latch
 * when the batch is done; a failure for one domain-strategy pair is logged and the rest continue.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.OutputStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class DomainExporterThread implements Runnable{
	
	List<AbstractDomain> list = new ArrayList<AbstractDomain>(); 
	List<OutputStrategy> olist = new ArrayList<OutputStrategy>(); 
	
	CountDownLatch latch;
	
	DomainExporterThread(List<AbstractDomain> list, List<OutputStrategy> olist, CountDownLatch latch) {
		this.list = list;
		
		this.olist = olist;
		
		this.latch = latch;
	}
	
	@Override
	public void run(){
		for (AbstractDomain d: list){
			for (OutputStrategy o: olist){
				try{
					// export() is called anew for each strategy; a domain that returns null for
					// unchanged state, such as CylindricReceptorDomain, yields null on its second
					// call in the same pass.
					o.export(d.export());
				}
				catch(Exception e){
					System.out.println("-3.4- Error on iManager.specializedExport() -> DomainExporterThread - exportDomain NULL - size() ");
					e.printStackTrace();
				}				
			}
		}
		
		// Reached even after per-pair errors, since those are caught inside the loop.
		latch.countDown();		
	}
}
