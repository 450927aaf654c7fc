/*
 * Exports each NanoObj in the given list through every OutputStrategy in turn, then counts down
 * the shared latch once so a thread awaiting it learns this batch is finished.
 */
package simulator;

import MainLibrary.NanoObj;
import MainLibrary.OutputStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class NanoObjExporterThread implements Runnable {

    List<NanoObj> list = new ArrayList<NanoObj>();
    List<OutputStrategy> olist = new ArrayList<OutputStrategy>();
    CountDownLatch latch;

    NanoObjExporterThread(List<NanoObj> list, List<OutputStrategy> olist, CountDownLatch latch) {
        this.list = list;
        this.olist = olist;
        this.latch = latch;
    }

    @Override
    public void run() {
        for (NanoObj n : list) {
            for (OutputStrategy o : olist) {
                try {
                    // n.export() runs again for each strategy, and a failing export is printed and
                    // skipped so the remaining exports still run.
                    o.export(n.export());
                } catch (Exception e) {
                    System.out.println("-3.4- Error on iManager.specializedExport() -> DomainExporterThread - exportDomain NULL - size() ");
                    e.printStackTrace();
                }
            }
        }
        // Because each Exception is caught inside the loop, the latch is still counted down after
        // failed exports.
        latch.countDown();
    }
}
