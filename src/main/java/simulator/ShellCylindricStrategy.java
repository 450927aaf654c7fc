/*
 * Keeps particles on the correct side of a hollow cylinder domain (ShellCylindricDomain) by
 * reflecting them off its end planes and curved wall, or by passing them across its boundary.
 * relocateOuterObjs handles a particle that is not owned by this strategy's domain but overlaps
 * the shell. That particle bounces off the wall or the negative-P end, and is absorbed into the
 * shell at the positive-P end, or at either end when bottomless is set. relocateInnerObjs handles
 * a particle owned by the shell that reaches its boundary: it bounces back inside, or at an open
 * end is absorbed into the parent domain. Each bounce steps the particle back along its velocity
 * by a time dt, splits the velocity on an axial, tangential and radial basis, reverses and damps
 * one part with the inherited inelasticCoefficient, then steps forward by the same dt.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.NanoObj;

import com.threed.jpct.SimpleVector;

import java.awt.Color;

/**
 * Relies on members inherited from CylindricStrategy: the domain field, inelasticCoefficient and
 * the two axis-distance helpers.
 */
public class ShellCylindricStrategy extends CylindricStrategy {
    /**
     * When true, both end planes are open, so a particle reaching either end is absorbed instead
     * of reflected; when false, only the end on the positive side of the P axis is open.
     */
    boolean bottomless = false;
    /**
     * Leaves bottomless false, so only the positive-P end is open.
     */
    public ShellCylindricStrategy(int type){
        super(type);
    }

    /**
     * Passes type unchanged to the superclass and sets which ends are open.
     */
    public ShellCylindricStrategy(int type, boolean bottomless){
        super(type);
        this.bottomless = bottomless;
    }

    /**
     * Moves a particle into the given domain and registers it there as moving.
     */
    public void absorb(NanoObj toRelocate, AbstractDomain domain){
        // Carrier and non-carrier particles take the same two steps: switchDomain runs before
        // activatePropagationObj, so the particle is registered as moving only after it belongs to
        // the target domain.
        if(toRelocate instanceof CarrierObj){
            toRelocate.switchDomain(domain);
            domain.activatePropagationObj(toRelocate);
        }else{
            toRelocate.switchDomain(domain);
            domain.activatePropagationObj(toRelocate);
        }
    }

    /**
     * domainToRelocate must be a ShellCylindricDomain, or the cast below throws
     * ClassCastException. Nothing changes for a still particle, or for one that fails either the
     * axial or the radial overlap test.
     */
    @Override
    public void relocateOuterObjs(NanoObj toRelocate, AbstractDomain domainToRelocate){
        // Particles already owned by this strategy's inherited domain field are skipped here.
        if(toRelocate.getDomain() == this.domain)
            return;

        // This local shadows the inherited domain field, so every later use of domain in this
        // method means the cast shell.
        ShellCylindricDomain domain = (ShellCylindricDomain) domainToRelocate;
        float[] velocity1 = toRelocate.getVelocityComponent();
        float modVelocity1 = toRelocate.getVelocityModule();
        float modVelocity2 = 0;
        double dt = 0;
        // modVelocity2 is always zero, so this test reduces to a nonzero speed, which also keeps
        // the later divisions by the speed away from zero.
        if(modVelocity1 != 0 || modVelocity2 != 0){
            // distances[0] is the signed offset along the P axis, whose sign tells the left
            // (negative) end from the right (positive) end; distances[1] and distances[2] combine
            // into the distance from the axis.
            float[] distances = getSignedDistanceOnAxis(domain, toRelocate);
            float[] domainCenter = domain.getAbsCenter();
            float[] nanoCenter = toRelocate.getCenter();
            // Subtracting the particle radius measures from its nearest surface, so the overlap
            // test fires as soon as the sphere touches the shell.
            float distanceP = Math.abs(distances[0])-toRelocate.getRadius();
            float distanceN = (float)(Math.sqrt(distances[1]*distances[1]+distances[2]*distances[2])-toRelocate.getRadius());
            // Both gaps must fall within the half height and the radius, meaning the sphere
            // overlaps the cylinder volume.
            if(distanceP <= domain.getHeight()/2 && distanceN <= domain.getRadius()){
                // Both dsP and dsN are at most zero here, and the one closer to zero is taken as
                // the surface that was hit. Example: height 10, radius 4, distanceP 4 and
                // distanceN 1 give dsP -1 and dsN -3, so the end plane is chosen.
                float dsP = distanceP - domain.getHeight()/2;
                float dsN = distanceN - domain.getRadius();
                /**
                 * In order to know which is the nearest plane (left/right) is used the values in distances vector
                 *
                 *              left            right
                 * P component: distance <0     distance >0
                 * N/O component: same radius*/

                /**1^ case: it is nearest to the Plane */
                if((dsP>=dsN)){
                    // Only the negative-P end of a closed shell reflects; the positive end, or
                    // either end when bottomless, absorbs the particle into the shell.
                    if(!(bottomless || (distances[0] >0))){
                        SimpleVector velocityVector = new SimpleVector(velocity1);
                        // The penetration dsP is scaled by the cosine of the angle between the
                        // velocity and the axis, then divided by the speed, to get the time needed
                        // to back out of the overlap.
                        float angleV = velocityVector.calcAngle(domain.getDirectionP());
                        float dsPV = (float) (dsP * Math.cos(angleV));
                        dt = Math.abs(dsPV)/Math.abs(toRelocate.getVelocityModule());
                        // Only values above 1.1 are reset to 1, so values between 1 and 1.1 are
                        // kept. Example: dsPV -3 at speed 2 gives dt 1.5, which becomes 1.
                        if(dt>1.1)
                            dt = 1;
                        // Rewinds the particle along its velocity to about the contact point, so
                        // the reflection is computed there.
                        nanoCenter[0] = (float)(nanoCenter[0]+(-velocity1[0]*dt));
                        nanoCenter[1] = (float)(nanoCenter[1]+(-velocity1[1]*dt));
                        nanoCenter[2] = (float)(nanoCenter[2]+(-velocity1[2]*dt));
                        toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);

                        SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());

                        SimpleVector d = domain.getDirectionP();
                        // Normalizing P gives the axial unit vector, so the axial projection below
                        // keeps the speed's true scale.
                        double dModule = Math.sqrt(d.x*d.x+d.y*d.y+d.z*d.z);
                        float[] dVersorComponent = new float[3];
                        dVersorComponent[0] = (float)(d.x/dModule);dVersorComponent[1] = (float)(d.y/dModule);dVersorComponent[2] = (float)(d.z/dModule);
                        SimpleVector dVersor = new SimpleVector(dVersorComponent);

                        // Centers are read again because the particle has just moved, and the
                        // basis depends on its rewound position.
                        domainCenter = domain.getAbsCenter();
                        nanoCenter = toRelocate.getCenter();
                        float x = nanoCenter[0]-domainCenter[0];
                        float y = nanoCenter[1]-domainCenter[1];
                        float z = nanoCenter[2]-domainCenter[2];

                        float relativeCenterModule = (float)Math.sqrt(x*x+y*y+z*z);
                        SimpleVector nanoCenterVersor = new SimpleVector(x/relativeCenterModule,y/relativeCenterModule,z/relativeCenterModule);

                        // o = r × d is tangential around the axis, and n = o × d works out to the
                        // radial direction pointing toward the axis. When the offset r is parallel
                        // to the axis, the cross product is zero, and o and n become zero vectors.
                        SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
                        if(oTempVersor.length()!=0)
                            oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(),
                                    oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                        else
                            oTempVersor = new SimpleVector(0,0,0);
                        SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);

                        // Each part is the speed times the cosine of the angle to a unit axis,
                        // times that axis, i.e. the projection of v1 on it. Because n, d and o are
                        // mutually orthogonal, the three projections add back up to v1.
                        float alfa = nTempVersor.calcAngle(v1);
                        double n1Module = (toRelocate.getVelocityModule() * Math.cos(alfa));
                        float[] n1components = new float[3];
                        n1components[0] = (float) (n1Module * nTempVersor.x);
                        n1components[1] = (float) (n1Module * nTempVersor.y);
                        n1components[2] = (float) (n1Module * nTempVersor.z);
                        SimpleVector n1 = new SimpleVector(n1components);
                        float gamma = dVersor.calcAngle(v1);
                        double d1Module = (toRelocate.getVelocityModule() * Math.cos(gamma));
                        float[] d1components = new float[3];
                        d1components[0] = (float) (d1Module * dVersor.x);
                        d1components[1] = (float) (d1Module * dVersor.y);
                        d1components[2] = (float) (d1Module * dVersor.z);
                        SimpleVector d1 = new SimpleVector(d1components);

                        float ro = oTempVersor.calcAngle(v1);
                        double o1Module = (toRelocate.getVelocityModule() * Math.cos(ro));
                        float[] o1components = new float[3];
                        o1components[0] = (float) (o1Module * oTempVersor.x);
                        o1components[1] = (float) (o1Module * oTempVersor.y);
                        o1components[2] = (float) (o1Module * oTempVersor.z);
                        SimpleVector o1 = new SimpleVector(o1components);

                        // End-plane reflection: the axial part is scaled by inelasticCoefficient
                        // and reversed, while the radial and tangential parts are kept. Example:
                        // coefficient 0.5 and v1 = 2 along d give v2 = -1 along d.
                        d1.scalarMul(inelasticCoefficient);
                        n1.add(o1);
                        SimpleVector v2 = n1.calcSub(d1);

                        // The velocity is stored as a module plus the two angles from
                        // getVelocityAngles, so it is read back through getVelocityComponent
                        // before it is used.
                        float[] angles = toRelocate.getVelocityAngles(v2.x,v2.y,v2.z);
                        float fi1 = angles[0];
                        float theta1 = angles[1];
                        float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x+v2.y*v2.y+v2.z*v2.z);

                        toRelocate.setVelocityComponent(nextVelocityModule1,fi1,theta1);

                        velocity1=toRelocate.getVelocityComponent();
                        // Advances by the same dt with the new velocity, replacing the part of the
                        // step that was rewound.
                        nanoCenter[0] = (float)(nanoCenter[0]+velocity1[0]*dt);
                        nanoCenter[1] = (float)(nanoCenter[1]+velocity1[1]*dt);
                        nanoCenter[2] = (float)(nanoCenter[2]+velocity1[2]*dt);
                        toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);
                    }else{
                        // At an open end the particle passes into the shell instead of bouncing.
                        absorb(toRelocate, domainToRelocate);
                    }
                }else{
                    /** 2^ case: it is nearest to the curvature plane */
                    SimpleVector velocityVector = new SimpleVector(velocity1);
                    float angleV = velocityVector.calcAngle(domain.getDirectionP());
                    // For the curved wall, the radial gap is scaled by the sine of the angle to
                    // the axis before dividing by the speed. Example: dsN -0.5, angle 30° and
                    // speed 1 give dsNV -0.25 and dt 0.25.
                    float dsNV = (float) (dsN * Math.sin(angleV));
                    dt = Math.abs(dsNV)/Math.abs(toRelocate.getVelocityModule());
                    if(dt>1.1)
                        dt = 1;
                    nanoCenter[0] = (float)(nanoCenter[0]+(-velocity1[0]*dt));
                    nanoCenter[1] = (float)(nanoCenter[1]+(-velocity1[1]*dt));
                    nanoCenter[2] = (float)(nanoCenter[2]+(-velocity1[2]*dt));
                    toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);

                    SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());

                    SimpleVector d = domain.getDirectionP();
                    double dModule = Math.sqrt(d.x*d.x+d.y*d.y+d.z*d.z);
                    float[] dVersorComponent = new float[3];
                    dVersorComponent[0] = (float)(d.x/dModule);dVersorComponent[1] = (float)(d.y/dModule);dVersorComponent[2] = (float)(d.z/dModule);
                    SimpleVector dVersor = new SimpleVector(dVersorComponent);

                    domainCenter = domain.getAbsCenter();
                    nanoCenter = toRelocate.getCenter();
                    float x = nanoCenter[0]-domainCenter[0];
                    float y = nanoCenter[1]-domainCenter[1];
                    float z = nanoCenter[2]-domainCenter[2];

                    float relativeCenterModule = (float)Math.sqrt(x*x+y*y+z*z);
                    SimpleVector nanoCenterVersor = new SimpleVector(x/relativeCenterModule,y/relativeCenterModule,z/relativeCenterModule);

                    SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
                    // Here o is normalized directly, and n is then normalized explicitly.
                    oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(),
                            oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                    SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);
                    nTempVersor = nTempVersor.normalize();

                    float alfa = nTempVersor.calcAngle(v1);
                    double n1Module = (toRelocate.getVelocityModule() * Math.cos(alfa));
                    float[] n1components = new float[3];
                    n1components[0] = (float) (n1Module * nTempVersor.x);
                    n1components[1] = (float) (n1Module * nTempVersor.y);
                    n1components[2] = (float) (n1Module * nTempVersor.z);
                    SimpleVector n1 = new SimpleVector(n1components);
                    float gamma = dVersor.calcAngle(v1);
                    double d1Module = (toRelocate.getVelocityModule() * Math.cos(gamma));
                    float[] d1components = new float[3];
                    d1components[0] = (float) (d1Module * dVersor.x);
                    d1components[1] = (float) (d1Module * dVersor.y);
                    d1components[2] = (float) (d1Module * dVersor.z);
                    SimpleVector d1 = new SimpleVector(d1components);

                    float ro = oTempVersor.calcAngle(v1);
                    double o1Module = (toRelocate.getVelocityModule() * Math.cos(ro));
                    float[] o1components = new float[3];
                    o1components[0] = (float) (o1Module * oTempVersor.x);
                    o1components[1] = (float) (o1Module * oTempVersor.y);
                    o1components[2] = (float) (o1Module * oTempVersor.z);
                    SimpleVector o1 = new SimpleVector(o1components);

                    // Wall reflection: the radial part is scaled by inelasticCoefficient and
                    // reversed, while the axial and tangential parts are kept. Example:
                    // coefficient 0.8 and 1 along the inward n give -0.8, sending the particle
                    // back outward.
                    n1.scalarMul(inelasticCoefficient);
                    d1.add(o1);
                    SimpleVector v2 = d1.calcSub(n1);

                    float[] angles = toRelocate.getVelocityAngles(v2.x,v2.y,v2.z);
                    float fi1 = angles[0];
                    float theta1 = angles[1];
                    float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x+v2.y*v2.y+v2.z*v2.z);

                    toRelocate.setVelocityComponent(nextVelocityModule1,fi1,theta1);

                    // Moves forward by dt with the reflected velocity, mirroring the rewind above.
                    velocity1=toRelocate.getVelocityComponent();
                    nanoCenter[0] = (float)(nanoCenter[0]+velocity1[0]*dt);
                    nanoCenter[1] = (float)(nanoCenter[1]+velocity1[1]*dt);
                    nanoCenter[2] = (float)(nanoCenter[2]+velocity1[2]*dt);
                    toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);

                }
            }
        }
    }

    /**
     * Keeps a particle owned by domain inside the shell, or hands it to the parent domain through
     * an open end; domain must be a ShellCylindricDomain. A still particle, or one clear of both
     * boundaries, is left unchanged.
     */
    @Override
    public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain){
        // Only particles owned by the given domain are handled here.
        if(toRelocate.getDomain() != domain)
            return;

        ShellCylindricDomain owner = (ShellCylindricDomain) domain;
        float[] center1 = toRelocate.getCenter();
        float[] center2 = owner.getAbsCenter();
        float modVelocity1 = toRelocate.getVelocityModule();
        double dt = 0;
        if(modVelocity1 != 0){
            float[] distances = getSignedDistanceOnAxis(domain, toRelocate);
            float[] domainCenter = domain.getAbsCenter();
            // Adding the radius measures to the particle's far edge, so a sphere counts as leaving
            // as soon as its surface reaches the boundary.
            float distanceP = Math.abs(distances[0])+toRelocate.getRadius();
            float distanceN = (float)(Math.sqrt(distances[1]*distances[1]+distances[2]*distances[2])+toRelocate.getRadius());
            // This offset from the particle to the domain center is used only to obtain angleN
            // from the owner.
            float dx21 = center2[0]-center1[0];
            float dy21 = center2[1]-center1[1];
            float dz21 = center2[2]-center1[2];
            SimpleVector nanoObjRelativeCenter = new SimpleVector(dx21,dy21,dz21);
            double angleN = owner.getAngleN(nanoObjRelativeCenter,Math.abs(distances[1]),Math.abs(distances[2]));
            // End planes are tested first; the curved wall is handled only while the far edge is
            // still within the half height.
            if(distanceP >= owner.getHeight()/2){
                // A closed shell reflects only at the negative-P end; otherwise the particle goes
                // to the parent domain.
                if(!(bottomless || (distances[0] >0))){
                    float[] velocity1 = toRelocate.getVelocityComponent();
                    SimpleVector velocityVector = new SimpleVector(velocity1);
                    // ds is the overshoot past the end, and dividing it by the axial speed gives
                    // the time since contact. Example: ds 0.5, speed 2 and angle 60° give vP 1 and
                    // dt 0.5. An axial speed of zero gives an infinite dt, which the cap turns
                    // into 1.
                    float ds = distanceP-owner.getHeight()/2;
                    float angleVP = velocityVector.calcAngle(domain.getDirectionP());
                    double vP = Math.abs(modVelocity1*Math.cos(angleVP));
                    dt = Math.abs(ds/vP);
                    if(dt>1.1)
                        dt = 1;
                    center1[0] = (float)(center1[0]+(-velocity1[0]*dt));
                    center1[1] = (float)(center1[1]+(-velocity1[1]*dt));
                    center1[2] = (float)(center1[2]+(-velocity1[2]*dt));
                    toRelocate.setCenter(center1[0], center1[1], center1[2]);

                    SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());

                    SimpleVector d = domain.getDirectionP();
                    double dModule = Math.sqrt(d.x*d.x+d.y*d.y+d.z*d.z);
                    float[] dVersorComponent = new float[3];
                    dVersorComponent[0] = (float)(d.x/dModule);dVersorComponent[1] = (float)(d.y/dModule);dVersorComponent[2] = (float)(d.z/dModule);
                    SimpleVector dVersor = new SimpleVector(dVersorComponent);

                    float[] nanoCenter = toRelocate.getCenter();
                    float x = nanoCenter[0]-domainCenter[0];
                    float y = nanoCenter[1]-domainCenter[1];
                    float z = nanoCenter[2]-domainCenter[2];

                    float relativeCenterModule = (float)Math.sqrt(x*x+y*y+z*z);
                    SimpleVector nanoCenterVersor = new SimpleVector(x/relativeCenterModule,y/relativeCenterModule,z/relativeCenterModule);

                    // Same tangential and inward radial basis as in relocateOuterObjs, including
                    // the zero-vector fallback when the offset lies on the axis.
                    SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
                    if(oTempVersor.length()!=0)
                        oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(),
                                oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                    else
                        oTempVersor = new SimpleVector(0,0,0);
                    SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);

                    float alfa = nTempVersor.calcAngle(v1);
                    double n1Module = (toRelocate.getVelocityModule() * Math.cos(alfa));
                    float[] n1components = new float[3];
                    n1components[0] = (float) (n1Module * nTempVersor.x);
                    n1components[1] = (float) (n1Module * nTempVersor.y);
                    n1components[2] = (float) (n1Module * nTempVersor.z);
                    SimpleVector n1 = new SimpleVector(n1components);
                    float gamma = dVersor.calcAngle(v1);
                    double d1Module = (toRelocate.getVelocityModule() * Math.cos(gamma));
                    float[] d1components = new float[3];
                    d1components[0] = (float) (d1Module * dVersor.x);
                    d1components[1] = (float) (d1Module * dVersor.y);
                    d1components[2] = (float) (d1Module * dVersor.z);
                    SimpleVector d1 = new SimpleVector(d1components);

                    float ro = oTempVersor.calcAngle(v1);
                    double o1Module = (toRelocate.getVelocityModule() * Math.cos(ro));
                    float[] o1components = new float[3];
                    o1components[0] = (float) (o1Module * oTempVersor.x);
                    o1components[1] = (float) (o1Module * oTempVersor.y);
                    o1components[2] = (float) (o1Module * oTempVersor.z);
                    SimpleVector o1 = new SimpleVector(o1components);
                    SimpleVector dsPP = new SimpleVector(dVersor);
                    dsPP.scalarMul(ds);
                    // Same end-plane reflection as in relocateOuterObjs: the axial part is damped
                    // and reversed.
                    d1.scalarMul(inelasticCoefficient);
                    n1.add(o1);
                    SimpleVector v2 = n1.calcSub(d1);

                    float[] angles = toRelocate.getVelocityAngles(v2.x,v2.y,v2.z);
                    float fi1 = angles[0];
                    float theta1 = angles[1];
                    float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x+v2.y*v2.y+v2.z*v2.z);
                    toRelocate.setVelocityComponent(nextVelocityModule1,fi1,theta1);

                    velocity1=toRelocate.getVelocityComponent();
                    center1[0] = (float)(center1[0]+velocity1[0]*dt);
                    center1[1] = (float)(center1[1]+velocity1[1]*dt);
                    center1[2] = (float)(center1[2]+velocity1[2]*dt);
                    toRelocate.setCenter(center1[0], center1[1], center1[2]);

                    //check if new value are confident
                    float[] distances2 = getDistanceOnAxis(domain,toRelocate);
                    // Uses getDistanceOnAxis rather than the signed variant; ds > 0 means the far
                    // edge is still past the end after the step.
                    float dP = Math.abs(distances2[0]+toRelocate.getRadius());
                    ds = dP - owner.getHeight()/2;
                    SimpleVector correction = new SimpleVector(dVersor);
                    if(ds > 0){
                        SimpleVector xyz = new SimpleVector(x,y,z);
                        float angleCorr = correction.calcAngle(xyz);
                        // The shift is -|ds| along the axis divided by the cosine of the angle
                        // between the axis and the rewound offset x, y, z. At the negative end
                        // that cosine is negative, so the shift points inward. Example: ds 0.2
                        // with the offset straight along -d gives cos -1 and a shift of +0.2 along
                        // d.
                        correction.scalarMul(-Math.abs(ds));
                        float x1 =(float)(correction.x/Math.cos(angleCorr));
                        float y1 =(float)(correction.y/Math.cos(angleCorr));
                        float z1 =(float)(correction.z/Math.cos(angleCorr));
                        center1[0] += x1;
                        center1[1] += y1;
                        center1[2] += z1;
                        toRelocate.setCenter(center1[0], center1[1], center1[2]);
                    }else{
                        // Nothing is applied in this case, so the position stays as is.
                        correction.scalarMul(0);
                    }

                    distances = getDistanceOnAxis(domain,toRelocate);
                    distanceP = Math.abs(distances[0]+toRelocate.getRadius());
                    distanceN = Math.abs(distances[1]+toRelocate.getRadius());
                    // If the overshoot still exceeds twice the radius, the particle is colored
                    // green and the distances are printed; its position is not changed further.
                    if((distanceP-2*toRelocate.getRadius()) > owner.getHeight()/2){
                        toRelocate.setColor(Color.green);
                        System.out.println("P - " +
                                "The relocateInner has not compute very well the new position of the nano objects!!! "
                                +distanceP+"  -  "+distanceN+"  -  V: "+toRelocate.getVelocityModule());
                    }
                }else{
                    // Open end: the particle leaves the shell and is absorbed into the parent
                    // domain.
                    AbstractDomain parent = domain.getParentDomain();
                    absorb(toRelocate,parent);
                }
            }else{
                // Curved wall, reached when the far edge is at or beyond the radius. No bottomless
                // test applies here, so the wall always reflects.
                if(distanceN >= owner.getRadius()){
                    SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());
                    // The P direction is used as returned, without the normalization done in the
                    // plane branches.
                    SimpleVector dVersor = domain.getDirectionP();
                    float[] nanoCenter = toRelocate.getCenter();
                    float x = nanoCenter[0]-domainCenter[0];
                    float y = nanoCenter[1]-domainCenter[1];
                    float z = nanoCenter[2]-domainCenter[2];
                    float relativeCenterModule = (float)Math.sqrt(x*x+y*y+z*z);
                    SimpleVector nanoCenterVersor = new SimpleVector(x/relativeCenterModule,y/relativeCenterModule,z/relativeCenterModule);
                    SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
                    oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(),
                            oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                    SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);
                    nTempVersor = nTempVersor.normalize();
                    double ds = distanceN - owner.getRadius();
                    // step back along the velocity by the time needed to cover the overshoot
                    float[] velocity1 = toRelocate.getVelocityComponent();
                    // The overshoot ds is divided by the cosine of angleN from the owner and by
                    // the speed to get the rewind time, then capped as in the other branches.
                    dt = ((float)Math.abs(ds/Math.cos(angleN))/Math.abs(toRelocate.getVelocityModule()));
                    if(dt>1.1)
                        dt = 1;
                    center1=toRelocate.getCenter();
                    center1[0] = (float)(center1[0]+(-velocity1[0]*dt));
                    center1[1] = (float)(center1[1]+(-velocity1[1]*dt));
                    center1[2] = (float)(center1[2]+(-velocity1[2]*dt));
                    toRelocate.setCenter(center1[0], center1[1], center1[2]);

                    // The basis is rebuilt at the rewound position, so the reflection uses the
                    // wall direction at the contact point.
                    nanoCenter = toRelocate.getCenter();
                    x = nanoCenter[0]-domainCenter[0];
                    y = nanoCenter[1]-domainCenter[1];
                    z = nanoCenter[2]-domainCenter[2];
                    relativeCenterModule = (float)Math.sqrt(x*x+y*y+z*z);
                    nanoCenterVersor = new SimpleVector(x/relativeCenterModule,y/relativeCenterModule,z/relativeCenterModule);
                    oTempVersor = nanoCenterVersor.calcCross(dVersor);
                    oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(),
                            oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                    nTempVersor = oTempVersor.calcCross(dVersor);
                    nTempVersor = nTempVersor.normalize();
                    float alfa = nTempVersor.calcAngle(v1);
                    // Taking the absolute value keeps n1 along n, toward the axis, whatever the
                    // incoming radial direction, so the particle is always sent back inward.
                    double n1Module = Math.abs(toRelocate.getVelocityModule() * Math.cos(alfa));
                    float[] n1components = new float[3];
                    n1components[0] = (float) (n1Module * nTempVersor.x);
                    n1components[1] = (float) (n1Module * nTempVersor.y);
                    n1components[2] = (float) (n1Module * nTempVersor.z);
                    SimpleVector n1 = new SimpleVector(n1components);
                    SimpleVector dsNN = new SimpleVector(nTempVersor);
                    float angleN1 = nanoCenterVersor.calcAngle(n1);
                    float ds_On_N1_Module = (float)(ds*Math.cos(angleN1));
                    dsNN.scalarMul(Math.abs(ds_On_N1_Module));

                    float gamma = dVersor.calcAngle(v1);
                    double d1Module = (toRelocate.getVelocityModule() * Math.cos(gamma));
                    float[] d1components = new float[3];
                    d1components[0] = (float) (d1Module * dVersor.x);
                    d1components[1] = (float) (d1Module * dVersor.y);
                    d1components[2] = (float) (d1Module * dVersor.z);
                    SimpleVector d1 = new SimpleVector(d1components);

                    float ro = oTempVersor.calcAngle(v1);
                    double o1Module = (toRelocate.getVelocityModule() * Math.cos(ro));
                    float[] o1components = new float[3];
                    o1components[0] = (float) (o1Module * oTempVersor.x);
                    o1components[1] = (float) (o1Module * oTempVersor.y);
                    o1components[2] = (float) (o1Module * oTempVersor.z);
                    SimpleVector o1 = new SimpleVector(o1components);
                    // v2 = d1 + o1 + coefficient·n1: the axial and tangential parts are kept, and
                    // the radial part becomes an inward part scaled by inelasticCoefficient.
                    // Example: coefficient 0.5 and a radial speed of 2 outward give 1 toward the
                    // axis.
                    n1.scalarMul(inelasticCoefficient);
                    d1.add(o1);
                    SimpleVector v2 = new SimpleVector(d1);
                    v2.add(n1);

                    float[] angles = toRelocate.getVelocityAngles(v2.x,v2.y,v2.z);
                    float fi1 = angles[0];
                    float theta1 = angles[1];
                    float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x+v2.y*v2.y+v2.z*v2.z);
                    toRelocate.setVelocityComponent(nextVelocityModule1, fi1, theta1);

                    velocity1=toRelocate.getVelocityComponent();
                    center1[0] = (float)(center1[0]+velocity1[0]*dt);
                    center1[1] = (float)(center1[1]+velocity1[1]*dt);
                    center1[2] = (float)(center1[2]+velocity1[2]*dt);
                    toRelocate.setCenter(center1[0], center1[1], center1[2]);

                    // The basis is rebuilt at the advanced position; its n sets the direction of
                    // the correction below.
                    x = center1[0]-domainCenter[0];
                    y = center1[1]-domainCenter[1];
                    z = center1[2]-domainCenter[2];
                    relativeCenterModule = (float)Math.sqrt(x*x+y*y+z*z);
                    nanoCenterVersor = new SimpleVector(x/relativeCenterModule,y/relativeCenterModule,z/relativeCenterModule);
                    oTempVersor = nanoCenterVersor.calcCross(dVersor);
                    oTempVersor = new SimpleVector(oTempVersor.x/oTempVersor.length(),
                            oTempVersor.y/oTempVersor.length(), oTempVersor.z/oTempVersor.length());
                    nTempVersor = oTempVersor.calcCross(dVersor);
                    nTempVersor = nTempVersor.normalize();

                    //check if new value are confident
                    float[] distances2 = getDistanceOnAxis(domain,toRelocate);
                    // Radial far-edge distance after the step; ds > 0 means the sphere still pokes
                    // through the wall.
                    float dN = ((float)(Math.sqrt(distances2[1]*distances2[1]+distances2[2]*distances2[2])+toRelocate.getRadius()));
                    ds = dN - owner.getRadius();
                    SimpleVector correction = new SimpleVector(nTempVersor);
                    if(ds > 0.0){
                        SimpleVector xyz = new SimpleVector(x,y,z);
                        float angleCorr = correction.calcAngle(xyz);
                        // The shift is -|ds| along the inward n divided by the cosine of the angle
                        // between n and the outward offset. That cosine is near -1, so the
                        // particle moves about ds toward the axis. Example: ds 0.3 at mid-height
                        // gives a shift of about 0.3 inward.
                        correction.scalarMul((float)-Math.abs(ds));
                        float x1 =(float)(correction.x/Math.cos(angleCorr));
                        float y1 =(float)(correction.y/Math.cos(angleCorr));
                        float z1 =(float)(correction.z/Math.cos(angleCorr));
                        center1[0] += x1;
                        center1[1] += y1;
                        center1[2] += z1;
                        toRelocate.setCenter(center1[0], center1[1], center1[2]);
                    }else{
                        correction.scalarMul(0);
                    }
                    distances = getDistanceOnAxis(domain,toRelocate);
                    distanceP = Math.abs(distances[0]+toRelocate.getRadius());
                    distanceN = (float)(Math.sqrt(distances[1]*distances[1]+distances[2]*distances[2])+toRelocate.getRadius());
                    // Checks both the end planes and the wall; an overshoot beyond twice the
                    // radius colors the particle green and prints the distances.
                    if( (distanceP - 2*toRelocate.getRadius()) > owner.getHeight()/2 ||
                            (distanceN - 2*toRelocate.getRadius()) > owner.getRadius()){
                        toRelocate.setColor(Color.green);
                        System.out.println("N - " +
                                "The relocateInner has not compute very well the new position of the nano objects!!! "
                                +distanceP+"  -  "+distanceN+"  -  V: "+toRelocate.getVelocityModule());
                    }
                }
            }

        }
    }
}
