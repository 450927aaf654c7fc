/*
 * Spherical domain that fills a region with background calcium carriers and keeps their number up.
 * Detaching a background carrier raises a counter, and the trigger methods later create that many
 * new carriers and reset the counter to zero. The first fill runs at simulation time 1: it splits
 * the requested quantity over a fixed thread pool and blocks on a CountDownLatch until the workers
 * finish. Bound collisions go to the collision strategy, inner or outer depending on whether the
 * object already belongs to this domain. isFreeSpace removes overlapping background carriers and
 * treats any other overlap, or a containing child domain, as occupied.
 */
package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.Manager;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;

import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalciumSphericalDomain extends AbstractDomain{



	            /**
	             * setBoundingRadius copies this value, so the bounding radius only matches it if
	             * setBoundingRadius runs after setRadius.
	             */
	            private float radius = 0;

	            /**
	             * Background carriers removed since the last refill. detachNanoObj increments it,
	             * and each trigger method sets it back to zero once that many replacements exist.
	             */
	            public long BGAssimilationCount = 0;


	            /**
	             * One worker per available processor; preloadOfCalciumThread divides the initial
	             * quantity by this value.
	             */
	            private final int maxThreads = Runtime.getRuntime().availableProcessors();
	            private ExecutorService executorThreads = Executors.newFixedThreadPool(maxThreads);
	            /**
	             * Starts with a count of zero, so await returns at once until
	             * preloadOfCalciumThread installs a latch sized to its task count.
	             */
	            private CountDownLatch latch = new CountDownLatch(0);

	            float depth = 0;
	            /**
	             * Half the side of the cube sampled by trigger, and the inner radius of the shell
	             * used by the cell triggers.
	             */
	            float BGRadius = 8000;
	            /**
	             * Number of background carriers created by the initial fill.
	             */
	            long BGCalcium = 185201;
	            float[] BGCalciumCenter = {0,0,0};
	            /**
	             * Scratch vector that each trigger recomputes as this domain's absolute center
	             * minus BGCalciumCenter.
	             */
	            float[] BGCenter = new float[3];



	            public CalciumSphericalDomain(AbstractDomain parentDomain, MobilityModel mModel, AbstractCollisionDomainStrategy cStrategy,
	                            boolean dIs3DVisible, boolean disposable, float dRadius, float[] dCenter, boolean dIsOctreeAble) {
	                    super(parentDomain, mModel, cStrategy, dIs3DVisible, disposable, dCenter, dIsOctreeAble);
	                    // The radius must be set before setBoundingRadius, which copies it.
	                    this.setRadius(dRadius);
	                    setBoundingRadius();
	                    ID = "CALCIUM SPHERICAL DOMAIN";

	                    if (dIsOctreeAble) {
	                            initializeOctree(getManager().configurator);
	                    }
	                    if (isVisible()) {
	                            getManager().engine.addWrapper3DDomain(this);
	                    }
	            }

	            /**
	             * Assigns a radius to the cell
	             *
	             * @param radius
	             *            : radius of the domain
	             */
	            public void setRadius(float radius) {
	                    this.radius = radius;
	            }

	            /**
	             * Check if the nanoObject is inside or outside the dimension of the
	             * domain.
	             *
	             * @param n
	             *            : nanoObject that it is working upon
	             */
	            public void handleBoundCollision(NanoObj n) {
	                    // An object already owned by this domain is pushed back inside; any other
	                    // object is handled as arriving from outside. The two overloads below
	                    // apply the same rule.
	                    if (n.getDomain() == this) {
	                            getCollisionStrategy().relocateInnerObjs(n, this);
	                    } else {
	                            getCollisionStrategy().relocateOuterObjs(n, this);
	                    }
	            }

	            public void handleBoundCollision(NodeObj n) {
	                    if (n.getDomain() == this) {
	                            getCollisionStrategy().relocateInnerObjs(n, this);
	                    } else {
	                            getCollisionStrategy().relocateOuterObjs(n, this);
	                    }
	            }

	            public void handleBoundCollision(CarrierObj c) {
	                    if (c.getDomain() == this) {
	                            getCollisionStrategy().relocateInnerObjs(c, this);
	                    } else {
	                            getCollisionStrategy().relocateOuterObjs(c, this);
	                    }
	            }

	            public String getType() {
	                    return "CALCIUM SPHERICAL DOMAIN";
	            }

	            /**
	             * Returns this domain radius
	             */
	            public float getRadius() {
	                    return radius;
	            }

	            /**
	             * Sets the bounding radius of this domain to its radius
	             */
	            public void setBoundingRadius() {
	                    this.boundingRadius = getRadius();
	            }

	            //////////////////////////////////////////////////////////////////////
	            //USED TO ADD BACKGROUND CALCIUM AT EACH SIMULATION STEP
	            /////////////////////////////////////////////////////////////////////

	            public void trigger() {
	                    // Creates one replacement for each counted background carrier. Each
	                    // replacement is retried until a candidate survives the bound and
	                    // node-overlap tests.
	                    try {
	                            if (BGAssimilationCount > 0){
		                            // The count is copied so the loop bound stays fixed while
		                            // carriers are created.
		                            long tempBGAssimilatedCount = BGAssimilationCount;


		                            int recreated = 0;
		                            Random rand = new Random();
		                            float theta = 0;
		                            float fi = 0;


		                            float[] dAbsCenter = getAbsCenter();
		                            // With the default origin of zeros, the sampling center is
		                            // just this domain's absolute center.
		                            BGCenter[0] = dAbsCenter[0] - BGCalciumCenter[0];
		                            BGCenter[1] = dAbsCenter[1] - BGCalciumCenter[1];
		                            BGCenter[2] = dAbsCenter[2] - BGCalciumCenter[2];


		                            for (long i = 0; i < tempBGAssimilatedCount; i++){

		                                    boolean done = false;

		                                    while (!done){
		                                            theta = getMobilityModel().getRandomAngles()[0];
		                                            fi = getMobilityModel().getRandomAngles()[1];
		                                            double rad = (BGRadius*2);
		                                            // Each coordinate is uniform in [c - BGRadius, c +
		                                            // BGRadius). With BGRadius 8000 and c 0, a draw of
		                                            // 0.25 gives (0.25 - 0.5) * 16000 = -4000.
		                                            float x = (float)((rand.nextDouble() - 0.5)*rad + BGCenter[0]);
		                                            float y = (float)((rand.nextDouble() - 0.5)*rad + BGCenter[1]);
		                                            float z = (float)((rand.nextDouble() - 0.5)*rad + BGCenter[2]);


		                                            CalciumCarrierBG cc = new CalciumCarrierBG(this, x, y, z, 2);
		                                            cc.setColor(Color.green);

		                                            // A candidate with no time to live is neither tested
		                                            // nor counted, so the while loop draws again.
		                                            if (cc.getTimeToLive() > 0){

		                                                    // reaching the domain bound: discard and retry
		                                                    if (cc.getAbsDistancePlusRadius() >= getBoundingRadius()){
		                                                            cc.destroy();
		                                                            continue;
		                                                    }

		                                                    boolean endSearch = false;
		                                                    float[] coords = cc.getCenter();
		                                                    float radius = cc.getRadius();
		                                                    // The candidate is rejected if its center is closer
		                                                    // to any node's center than the sum of their radii.
		                                                    // A rejected candidate is destroyed and the while
		                                                    // loop draws a new position.
		                                                    for (int k = 0; k < this.nodeList.size() & !endSearch; k++){
		                                                            float[] tempCoords = this.nodeList.get(k).getCenter();
		                                                            float tempRadius = this.nodeList.get(k).getRadius();
		                                                            float distance = getDistance(coords, tempCoords);


		                                                            if (distance < radius + tempRadius){
		                                                                    cc.destroy();
		                                                                    endSearch = true;
		                                                            }
		                                                    }

		                                                    // Only a candidate that passed both tests ends the
		                                                    // retry loop for this slot.
		                                                    if (!endSearch){
		                                                            done = true;
		                                                            recreated++;
		                                                    }

		                                            }

		                                    }

		                            }

		                            // The reset happens after all replacements exist, so the next
		                            // call handles only new detachments.
		                            BGAssimilationCount = 0;

	                            }
	                    } catch (Exception ex) {
	                            ex.printStackTrace();
	                            System.out.println("- Exception - CubicCalciumDomain.trigger ");
	                    }
	            }

	            /**
	             * Registers this domain as the manager's spherical domain, which requires the
	             * manager to be an iManager. It then runs the blocking initial fill of BGCalcium
	             * carriers and prints the elapsed milliseconds.
	             */
	            public void disposeBGCalcium(){
	            	((iManager)this.getManager()).spherical = this;

	            	long start = System.currentTimeMillis();
	            	preloadOfCalciumThread(this, BGCalcium, BGRadius, depth, BGCalciumCenter, 2);
	            	long stop = System.currentTimeMillis();
	            	System.out.println("Calcium disposed in: " +(stop - start));
	            }

	            /**
	             * At time 1 the initial fill runs first. In the same call, counted detachments are
	             * then replaced on a spherical shell around the sampling center, with no overlap
	             * checks. Each phase has its own try block, so a failure in the fill does not skip
	             * the refill.
	             */
	            public void triggerForInternalCell(){
	                    try {
	                    	if (getManager().getCurrentTime() == 1){
		                    	disposeBGCalcium();
	                    	}

	                    } catch (Exception ex) {
	                    	ex.printStackTrace();
	                    	System.out.println("- Exception - CubicCalciumDomain.trigger - INITIALIZATION... ");
	                    }

	                    try {

	                    	if (BGAssimilationCount > 0){

		                            Random rand = new Random();
		                            float theta = 0;
		                            float fi = 0;


		                            float[] dAbsCenter = getAbsCenter();
		                            BGCenter[0] = dAbsCenter[0] - BGCalciumCenter[0];
		                            BGCenter[1] = dAbsCenter[1] - BGCalciumCenter[1];
		                            BGCenter[2] = dAbsCenter[2] - BGCalciumCenter[2];




		                            for (long i = 0; i < BGAssimilationCount; i++){

			                            	theta = getMobilityModel().getRandomAngles()[0];
				                            fi = getMobilityModel().getRandomAngles()[1];
			                            // The shell radius lies in [BGRadius + 1, BGRadius + depth
			                            // + 1). With depth 0, every point is exactly 8001 from the
			                            // center.
			                            double rad = (BGRadius + rand.nextDouble()*depth + 1);
			                            // Spherical coordinates: theta is the polar angle from the
			                            // z axis and fi the azimuth in the x-y plane, both drawn
			                            // from the mobility model.
			                            float x = (float)(rad*Math.sin(theta)*Math.cos(fi)) + BGCenter[0];
			                            float y = (float)(rad*Math.sin(theta)*Math.sin(fi)) + BGCenter[1];
			                            float z = (float)(rad*Math.cos(theta)) + BGCenter[2];


			                            CalciumCarrierBG cc = new CalciumCarrierBG(this, x, y, z, 2);

			                            cc.setColor(Color.green);

		                            }

		                            BGAssimilationCount = 0;



	                        }
	                    } catch (Exception ex) {
	                            ex.printStackTrace();
	                            System.out.println("- Exception - CubicCalciumDomain.trigger ");
	                    }
	            }

	            /**
	             * Same two phases as triggerForInternalCell, with the initial fill written out
	             * inline instead of calling disposeBGCalcium.
	             */
	            public void triggerForExternalCell(){
	                    try {
	                    	if (getManager().getCurrentTime() == 1){
	        	                ((iManager)this.getManager()).spherical = this;

	        	                long start = System.currentTimeMillis();
	        	                preloadOfCalciumThread(this, BGCalcium, BGRadius, depth, BGCalciumCenter, 2);
	        	                long stop = System.currentTimeMillis();
	        	                System.out.println("Calcium disposed in: " +(stop - start));
	        	            }

	                    } catch (Exception ex) {
	                            ex.printStackTrace();
	                            System.out.println("- Exception - CubicCalciumDomain.trigger - INITIALIZATION... ");
	                    }

	                    try {

	                    	if (BGAssimilationCount > 0){



		                            Random rand = new Random();
		                            float theta = 0;
		                            float fi = 0;


		                            float[] dAbsCenter = getAbsCenter();
		                            BGCenter[0] = dAbsCenter[0] - BGCalciumCenter[0];
		                            BGCenter[1] = dAbsCenter[1] - BGCalciumCenter[1];
		                            BGCenter[2] = dAbsCenter[2] - BGCalciumCenter[2];




		                            for (long i = 0; i < BGAssimilationCount; i++){

			                            theta = getMobilityModel().getRandomAngles()[0];
					                    fi = getMobilityModel().getRandomAngles()[1];

			                            double rad = (BGRadius + rand.nextDouble()*depth + 1);
			                            float x = (float)(rad*Math.sin(theta)*Math.cos(fi)) + BGCenter[0];
			                            float y = (float)(rad*Math.sin(theta)*Math.sin(fi)) + BGCenter[1];
			                            float z = (float)(rad*Math.cos(theta)) + BGCenter[2];


			                            CalciumCarrierBG cc = new CalciumCarrierBG(this, x, y, z, 2);

			                            cc.setColor(Color.green);




		                            }

		                            BGAssimilationCount = 0;



	                        }
	                    } catch (Exception ex) {
	                            ex.printStackTrace();
	                            System.out.println("- Exception - CubicCalciumDomain.trigger ");
	                    }
	            }

	            @Override
	            public Map<Object, Object> export() {
	                    // Only the ID is exported, in a fresh map stored in exportString.
	                    exportString = new HashMap<Object, Object>();
	                    exportString.put("ID", ID);
	                    return exportString;
	            }

	            /**
	             * Redefinition of the method witch check if a nanoObj is inside or
	             * outside another object.
	             *
	             * @param objToCheck
	             *            : an object
	             * @return true or false
	             */
	            @Override
	            public boolean isInside(NanoObj objToCheck) {
	                    // Treats the domain as a cube of half-side radius. Each of the three
	                    // values from getDistanceOnAxis, reduced by the object's radius, must lie
	                    // within radius in absolute value. For radius 100 and object radius 2,
	                    // axis values 90, -50 and 101 give 88, -52 and 99, all within 100, so the
	                    // object is inside.
	                    boolean isInside = false;

	                    float[] distances = getCollisionStrategy().getDistanceOnAxis(this, objToCheck);

	                    float distanceP = distances[0] - objToCheck.getRadius();
	                    float distanceN = distances[1] - objToCheck.getRadius();
	                    float distanceO = distances[2] - objToCheck.getRadius();

	                    if (Math.abs(distanceP) <= this.getRadius()
	                                    && Math.abs(distanceN) <= this.getRadius()
	                                    && Math.abs(distanceO) <= this.getRadius()) {
	                            isInside = true;
	                    }
	                    return isInside;
	            }

	            /**
	             * @see MainLibrary.AbstractDomain#initializeWrapper3D(MainLibrary.Manager)
	             *
	             */
	            public void initializeWrapper3D(Manager m) {
	                    // The 3D wrapper is registered only when the manager has 3D enabled.
	                    if (m.is3DEnable) {
	                            getManager().engine.addWrapper3DDomain(this);
	                    }
	            }

	            /**
	             * @see MainLibrary.AbstractDomain#initializeDirectionAxes()
	             *
	             */
	            public void initializeDirectionAxes() {
	                    // Direction P is the y axis and direction N is the x axis.
	                    float[] vectorP = new float[3];
	                    vectorP[0] = 0;
	                    vectorP[1] = 1;
	                    vectorP[2] = 0;
	                    setDirectionP(new SimpleVector(vectorP));

	                    float[] vectorN = new float[3];
	                    vectorN[0] = 1;
	                    vectorN[1] = 0;
	                    vectorN[2] = 0;
	                    setDirectionN(new SimpleVector(vectorN));
	            }

	            public void preloadOfCalciumThread(AbstractDomain domain, long quantity, float bound, float depth, float[] origin, int type){

	            	    // Splits the quantity into one task per thread. With 8 threads and 185201
	            	    // carriers, intPart is 23150: seven tasks get 23150 each and the last gets
	            	    // 185201 - 7 * 23150 = 23151.
	            	    int div = this.maxThreads;

	                    if(quantity > div) {
	                            long intPart = quantity / div;
	                            if (div > 0)
	                                    latch = new CountDownLatch(div);
	                            for(int i = 0; i < (div - 1); i++) {
	                                    executorThreads.execute(new CalciumDisposeThread(domain, intPart, bound, depth, origin, type, latch));
	                            }
	                            // the last thread also takes the remainder of the division
	                            executorThreads.execute(new CalciumDisposeThread(domain, quantity - intPart * (div - 1), bound, depth, origin, type, latch));
	                    } else if (quantity > 0) {
	                    		// When the quantity is at most the thread count, a single task
	                    		// takes all of it.
	                    		executorThreads.execute(new CalciumDisposeThread(domain, quantity, bound, depth, origin, type, latch));
	                    }
	                    try {
	                            // Blocks until the latch reaches zero; an interrupt only prints
	                            // the stack trace.
	                            latch.await();
	                    } catch (InterruptedException e) {
	                            e.printStackTrace();
	                    }
	            }

	            /**
	             * Counting a background carrier here is what lets the next trigger call create its
	             * replacement. Every carrier, background or not, is then removed through
	             * detachNanoObjOriginal.
	             */
	            public void detachNanoObj(CarrierObj c) {
	                    if (c instanceof CalciumCarrierBG){
	                    	this.BGAssimilationCount++;
	                    }

	                    detachNanoObjOriginal(c);
	            }


	            public void detachNanoObjOriginal(CarrierObj c) {
	                    // The carrier leaves both lists and the living-object observer before the
	                    // octree. An octree failure is only printed, so these removals stand.
	                    undisposedCarrierList.remove(c);
	                    carrierList.remove(c);

	                    getLivingObjObserver().removeCarrier(c);
	                    try {
	                            removeFromOctree(c);
	                    } catch (Exception ex) {
	                            ex.printStackTrace();
	                            System.out
	                                            .println("Eccezione AbstractDomain.detachCarrier -> OCTREE - "
	                                                            + this.ID);
	                    }
	            }

	            @Override
	            public boolean isFreeSpace(NanoObj obj) {
	                    // Any child domain containing the object makes the space occupied without
	                    // scanning objects. Otherwise each disposed object closer than the sum of
	                    // radii is examined: background calcium is destroyed and the scan goes on,
	                    // while any other overlap returns false and ends the scan. A true result
	                    // can therefore come with background carriers removed.
	                    float[] coords = obj.getCenter();
	                    float radius = obj.getRadius();
	                    boolean isFree = true;

	                    float[] tempCoords = new float[3];

	                    double tempRadius = 0;
	                    boolean endSearch = false;



	                    List<AbstractDomain> childDomainList = this.getAllChildDomains();
	                    for (int i = 0; i < childDomainList.size() && isFree; i++){
	                            if (childDomainList.get(i).isInside(obj))
	                                    isFree = false;
	                    }

	                    if (isFree){
	                            List<NanoObj> allNanoObjList = this.getAllDisposedObj();
	                            for (int i = 0; i<allNanoObjList.size() & !endSearch; i++) {
	                                    tempCoords = allNanoObjList.get(i).getCenter();
	                                    tempRadius = allNanoObjList.get(i).getRadius();
	                                    float distance = getDistance(coords, tempCoords);

	                                    //if the distance between the 2 objects is less than the space they occupy
	                                    //then there is a collision
	                                    if (distance < radius + tempRadius) {

	                                            // background calcium gives way, anything else occupies the space
	                                            if (allNanoObjList.get(i) instanceof CalciumCarrierBG){
	                                            	allNanoObjList.get(i).destroy();
	                                            }
	                                        	else{
	                                            	isFree = false;
	                                            	endSearch = true;
	                                            }
	                                    }
	                            }
	                            return isFree;
	                    }
	                    else
	                            return isFree;
	            }



	}
