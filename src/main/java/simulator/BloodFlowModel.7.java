package simulator;

import MainLibrary.AbstractCollision;
import MainLibrary.AbstractDomain;
import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.util.List;

public class BloodFlowModel extends MobilityModel
{
        /**
         * Boltzmann constant, used only in the denominator of the Poiseuille coefficient.
         */
        private static final double 	k 					= (1.381)*(Math.pow(10, -23));				// Boltzmann constant [J/K]
        public float plasmaViscosity = 0.0013F; 		// Plasma viscosity [kg/(m*s)]
        
        public int step = 0;
        public long nanoCollision = 0;
        
        /**
         * Transient, so it is not serialized with the model.
         */
        private transient AbstractThreadingStrategy threadingStrategy = new NewFlowThreadingStrategy(this);
        public String type = "";
        
        public void networkCreation()
        {
                // The viscosity from the configuration replaces the default before either network
                // is built.
                plasmaViscosity = this.getManager().configWrapper.viscosity;
                // The type is matched by substring. "Endothelial" is checked first, and any other
                // type builds nothing.
                if (type.contains("Endothelial"))
                {
                        networkCreationForEndothelium_LongVessel(false);
                }
                else if (type.contains("CTC"))
                {
                        networkCreation_CTC(false);
                }
        }
        
        public void algorithm(AbstractDomain d)	
        {
                final AbstractDomain domain = d;
                List<NanoObj> nanoObjList = domain.getAllDisposedObj();
                try {
                        long start0 = System.currentTimeMillis();
                        // Each phase has its own try block, so a failure in moving still lets
                        // detection and avoidance run, and the error is printed instead of
                        // stopping the step.
                        move(nanoObjList);
                        long stop0 = System.currentTimeMillis();
                        moveTime += (stop0 - start0);
                } catch(Exception e) {
                        System.out.println("-- Error on BloodFlowModel.Algorithm.Move: " + e.toString());
                }
                try {
                        long start0 = System.currentTimeMillis();
                        // Collision detection runs after every particle has moved, so pairs are
                        // tested at their updated positions.
                        if (nanoObjList.size() > 0) { checkCollision(nanoObjList); }
                        long stop0 = System.currentTimeMillis();
                        checkTime += (stop0 - start0);
                } catch(Exception e) {
                        System.out.println("-- Error on BloodFlowModel.Algorithm.Checkcollision: " + e.toString());
                }
                try {
                        long start0 = System.currentTimeMillis();
                        // Handling collisions can create new overlaps. The loop keeps running
                        // until a pass leaves the domain's collision list empty.
                        while(domain.getCollisionsList().size() > 0) { avoidCollision(domain); }
                        long stop0 = System.currentTimeMillis();
                        avoidTime += (stop0 - start0);
                } catch(Exception e) {
                        System.out.println("-- Error on BloodFlowModel.Algorithm.AvoidCollision: " + e.toString());
                }
        }
        
        
        @Override
        public void detectCollision(NanoObj particle1, NanoObj particle2) 
        {
                try
                {
                        float[] center1 = particle1.getCenter();
                        float[] center2 = particle2.getCenter();
                        float[] velocity1 = particle1.getVelocityComponent();
                        float[] velocity2 = particle2.getVelocityComponent();

                        double r1 = particle1.getRadius();
                        double r2 = particle2.getRadius();

                        float dx = (center2[0] - center1[0]);
                        float dy = (center2[1] - center1[1]);
                        float dz = (center2[2] - center1[2]);
                        float distance = (float) Math.sqrt(dx*dx + dy*dy + dz*dz);


                        // A pair counts as colliding only when the centres are closer than the sum
                        // of the radii, so touching spheres are not recorded.
                        if (distance < (r1 + r2))
                        {									
                                // Unit vector from particle1 to particle2. Coincident centres make
                                // the distance zero, and these components become NaN.
                                float ax = (float) (dx/distance);
                                float ay = (float) (dy/distance);
                                float az = (float) (dz/distance);

                                float va1 = velocity1[0]*ax + velocity1[1]*ay + velocity1[2]*az;
                                float va2 = velocity2[0]*ax + velocity2[1]*ay + velocity2[2]*az;
                                
                                float dt = 1;
                                try {
                                        // Overlap depth divided by the relative speed along the
                                        // contact normal. Dividing floating-point values never
                                        // throws, so equal normal speeds give Infinity or NaN
                                        // instead of reaching the catch block.
                                        dt = (float) ((r1 + r2 - distance)/Math.abs(va1 - va2));
                                }
                                catch(Exception e) {
                                        System.out.println(e.getMessage());
                                        dt = 1;
                                }

                                particle1.getDomain().addToCollisionsList(particle1, particle2, dt);
                                
                        }// if (distance<(r1+r2))
                }
                catch(Exception e) {
                        System.out.println("-- BloodFlowModel.Algorithm.detectCollision-INSIDE!: " + e.toString());
                        e.printStackTrace();
                }
        }

        public void move(List<NanoObj> nanoList) {
                if (nanoList.size() > 0) {
                        try {
                                threadingStrategy.move(nanoList);
                        }
                        catch(Exception e) {
                                e.printStackTrace();
                        }
                }
        }

        public void checkCollision(List<NanoObj> objsToCheck) {
                if(objsToCheck.size() > 0)
                {
                        try {
                                threadingStrategy.checkCollision(objsToCheck);
                        }
                        catch(Exception e) {
                                e.printStackTrace();
                        }
                }           
        }
                
        public float getPouseuilleCoefficient(CylindricBloodVesselDomain d, NanoObj particle)
        {
                float velocityRegime = (float) (5*Math.pow(10, -4));								// velocity regime [m/s]
                // Dividing by 10^-u is the same as multiplying by 10^u. This matches the
                // vessel-radius scaling on the next line.
                float particleRadius = (float) (particle.getRadius()/Math.pow(10, -particle.getManager().configWrapper.u));					// particle radius [u] converted into [m]
                float temperature = particle.getManager().configWrapper.T;									// blood temperature [Kelvin]

                float tmp_radius = (float) (d.getRadius()*(Math.pow(10, particle.getManager().configWrapper.u)));
                // Poiseuille-type coefficient for particles smaller than one tenth of the central
                // layer. It uses the vessel radius and particle radius scaled by configWrapper.u,
                // a fixed velocity of 5e-4 m/s, plasma viscosity, and k·T in the denominator.
                float convectiveForSmallParticles = (float) (((tmp_radius*tmp_radius)*(velocityRegime*velocityRegime)*Math.PI*plasmaViscosity*particleRadius)/(8*k*temperature));				// Pouseuille flow - for small particle (when its radius is <1/10 of the central layer thickness)
                return convectiveForSmallParticles;
        }

 
// Method used to avoid collision between particles.
// The collisions are reordered by heap, then handled in the new order
public synchronized void avoidCollision(AbstractDomain d) {
         boolean isDone = false;

         try {
                 isDone = reorderCollision_byHeap(d);
         } catch(Exception e) {
                 System.out.println("-- Error on avoidCollision. Collisionlist: " + d.getCollisionsList().size() + " - " + e.toString());
                 e.printStackTrace();
         }

         int size = 0;

         try {
                 // The size is read once. Collisions added while the list is being handled are not
                 // visited in this pass, and clear() at the end discards them.
                 size = d.getCollisionsList().size();

                 for(int i = 0; i < size;i++) {
                         // handleCollision
                         ((AbstractCollision)(d.getCollisionsList().get(i))).handleCollision();
                 }
         } catch(Exception e) {
                 System.out.println("-- Error on avoidCollision. " + d.getCollisionsList().size() + " - step:" + step + " - " + e.toString() + " - isDone: " + isDone);
                 e.printStackTrace();
         }

         d.getCollisionsList().clear();
	}
	

/**
 * Relocate the two colliding particle object accordingly to their velocity vector and distance
 */
public void relocateObjs_SIMPLEVECTOR(NanoObj particle1, NanoObj particle2) {

        float[] center1 = particle1.getCenter();
        float[] center2 = particle2.getCenter();
        float[] velocity1 = particle1.getVelocityComponent();
        float[] velocity2 = particle2.getVelocityComponent();
        float r1 = particle1.getRadius();
        float r2 = particle2.getRadius();
        float modVelocity1 = particle1.getVelocityModule();
        float modVelocity2 = particle2.getVelocityModule();
        float mass1 = particle1.getMass();
        float mass2 = particle2.getMass();
        double dt = 0;

        double momentum1 = modVelocity1*mass1;
        double momentum2 = modVelocity2*mass2;
        double momentumBefore = momentum1 + momentum2;

        float xxx1 = center1[0];
        float yyy1 = center1[1];
        float zzz1 = center1[2];
        float xxx2 = center2[0];
        float yyy2 = center2[1];
        float zzz2 = center2[2];

        float debug_v1x = particle1.getVelocityComponent()[0];
        float debug_v1y = particle1.getVelocityComponent()[1];
        float debug_v1z = particle1.getVelocityComponent()[2];
        float debug_v2x = particle2.getVelocityComponent()[0];
        float debug_v2y = particle2.getVelocityComponent()[1];
        float debug_v2z = particle2.getVelocityComponent()[2];

        float initialV1 = modVelocity1;
        float initialV2 = modVelocity2;

        // Unit scaling:
        
        getManager().get_dt();
        
        // Velocity components are divided by the manager's time step before the collision maths.
        // The arrays come from getVelocityComponent, and later lines write the post-collision
        // values into them and read them back.
        velocity1[0] = velocity1[0]/getManager().get_dt();
        velocity1[1] = velocity1[1]/getManager().get_dt();
        velocity1[2] = velocity1[2]/getManager().get_dt();
        
        velocity2[0] = velocity2[0]/getManager().get_dt();
        velocity2[1] = velocity2[1]/getManager().get_dt();
        velocity2[2] = velocity2[2]/getManager().get_dt();
        

        // Only pairs where at least one particle is moving are handled; two resting particles keep
        // their positions and velocities.
        if (modVelocity1 != 0 || modVelocity2 != 0) {

                //NANO
                nanoCollision++;


                // Calcolo distanza tra i due NanoObj
                float dx21 = (center2[0] - center1[0]);
                float dy21 = (center2[1] - center1[1]);
                float dz21 = (center2[2] - center1[2]);
                float dx12 = (center1[0] - center2[0]);
                float dy12 = (center1[1] - center2[1]);
                float dz12 = (center1[2] - center2[2]);

                float distance = (float) Math.sqrt(dx21*dx21 + dy21*dy21 + dz21*dz21);


                if (distance < (r1 + r2))
                {
                        SimpleVector v1 = new SimpleVector(velocity1);
                        SimpleVector v2 = new SimpleVector(velocity2);

                        SimpleVector v_dist1 = new SimpleVector(dx21, dy21, dz21); 
                        SimpleVector v_dist2 = new SimpleVector(dx12, dy12, dz12);
                        
                        // Only the magnitude of the projection onto the line of centres is kept.
                        // The normal component therefore always points from this particle towards
                        // the other, whatever the sign of the dot product.
                        float modVa1 = Math.abs(v1.calcDot((v_dist1.normalize())));

                        SimpleVector va1 = new SimpleVector(v_dist1.normalize());
                        va1.scalarMul(modVa1);
                        SimpleVector vb1 = v1.calcSub(va1);
                        
                        float vax1 = va1.x;
                        float vay1 = va1.y;
                        float vaz1 = va1.z;
                        float vbx1 = vb1.x;
                        float vby1 = vb1.y;
                        float vbz1 = vb1.z;

                        // For the second particle the line of centres is taken in the opposite
                        // direction (dx12), so its normal component points back towards the first
                        // particle.
                        float modVa2 = Math.abs(v2.calcDot((v_dist2.normalize())));

                        SimpleVector va2 = new SimpleVector(v_dist2.normalize());
                        va2.scalarMul(modVa2);
                        SimpleVector vb2 = v2.calcSub(va2);

                        float vax2 = va2.x;			
                        float vay2 = va2.y;
                        float vaz2 = va2.z;
                        float vbx2 = vb2.x;
                        float vby2 = vb2.y;
                        float vbz2 = vb2.z;
                        
                        float va1t = (float) modVa1;
                        float va2t = (float) modVa2;
                        
                        // Time to back both particles out of overlap: the overlap depth divided by
                        // their closing speed along the line of centres. Example: radii 3 and 2
                        // with centres 4 apart overlap by 1; closing speeds 0.5 and 0.25 give dt =
                        // 1/0.25 = 4. Equal speeds divide a double by zero, giving Infinity (or
                        // NaN when the overlap is also zero) rather than an exception.
                        dt = (r1 + r2 - distance)/Math.abs(va1t - va2t);
                        
                        double checkNum = r1 + r2 - distance;
                        double checkDen = va1t - va2t;
                        double bak_dt = dt;

                        // A slow closing speed can make dt large; anything above 1.1 is capped at
                        // one step and the pair is recoloured black and white to mark the capped
                        // case.
                        if(dt > 1.1) {

                                dt = 1;

                                particle1.setColor(Color.black);
                                particle2.setColor(Color.white);
                        }

                        // Both particles are moved backwards along their pre-collision velocity by
                        // dt, to roughly where they first touched, before new velocities are
                        // applied.
                        center1[0] = (float) (center1[0] - v1.x*dt);
                        center1[1] = (float) (center1[1] - v1.y*dt);
                        center1[2] = (float) (center1[2] - v1.z*dt);

                        particle1.setCenter(center1[0], center1[1], center1[2]);

                        center2[0] = (float) (center2[0] - v2.x*dt);
                        center2[1] = (float) (center2[1] - v2.y*dt);
                        center2[2] = (float) (center2[2] - v2.z*dt);

                        particle2.setCenter(center2[0], center2[1], center2[2]);
                        
                        float[] vaP1 = new float[3];
                        // One-dimensional restitution formula applied to the components along the
                        // line of centres, with ed as the restitution coefficient. With ed = 1 and
                        // equal masses the divisor is 2, so each particle takes the other's normal
                        // component. The tangential parts vb1 and vb2 are added back unchanged.
                        vaP1[0] = (float) (vax1 + (1+ed)*(vax2 - vax1)/(1f + mass1/mass2));
                        vaP1[1] = (float) (vay1 + (1+ed)*(vay2 - vay1)/(1f + mass1/mass2));
                        vaP1[2] = (float) (vaz1 + (1+ed)*(vaz2 - vaz1)/(1f + mass1/mass2));

                        float[] vaP2 = new float[3];
                        vaP2[0] = (float) (vax2 + (1+ed)*(vax1 - vax2)/(1f + mass2/mass1));
                        vaP2[1] = (float) (vay2 + (1+ed)*(vay1 - vay2)/(1f + mass2/mass1));
                        vaP2[2] = (float) (vaz2 + (1+ed)*(vaz1 - vaz2)/(1f + mass2/mass1));

                        float vxRound = vaP1[0] + vbx1;
                        float vyRound = vaP1[1] + vby1;
                        float vzRound = vaP1[2] + vbz1;
                        
                        velocity1[0] = vxRound;
                        velocity1[1] = vyRound;
                        velocity1[2] = vzRound;
                        
                        float fi1 = particle1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[0];
                        float theta1 = particle1.getVelocityAngles(velocity1[0], velocity1[1], velocity1[2])[1];
                        
                        float nextVelocityModule1 = (float) Math.sqrt((velocity1[0]*velocity1[0])+(velocity1[1]*velocity1[1])+(velocity1[2]*velocity1[2]));
                        particle1.setVelocityComponent(nextVelocityModule1, fi1, theta1);
                        

                        vxRound = vaP2[0] + vbx2;
                        vyRound = vaP2[1] + vby2;
                        vzRound = vaP2[2] + vbz2;
                        
                        velocity2[0] = vxRound;
                        velocity2[1] = vyRound;
                        velocity2[2] = vzRound;
                        
                        float fi2 = particle2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[0];
                        float theta2 = particle2.getVelocityAngles(velocity2[0], velocity2[1], velocity2[2])[1];
                        
                        float nextVelocityModule2 = (float) Math.sqrt((velocity2[0]*velocity2[0])+(velocity2[1]*velocity2[1])+(velocity2[2]*velocity2[2]));
                        particle2.setVelocityComponent(nextVelocityModule2, fi2, theta2);

                        // Spostiamo le due particelle lungo la direzione della nuova velocità, di [velocity*dt]

                        center1[0] = (float) (center1[0] + velocity1[0]*dt);
                        center1[1] = (float) (center1[1] + velocity1[1]*dt);
                        center1[2] = (float) (center1[2] + velocity1[2]*dt);
                        particle1.setCenter(center1[0], center1[1], center1[2]);


                        center2[0] = (float) (center2[0] + velocity2[0]*dt);
                        center2[1] = (float) (center2[1] + velocity2[1]*dt);
                        center2[2] = (float) (center2[2] + velocity2[2]*dt);
                        particle2.setCenter(center2[0], center2[1], center2[2]);
                        
                        float ddy1 = (yyy1 - center1[1]);
                        float ddy2 = (yyy2 - center2[1]);
                        
                        
                        // Ratio of new speed to old speed. An initial speed of zero gives Infinity
                        // or NaN here; the ratio is only printed.
                        float perc1 = nextVelocityModule1/initialV1;
                        float perc2 = nextVelocityModule2/initialV2;
                        
                        if (nextVelocityModule1 == 0 || nextVelocityModule2 == 0) {
                                int breakpoint = 0;
                        }
                        
                        System.out.println(nextVelocityModule1 + "/" + initialV1 + "     -     " + nextVelocityModule2 + "/" + initialV2);
                        System.out.println(perc1 + " - " + perc2);
                        
                        // Recolouring only applies when particle1 is within 10000 units of its
                        // domain centre on the y axis, and only when the pair's net move left its
                        // y coordinate unchanged.
                        if( (center1[1]-particle1.getDomain().getAbsCenter()[1]) < 10000 && (center1[1]-particle1.getDomain().getAbsCenter()[1]) > -10000) {
                                if( ddy1 == 0 ) {
                                        particle1.setColor(Color.black);
                                }
                                if( ddy2 == 0 ) {        	
                                        particle2.setColor(Color.white);
                                }
                        }

                } // if (distance<(r1+r2))
        }	// if (modVelocity1 != 0 || modVelocity2 != 0)
}




}
