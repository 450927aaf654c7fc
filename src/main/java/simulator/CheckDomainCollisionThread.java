/*
 * Worker task for parallel domain-versus-carrier collision checks over one slice of a shared
 * domain list.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.MobilityModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Checks each domain in the range start (inclusive) to stop (exclusive) of domainToCheck against
 * the carriers of mainDomain. It counts the latch down once at the end.
 */
public class CheckDomainCollisionThread implements Runnable {

    private List<CarrierObj> objsToCheck = new ArrayList<CarrierObj>();
    private int start, stop;

    public CountDownLatch latch;

    public List<AbstractDomain> domainToCheck = null;
    public AbstractDomain mainDomain = null;


    public CheckDomainCollisionThread(int start, int stop, List<AbstractDomain> domainToCheck, MobilityModel mobilityModel, AbstractDomain parent, List<CarrierObj> objsToCheck, CountDownLatch l) {
        this.objsToCheck = objsToCheck;
        this.start = start;
        this.stop = stop;
        this.latch = l;

        this.domainToCheck = domainToCheck;
        this.mainDomain = parent;
    }

    @Override
    public void run() {
        boolean isFinish = false;
	    // The size is read once, so carriers appended during the run are not visited.
	    int objSize = objsToCheck.size();
	    float Dplus;
	    float Dminus;
	    float Nplus;
	    float Nminus;

        for (int i = start; i < stop; i++) {
            isFinish = false;
            try {

                for (int j = 0; j < objSize && !isFinish; j++) {

                	// Only carriers still owned by mainDomain are tested.
                	if (objsToCheck.get(j).getDomain() == mainDomain){
                        // [Dminus, Dplus] is the domain's radial interval (getDistance plus or
                        // minus its bounding radius) and [Nminus, Nplus] the carrier's; the
                        // strategy is called when they overlap. For domain distance 50 and
                        // bounding radius 10, giving [40, 60], and a carrier at [35, 45]: 40 is
                        // not beyond 45, and 40 >= 35 with 45 >= 40, so the check runs.
                        Dplus = domainToCheck.get(i).getDistance() + domainToCheck.get(i).getBoundingRadius();
                        Dminus = domainToCheck.get(i).getDistance() - domainToCheck.get(i).getBoundingRadius();

                        Nplus = objsToCheck.get(j).getAbsDistancePlusRadius();
                        Nminus = objsToCheck.get(j).getAbsDistanceMinusRadius();

                        // the domain lies entirely beyond this object: stop scanning for it
                        if (Dminus > Nplus){
                        	isFinish = true;
                        }
                        else if (Dminus <= Nminus && Nminus <= Dplus || Dminus >= Nminus && Nplus >= Dminus || Dplus <= Nplus && Nminus <= Dplus) {
                            try {
                                // Exceptions from one strategy call are caught here, so the
                                // remaining carriers are still checked.
                                domainToCheck.get(i).getCollisionStrategy().checkExternalCollisionBound(domainToCheck.get(i), objsToCheck.get(j));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                	}
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // Reached even after caught errors, so the waiting thread is released once per task.
        latch.countDown();

    }


}
