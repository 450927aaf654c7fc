/*
 * Collision rules for a spherical domain whose objects bounce off its inner wall and can enter it
 * from outside. Inner checks first compare an object's absolute distance plus radius with the
 * domain's bounding radius. checkRealDomainBounds then measures the real overshoot and queues an
 * internal collision with an estimated time. relocateInnerObjs, reached through the domain's
 * handleBoundCollision, reflects the object by reversing its velocity. External checks move any
 * carrier that overlaps the sphere into that domain and activate it there.
 */
package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.NanoObj;

import java.util.List;

public class CalciumSphericalStrategy extends AbstractCollisionDomainStrategy{

	        public CalciumSphericalStrategy(int typeID) {
	                super(typeID);
	        }

	        @Override
	        public void checkInternalCollisionBound(List<NanoObj> objsToCheck) {
	                boolean isFinish = false;

	                // The loop stops at the first living object that lies within the bounding
	                // radius, so objects after it are not checked. Objects with no time to live
	                // are skipped without stopping the loop.
	                for (int i = 0; i < objsToCheck.size() && !isFinish; i++) {
	                        try {
		                        // Uses the strategy's own domain field, which must be a
		                        // CalciumSphericalDomain.
		                        CalciumSphericalDomain domainToCheck = (CalciumSphericalDomain) domain;

	                        	if (objsToCheck.get(i).getTimeToLive() > 0){
	                                if (objsToCheck.get(i).getAbsDistancePlusRadius() >= domainToCheck.getBoundingRadius()){
	                                	checkRealDomainBounds(objsToCheck.get(i));
	                                }
	                                else
	                                    isFinish = true;
	                            }
	                        } catch (Exception ex) {
	                                ex.printStackTrace();
	                        }
	                }
	        }


	        public void checkRealDomainBounds(NanoObj n) {

	        		//Get the vector between the domain and the nanoobject
	                float[] domainCenter = domain.getAbsCenter();
	                float domainRadius = ((CalciumSphericalDomain)domain).getRadius();
	                float[] nanoCenter = n.getCenter();
	                float nanoRadius = n.getRadius();
	                float[] velocity1 = n.getVelocityComponent();

	                // d points from the object's center to the domain center; ax, ay and az below
	                // form its unit vector.
	                float dx = domainCenter[0] - nanoCenter[0];
	                float dy = domainCenter[1] - nanoCenter[1];
	                float dz = domainCenter[2] - nanoCenter[2];
	                float distance = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);


	                // True when the object's surface reaches or crosses the inner wall, that is,
	                // when the center distance is at least R - r.
	                if (distance >= domainRadius - nanoRadius){

	                	//calculate the vector between centers of objects 1 and 2
		                float ax = (dx / distance);
			        	float ay = (dy / distance);
			        	float az = (dz / distance);

			        	//Project the velocity vector onto axis between 1 and 2
			        	float va1 = (ax * velocity1[0]) + (ay * velocity1[1]) + (az * velocity1[2]);
			        	//The second object is not moving, so its velocity is 0
			        	float va2 = (ax * 0) + (ay * 0) + (az * 0);

			        	// dt is the overshoot divided by the radial speed. For R 100, r 2,
			        	// distance 100 and va1 4, it is (100 - 98) / 4 = 0.5.
			        	float dt = 1;
			        	try{
			                // Float division by zero does not throw, so a zero radial speed keeps
			                // the fallback of 1 rather than an infinite dt.
			                if (va1 != va2)
			                	dt = (distance - (domainRadius - nanoRadius)) / Math.abs(va1-va2);
			            }
			            catch(Exception e){
			                System.out.println(e.getMessage());
			            }

	                	domain.addToCollisionsListInternal(domain, n, dt);
	                }

	        }

	        @Override
	        public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {



       	        // Reflection from the inner wall. Nothing happens for a resting object, or for one
       	        // whose distance is within R - r.
       	        CalciumSphericalDomain owner = (CalciumSphericalDomain)domain;

        	     //Calculate the direction of the velocity vectors
             	float[] center1 = toRelocate.getCenter();
             	float[] center2 = owner.getAbsCenter();
             	float[] velocity1 = toRelocate.getVelocityComponent();
             	float r1 = toRelocate.getRadius();
             	float r2 = owner.getRadius();
             	float modVelocity1 = toRelocate.getVelocityModule();
             	float modVelocity2 = 0.0f;

             	double dt = 0;
             	if (modVelocity1 != 0 || modVelocity2 != 0){


	                float dx21 = center2[0]-center1[0];
	                float dy21 = center2[1]-center1[1];
	                float dz21 = center2[2]-center1[2];
	                float distance = (float)Math.sqrt(dx21*dx21 + dy21*dy21 + dz21*dz21);


	                if (distance > r2-r1) {


	                    float modDiffVelocity = (float)Math.sqrt(velocity1[0]*velocity1[0] + velocity1[1]*velocity1[1] + velocity1[2]*velocity1[2]);
	                    // Time since the object crossed the limit at its current speed. Values
	                    // above 1.1 are capped to 1; values up to 1.1 are kept.
	                    dt = (distance - (r2 - r1)) / modDiffVelocity;

	                    //I have to decide which time T is more suitable for the solution
	                    //if it's less than 1 I can use that one
	                    if (dt > 1.1){
	                        dt = 1;
	                    }


	                    //First I need to go back the time necessary to return inside the spherical domain.
	                    center1[0] = (float)(center1[0] + ((-velocity1[0]) * dt));
	                    center1[1] = (float)(center1[1] + ((-velocity1[1]) * dt));
	                    center1[2] = (float)(center1[2] + ((-velocity1[2]) * dt));
	                    toRelocate.setCenter(center1[0], center1[1], center1[2]);

	                    //And then modify velocity number 1
	                    float fi1 = toRelocate.getVelocityAngles(-velocity1[0], -velocity1[1], -velocity1[2])[0];
	                    float theta1 = toRelocate.getVelocityAngles(-velocity1[0], -velocity1[1], -velocity1[2])[1];

	                    float nextVelocityModule1 = (float)Math.sqrt((velocity1[0]*velocity1[0] + velocity1[1]*velocity1[1] + velocity1[2]*velocity1[2]));
	                    toRelocate.setVelocityComponent(nextVelocityModule1, fi1, theta1);
	                    velocity1 = toRelocate.getVelocityComponent();



	                    //Since the second object does not need to be relocated from inside, forward back object number 1
	                    center1[0] = (float)(center1[0] + (velocity1[0] * dt));
	                    center1[1] = (float)(center1[1] + (velocity1[1] * dt));
	                    center1[2] = (float)(center1[2] + (velocity1[2] * dt));
	                    // Net effect: the center moves by -2 * v * dt from where it started, with
	                    // v the velocity before reversal. With dt 0.5, the object ends one
	                    // velocity step back from its start.
	                    toRelocate.setCenter(center1[0], center1[1], center1[2]);
	                }
             	}
	    	}


	        /**
		 * @see MainLibrary.AbstractCollisionDomainStrategy#relocateOuterObjs(MainLibrary.NanoObj,
		 *      MainLibrary.AbstractDomain)
		 */
		@Override
		public void relocateOuterObjs(NanoObj toRelocate,
				AbstractDomain domain) {

		}

		@Override
		public double getExternalCollisionTime(NanoObj collisionObj,
				AbstractDomain otherDomain) {
			return 0;
		}

		public double getInternalCollisionTime(NanoObj collisionObj,
				AbstractDomain otherDomain) {
			return 0;
		}

		public boolean isAnInternalCollisionBound(NanoObj n) {
			return false;
		}

		/**
		 * @see MainLibrary.AbstractCollisionDomainStrategy#isCollidingFromOutside(MainLibrary.AbstractDomain,
		 *      MainLibrary.NanoObj)
		 */
		public boolean isCollidingFromOutside(AbstractDomain domainToCheck,
				NanoObj objToCheck) {

			// Always true, so checkExternalCollisionBound decides by distance alone.
			return true;

		}



        @Override
        public void checkInternalCollisionBound(NanoObj objToCheck) {

                // Unlike the list version, this reads the domain from the object itself, which
                // must be a CalciumSphericalDomain. Objects with no time to live are skipped.
                if (objToCheck.getTimeToLive() > 0){
	        		CalciumSphericalDomain domain = (CalciumSphericalDomain) objToCheck.getDomain();

	                if (objToCheck.getAbsDistancePlusRadius() >= domain.getBoundingRadius()){
	                   checkRealDomainBounds(objToCheck);
	                }
                }
        }

        @Override
        public void checkExternalCollisionBound(AbstractDomain domainToCheck, NanoObj nanoObj) {
                //CalciumCell_TX must NOT check for external collisions

                if (!(nanoObj instanceof CalciumCell_TX)){

	                // Anything that is not a CalciumCell_TX must be a CarrierObj here, or the cast
	                // fails.
	                CarrierObj objToCheck = (CarrierObj)nanoObj;
	                if (isCollidingFromOutside(domainToCheck, objToCheck)){


	                    CalciumSphericalDomain domain = (CalciumSphericalDomain)domainToCheck;

	                    //Get the vector between the domain and the nanoobject
		                float[] domainCenter = domain.getAbsCenter();
		                float domainRadius = domain.getRadius();
		                float[] nanoCenter = objToCheck.getCenter();
		                float nanoRadius = objToCheck.getRadius();
		                float[] velocity1 = objToCheck.getVelocityComponent();

		                float dx = domainCenter[0] - nanoCenter[0];
		                float dy = domainCenter[1] - nanoCenter[1];
		                float dz = domainCenter[2] - nanoCenter[2];
		                float distance = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);


		                // Overlap from outside means the center distance is below R + r. The
		                // object is then switched into that domain and activated there for
		                // propagation.
		                if (distance < domainRadius + nanoRadius){

		                	//calculate the vector between centers of objects 1 and 2
			                float ax = (dx / distance);
				        	float ay = (dy / distance);
				        	float az = (dz / distance);

				        	//Project the velocity vector onto axis between 1 and 2
				        	float va1 = (ax * velocity1[0]) + (ay * velocity1[1]) + (az * velocity1[2]);
				        	//The second object is not moving, so its velocity is 0
				        	float va2 = 0;

				        	float dt = 1;
				        	try{
				                dt = (domainRadius + nanoRadius - distance) / Math.abs(va1-va2);
				            }
				            catch(Exception e){
				                System.out.println(e.getMessage());
				            }

				            objToCheck.switchDomain(domainToCheck);
				            domainToCheck.activatePropagationObj(objToCheck);
		                }
	                }


	        	}
        }



}
