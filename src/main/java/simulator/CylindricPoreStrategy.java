package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

import com.threed.jpct.SimpleVector;

import java.util.List;

/**
 * Singleton strategy for the cylindric pore; the only instance is built with type 1 and handed out
 * by getInstance.
 */
public class CylindricPoreStrategy extends CylindricStrategy {
    private static CylindricPoreStrategy instance = null;

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static CylindricPoreStrategy getInstance() {
        if( instance == null )
            instance = new CylindricPoreStrategy( 1 );

        return instance;
    }



    private CylindricPoreStrategy(int type) {
        super( type );
    }



    @Override
    public void checkInternalCollisionBound(List< NanoObj > objsToCheck) {        
        // Each object is checked on its own; the outer catch prints the error and moves on, so one
        // failing object does not stop the loop.
        for(int i = 0; i < objsToCheck.size(); i++) {
            try {
                // Objects whose time to live has run out are skipped.
                if ( objsToCheck.get( i ).getTimeToLive() > 0 ) {
                    //Coordinate relative al nanoobjI
                    CylindricDomain domain = (CylindricDomain) objsToCheck.get(i).getDomain();
                    float[] domainCenter = domain.getAbsCenter();
                    float[] nanoCenter = objsToCheck.get(i).getCenter();
                    float x = nanoCenter[0] - domainCenter[0];
                    float y = nanoCenter[1] - domainCenter[1];
                    float z = nanoCenter[2] - domainCenter[2];
                    SimpleVector nanoObjRelativeCenter = new SimpleVector(x, y, z);
                    //Distanza dal centro del dominio sulla direzione p
                    double angleP = getAngle(domain.getDirectionP(), nanoObjRelativeCenter);
                    double distanceP = objsToCheck.get(i).getAbsDistancePlusRadius() * Math.cos(angleP);
                    double angleN = (Math.PI / 2) - angleP;
                    double distanceN = objsToCheck.get(i).getAbsDistancePlusRadius() * Math.cos(angleN);

                    //check collisions with the domain's base and lids
                    if (Math.abs(distanceP) >= domain.getHeight() / 2) {
                        if (!objsToCheck.get(i).getDomain().isToBeExcepted(objsToCheck.get(i))) {
                            //Calculating time to the collision
                            float dt = 1;
                            try {
                                // Continuing the example with height 8: ds = 5 - 4 = 1, the path
                                // along the direction is 1 / cos 60 = 2, and a velocity module of
                                // 4 gives dt = 0.5.
                                double ds = Math.abs(distanceP) - domain.getHeight() / 2;
                                // A zero velocity module gives Infinity or NaN in float arithmetic
                                // rather than an exception. The default dt of 1 applies only when
                                // something inside the try throws.
                                dt = (float) Math.abs(ds / Math.cos(angleP)) / Math.abs(objsToCheck.get(i).getVelocityModule());
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                            domain.addToCollisionsListInternal(objsToCheck.get(i).getDomain(), objsToCheck.get(i), dt);
                        }
                    }

                    else if (Math.abs(distanceN) >= domain.getRadius()) {
                        if (!objsToCheck.get(i).getDomain().isToBeExcepted(objsToCheck.get(i))) {
                            //Calculating time to the collision
                            float dt = 1;
                            try {
                                double ds = Math.abs(distanceN) - domain.getRadius();
                                dt = (float) Math.abs(ds / Math.cos(angleN)) / Math.abs(objsToCheck.get(i).getVelocityModule());
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                            domain.addToCollisionsListInternal(domain, objsToCheck.get(i), dt);
                        }
                    } else {    //check if there are exceptioned new coordinates        
                        if (objsToCheck.get(i).getDomain().isToBeExcepted(objsToCheck.get(i)))
                            objsToCheck.get(i).getDomain().removeFromExceptionList(objsToCheck.get(i));
                    }
                }
            }
            catch( Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void checkExternalCollisionBound(AbstractDomain domainToCheck, NanoObj objToCheck) {
        try {
            if( objToCheck.getTimeToLive() > 0 ) {
                //Coordinate relative al nanoobjI from the center of the domaintoCheck
                CylindricDomain domain = (CylindricDomain) domainToCheck;
                float[] domainCenter = domain.getAbsCenter();
                float[] nanoCenter = objToCheck.getCenter();
                float x = nanoCenter[0] - domainCenter[0];
                float y = nanoCenter[1] - domainCenter[1];
                float z = nanoCenter[2] - domainCenter[2];
                SimpleVector nanoObjRelativeCenter = new SimpleVector(x, y, z);
                // Here the radius is subtracted from the centre distance, so the test uses the
                // object's nearest point rather than its far edge, as in the internal check.
                double nanoObjRelativeModule = Math.sqrt( x*x + y*y + z*z );      
        
                //Distanza dal centro del dominio sulle direzioni p e n
                double angleP = getAngle(domain.getDirectionP(), nanoObjRelativeCenter);
                double distanceP = ( nanoObjRelativeModule - objToCheck.getRadius() ) * Math.cos(angleP);
                double angleN = (Math.PI / 2) - angleP;
                double distanceN = ( nanoObjRelativeModule - objToCheck.getRadius() ) * Math.cos(angleN);
       
                //check 'existing condition' e (existing condition === exist motion of the nanoObj)           
                if( (Math.abs(distanceP) <= domain.getHeight() / 2) && (Math.abs(distanceN) <= domain.getRadius()) ) {
                    // exist motion of the nanoobj
                    //check 'collision condition' e (collision condition == collision wit ohter two domains of the pore (the base e the lid) 
                    if( !objToCheck.getDomain().isToBeExcepted(objToCheck) ) {
                        float[] velocity1 = objToCheck.getVelocityComponent();
                        float dt = 1;
                        try {
                            // Both values are zero or negative inside the cylinder. The larger one
                            // (the one closer to zero) marks the nearer boundary and picks the
                            // formula below.
                            double dsP = Math.abs(distanceP) - domain.getHeight() / 2;
                            double dsN = Math.abs(distanceN) - domain.getRadius();
                            if (dsP >= dsN) {
                                //IL MODULO NELLA FORMULA BISOGNA DARGLIELO SEMPRE, ALTRIMENTI INCONSISTENZE
                                //XKE' DEVO SEMPRE AVERE UN TEMPO DI COLLISIONE POSITIVO
                                SimpleVector velocityVector = new SimpleVector(velocity1);

                                //trovo l'angolo tra la velocityVector e the directionP of the domain
                                float angleV = velocityVector.calcAngle(domain.getDirectionP());
                                // The gap is projected on the velocity direction by the angle
                                // between the velocity and the axis. Math.abs keeps dt positive
                                // whatever the sign of the gap.
                                float dsPV = (float) (dsP * Math.cos(angleV));
                                dt = Math.abs(dsPV) / Math.abs(objToCheck.getVelocityModule());
                            } 
                            else {
                                SimpleVector velocityVector = new SimpleVector(velocity1);
                                float angleV = velocityVector.calcAngle(domain.getDirectionP());
                                // For the lateral gap the sine of the same angle is used, since
                                // the wall lies across the axis.
                                float dsNV = (float) (dsN * Math.sin(angleV));
                                dt = Math.abs(dsNV) / Math.abs(objToCheck.getVelocityModule());
                            }
                        }
                        catch (Exception e) {
                            System.out.println(e.getMessage());
                        }               
                        domain.addToCollisionsListExternal(domain, objToCheck, dt);
                    }
                    else {
                        // check 'critic condition (critic condition == next coordinates critic)
                        float[] nextPosition = checkNextStepCollision(objToCheck);
                        x = nextPosition[0] - domainCenter[0];
                        y = nextPosition[1] - domainCenter[1];
                        z = nextPosition[2] - domainCenter[2];
                        SimpleVector nextNanoObjRelativeCenter = new SimpleVector(x, y, z);
                        double nextNanoObjRelativeModule = Math.sqrt( x*x + y*y + z*z );
                        
                        double nextAngleP = getAngle( domain.getDirectionP() , nextNanoObjRelativeCenter);
                        double nextDistanceP = (nextNanoObjRelativeModule - objToCheck.getRadius()) * Math.cos(nextAngleP);
                        double nextAngleN = (Math.PI / 2) - angleP;
                        double nextDistanceN = (nextNanoObjRelativeModule - objToCheck.getRadius()) * Math.cos(nextAngleN);
                    }
                }
                else if( objToCheck.getDomain().isToBeExcepted( objToCheck ) ) {
                    if( objToCheck.getDomain().removeFromExceptionList( objToCheck ) )
                        objToCheck.setMotionStrategy();                    
                }
                
            }
        }
        catch( Exception e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) { 
        // Only objects owned by the given domain are relocated; any other pairing does nothing.
        if(toRelocate.getDomain() == domain){
            CylindricDomain owner = (CylindricDomain) domain;
            float[] center1 = toRelocate.getCenter();
            float[] center2 = owner.getAbsCenter();
            float[] velocity1 = toRelocate.getVelocityComponent();
            float modVelocity1 = toRelocate.getVelocityModule();
            float modVelocity2 = 0;          
            
            //to determine if collision avoid even if there are not nanoobjs on motion
            if ((modVelocity1 != 0) || (modVelocity2 != 0)) {      
                //Distanza dal centro del dominio sulle direzioni p e n
                float dx21 = center2[0] - center1[0];
                // This offset runs from the object to the domain centre, opposite to the check
                // methods, so the sign of distanceP is reversed relative to them.
                float dy21 = center2[1] - center1[1];
                float dz21 = center2[2] - center1[2];
                SimpleVector nanoObjRelativeCenter = new SimpleVector(dx21, dy21, dz21);
                double angleP = getAngle(domain.getDirectionP(), nanoObjRelativeCenter);
                double distanceP = toRelocate.getAbsDistancePlusRadius() * Math.cos(angleP);
                double angleN = (Math.PI / 2) - angleP;
                double distanceN = toRelocate.getAbsDistancePlusRadius() * Math.cos(angleN);

                //Repositioning the balls on the domain's base and lids
                double dt = 0;
                // Same axial-then-radial order as the checks: a crossing of the lid or base takes
                // priority over the lateral wall.
                if (Math.abs(distanceP) >= owner.getHeight() / 2) {
                    //nanoObjI has crossed the lid
                    if(distanceP > 0) {
                        double ds = Math.abs(distanceP) - owner.getHeight() / 2;
                        dt = (float) Math.abs(ds / Math.cos(angleP)) / Math.abs(toRelocate.getVelocityModule());
                        // Overshoot times above 1.1 are cut to one full step; values up to 1.1 are
                        // kept as computed.
                        if( dt > 1.1 )
                            dt = 1;
                        // Steps the object back along its old velocity by dt. It later moves
                        // forward by the same dt with the new velocity, so the time spent is kept.
                        center1[0] += -velocity1[0] * dt;
                        center1[1] += -velocity1[1] * dt; 
                        center1[2] += -velocity1[2] * dt;
                        toRelocate.setCenter(center1[0], center1[1], center1[2]);       

                        //Velocity vector rotation to avoid to reach the domain's lid and generate a stable trajectory
                        SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());
                        //p direction of the domain's lid
                        SimpleVector d = domain.getDirectionP();
                        //Generatrix versor of the domain's lid
                        double dModule = Math.sqrt(d.x*d.x + d.y*d.y + d.z*d.z);
                        float[] dVersorComponent = new float[3];
                        dVersorComponent[0] = (float)(d.x / dModule);
                        dVersorComponent[1] = (float)(d.y / dModule);
                        dVersorComponent[2] = (float)(d.z / dModule);
                        SimpleVector dVersor = new SimpleVector(dVersorComponent);
                        
                        //Creation of the third axis on wich calculate the rotation
                        float[] domainCenter = domain.getAbsCenter();
                        float[] nanoCenter = toRelocate.getCenter();
                        float x = nanoCenter[0] - domainCenter[0];
                        float y = nanoCenter[1] - domainCenter[1];
                        float z = nanoCenter[2] - domainCenter[2];
                        float relativeCenterModule = (float) Math.sqrt(x*x+y*y+z*z);
                        SimpleVector nanoCenterVersor = new SimpleVector(x/relativeCenterModule, y/relativeCenterModule, z/relativeCenterModule);
                        // The two cross products build an orthonormal frame: the axis, o (normal
                        // to the plane of the axis and the centre offset) and n (in that plane,
                        // across the axis). If the centre lies on the axis, the cross product is
                        // zero and the normalization yields NaN.
                        SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
                        oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(), oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                        SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);

                        //Calculating of the final velocity vector
                        //a = angolo tra n(del versore di generatrice de domain) & v1 (the initial velocity vector of nanoobjI)
                        float alfa = nTempVersor.calcAngle(v1); 
                        //module of the n's component of v1
                        double n1Module = toRelocate.getVelocityModule() * Math.cos(alfa); 
                        //n component 
                        float[] n1components = new float[3];
                        n1components[0] = (float)(n1Module * nTempVersor.x);
                        n1components[1] = (float)(n1Module * nTempVersor.y);
                        n1components[2] = (float)(n1Module * nTempVersor.z);
                        SimpleVector n1 = new SimpleVector(n1components);

                        //g = angolo tra d(del versore di generatrice de domain) & v1 (the initial velocity vector of nanoobjI)
                        float gamma = dVersor.calcAngle(v1); 
                        //module of the d's component of v1
                        double d1Module = toRelocate.getVelocityModule() * Math.cos(gamma);
                        //d component 
                        float[] d1components = new float[3];
                        d1components[0] = (float)(d1Module * dVersor.x);
                        d1components[1] = (float)(d1Module * dVersor.y);
                        d1components[2] = (float)(d1Module * dVersor.z);
                        SimpleVector d1 = new SimpleVector(d1components);

                        //r = angolo tra other(del versore other generated by the nanoobj center and the generatrix versor of the domain) & v1 (the initial velocity vector of nanoobjI)
                        float ro = oTempVersor.calcAngle(v1);
                        //module of the other's component of v1
                        double o1Module = toRelocate.getVelocityModule() * Math.cos(ro);
                        //other component 
                        float[] o1components = new float[3];
                        o1components[0] = (float)(o1Module * oTempVersor.x);
                        o1components[1] = (float)(o1Module * oTempVersor.y);
                        o1components[2] = (float)(o1Module * oTempVersor.z);
                        SimpleVector o1 = new SimpleVector(o1components);

                        //Calculating of the final velocity vector
                        //velocity vector of the new motion: v2 = n1 + o1 - d1 
                        n1.add(o1);
                        SimpleVector v2 = n1.calcSub(d1);

                        //New angles and module of the velocity vector
                        float fi1 = toRelocate.getVelocityAngles(v2.x, v2.y, v2.z)[0];
                        float theta1 = toRelocate.getVelocityAngles(v2.x, v2.y, v2.z)[1];
                        float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x+v2.y*v2.y+v2.z*v2.z);
                        toRelocate.setVelocityComponent(nextVelocityModule1, fi1, theta1); 
                        velocity1 = toRelocate.getVelocityComponent(); 

                        //Ride with the new velocity
                        center1[0] += velocity1[0] * dt;
                        center1[1] += velocity1[1] * dt; 
                        center1[2] += velocity1[2] * dt;
                        toRelocate.setCenter(center1[0], center1[1], center1[2]);                      
                    }
                    else {
                        //nanoObjI has crossed the base
                        CylindricPoreDomain cpd = (CylindricPoreDomain)toRelocate.getDomain();
                        switchDomain(toRelocate, cpd.secondDomain);         
                    }
                }
                else if (Math.abs(distanceN) >= owner.getRadius()) {
                    // The lateral overshoot uses the same time formula and the same clamp as the
                    // lid branch.
                    double ds = Math.abs(distanceN) - owner.getRadius();
                    dt = (float) Math.abs(ds / Math.cos(angleN)) / Math.abs(toRelocate.getVelocityModule());
                    if( dt > 1.1 )
                        dt = 1;
                    center1[0] += -velocity1[0] * dt;
                    center1[1] += -velocity1[1] * dt; 
                    center1[2] += -velocity1[2] * dt;
                    toRelocate.setCenter(center1[0], center1[1], center1[2]); 

                    //Velocity vector rotation to avoid to reach the domain's lateral surface and generate a stable trajectory
                    SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());
                    //p direction of the domain
                    SimpleVector d = domain.getDirectionP();
                    //Generatrix versor of the domain
                    double dModule = Math.sqrt(d.x*d.x + d.y*d.y + d.z*d.z);
                    float[] dVersorComponent = new float[3];
                    dVersorComponent[0] = (float)(d.x / dModule);
                    dVersorComponent[1] = (float)(d.y / dModule);
                    dVersorComponent[2] = (float)(d.z / dModule);
                    SimpleVector dVersor = new SimpleVector(dVersorComponent);

                    //Creation of the third axis on wich calculate the rotation
                    float[] domainCenter = domain.getAbsCenter();
                    float[] nanoCenter = toRelocate.getCenter();
                    float x = nanoCenter[0] - domainCenter[0];
                    float y = nanoCenter[1] - domainCenter[1];
                    float z = nanoCenter[2] - domainCenter[2];
                    float relativeCenterModule = (float) Math.sqrt(x*x+y*y+z*z);
                    SimpleVector nanoCenterVersor = new SimpleVector(x/relativeCenterModule, y/relativeCenterModule, z/relativeCenterModule);
                    SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
                    oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(), oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                    SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);

                    //Calculating of the final velocity vector
                    //a = angolo tra n(del versore di generatrice de domain) & v1 (the initial velocity vector of nanoobjI)
                    float alfa = nTempVersor.calcAngle(v1); 
                    //module of the n's component of v1
                    double n1Module = toRelocate.getVelocityModule() * Math.cos(alfa); 
                    //n component 
                    float[] n1components = new float[3];
                    n1components[0] = (float)(n1Module * nTempVersor.x);
                    n1components[1] = (float)(n1Module * nTempVersor.y);
                    n1components[2] = (float)(n1Module * nTempVersor.z);
                    SimpleVector n1 = new SimpleVector(n1components);

                    //g = angolo tra d(del versore di generatrice de domain) & v1 (the initial velocity vector of nanoobjI)
                    float gamma = dVersor.calcAngle(v1); 
                    //module of the d's component of v1
                    double d1Module = toRelocate.getVelocityModule() * Math.cos(gamma);
                    //d component 
                    float[] d1components = new float[3];
                    d1components[0] = (float)(d1Module * dVersor.x);
                    d1components[1] = (float)(d1Module * dVersor.y);
                    d1components[2] = (float)(d1Module * dVersor.z);
                    SimpleVector d1 = new SimpleVector(d1components);

                    //r = angolo tra other(del versore other generated by the nanoobj center and the generatrix versor of the domain) & v1 (the initial velocity vector of nanoobjI)
                    float ro = oTempVersor.calcAngle(v1);
                    //module of the other's component of v1
                    double o1Module = toRelocate.getVelocityModule() * Math.cos(ro);
                    //other component 
                    float[] o1components = new float[3];
                    o1components[0] = (float)(o1Module * oTempVersor.x);
                    o1components[1] = (float)(o1Module * oTempVersor.y);
                    o1components[2] = (float)(o1Module * oTempVersor.z);
                    SimpleVector o1 = new SimpleVector(o1components);

                    //Calculating of the final velocity vector
                    //velocity vector of the new motion: v2 = d1 + o1 - n1
                    d1.add(o1);
                    SimpleVector v2 = d1.calcSub(n1);

                    //New angles and module of the velocity vector
                    float fi1 = toRelocate.getVelocityAngles(v2.x, v2.y, v2.z)[0];
                    float theta1 = toRelocate.getVelocityAngles(v2.x, v2.y, v2.z)[1];
                    float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x+v2.y*v2.y+v2.z*v2.z);
                    toRelocate.setVelocityComponent(nextVelocityModule1, fi1, theta1); 
                    velocity1 = toRelocate.getVelocityComponent(); 

                    //Ride with the new velocity
                    center1[0] += velocity1[0] * dt;
                    center1[1] += velocity1[1] * dt; 
                    center1[2] += velocity1[2] * dt;
                    toRelocate.setCenter(center1[0], center1[1], center1[2]);                      
                }
            }
        }
    }

}
