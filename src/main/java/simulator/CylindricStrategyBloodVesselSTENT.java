package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.util.List;

/**
 * Blood vessel strategy in which crossing either base kills the object and the lateral wall
 * bounces it inelastically.
 */
public class CylindricStrategyBloodVesselSTENT extends CylindricStrategyBloodVessel{

	public CylindricStrategyBloodVesselSTENT(int typeID) {
		super(typeID);
	}
	

	
	@Override
	public void checkInternalCollisionBound(List<NanoObj> objsToCheck){
		// Each object is guarded separately, so one failure is printed and the rest are still
		// checked.
		for (int i=0; i<objsToCheck.size(); i++){
			try{
				// Only live objects are checked.
				if (objsToCheck.get(i).getTimeToLive() > 0){
					CylindricDomain domain = (CylindricDomain) objsToCheck.get(i).getDomain();
					
					//distances on the domain axes
					float distances[] = getDistanceOnAxis(domain, objsToCheck.get(i));
					
					//Coordinates of the domain
					float[] domainCenter = domain.getAbsCenter();
										
					//Coordinates of the nano object
					float[] nanoCenter = objsToCheck.get(i).getCenter();
					
					//Distance from the nano object on the P (longitudinal)
					//axis calculated from the center of the domain
					float distanceP = (distances[0] + objsToCheck.get(i).getRadius());
					
					//Distance from the nano object on the N (and O) (elliptical)
					//axis calculated from the center of the domain
					float distanceN = (float) (Math.sqrt(distances[1]*distances[1]+distances[2]*distances[2]) + objsToCheck.get(i).getRadius());
					
					float x,y,z;
					x= nanoCenter[0]-domainCenter[0];
					y= nanoCenter[1]-domainCenter[1];
					z= nanoCenter[2]-domainCenter[2];
					
					SimpleVector nanoObjRelativeCenter =  new SimpleVector(x,y,z);

					// Distances include the object's radius, so they measure its outermost point.
					// The base test comes first and wins when both bounds are exceeded.
					if (Math.abs(distanceP) >= (domain.getHeight() / 2)){
						// dt stays 1 if the computation throws.
						float dt = 1;
						try{
							double angleP = getAngle(domain.getDirectionP(), nanoObjRelativeCenter);
							double ds = Math.abs(distanceP) - (domain.getHeight() / 2);
							// Time since crossing is the overshoot along the axis, divided by the
							// cosine of the approach angle, divided by the speed, e.g. ds 2, angle
							// 0, speed 4 gives 0.5.
							dt = (float) (Math.abs(ds / Math.cos(angleP))) / Math.abs(objsToCheck.get(i).getVelocityModule());
						}
						catch(Exception e){
							System.out.println(e.getMessage());
						}
						domain.addToCollisionsListInternal(objsToCheck.get(i).getDomain(), objsToCheck.get(i),dt);
					}
					else if (Math.abs(distanceN) >= (domain.getRadius())){
						
						float dt = 1;
						try{
							double angleN = domain.getAngleN(nanoObjRelativeCenter, distances[1], distances[2]);
							double ds = Math.abs(distanceN) - (domain.getRadius());
							dt = (float) (Math.abs(ds / Math.cos(angleN))) / Math.abs(objsToCheck.get(i).getVelocityModule());
						}
						catch(Exception e){
							System.out.println(e.getMessage());
						}

						domain.addToCollisionsListInternal(domain, objsToCheck.get(i),dt);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}			
		}
	}
	
	@Override
	public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain){
		relocateInnerObjsForBloodVessels(toRelocate, domain);
	}
	
	@Override
	public boolean isAnInternalCollisionBound(NanoObj n){
		//collisions for this geometry are checked in checkInternalCollisionBound()
		return false;
	}
	
	@Override
	public void relocateInnerObjsForBloodVessels(NanoObj toRelocate, AbstractDomain domain){

		// Only objects owned by the given domain are moved.
		if (toRelocate.getDomain() == domain){
			CylindricDomain owner = (CylindricDomain) domain;
	
			float[] nanoCenter = toRelocate.getCenter();
			float[] domainCenter = owner.getAbsCenter();
			float modVelocity1;
			float[] velocity1 = toRelocate.getVelocityComponent();
			modVelocity1 = toRelocate.getVelocityModule();
			double dt = 0;
	
			//Check the distance of the center of the nanobject
			//to get the default bound where the object should collide
			float distanceP,distanceN;
	
			// A still object is left in place.
			if (modVelocity1 != 0){
				domainCollision++;
				//calculate the distance from this domain 
				//in the P and N axes
				 float[] distances;
				 distances = getDistanceOnAxis(owner, toRelocate);
				//distances[P] is calculated as normal manner so a negative value
				//means that the nano object is on the middle or the cylinder
				//and a positive value means that it is outside the cylinder
				//in the P axe (out of the basis)
				//distances[N] has always a positive value
				distanceP = Math.abs((distances[0] + toRelocate.getRadius()));
				distanceN = (float) (Math.sqrt(distances[1]*distances[1]+distances[2]*distances[2]) + toRelocate.getRadius());
				// Past a base, the object is killed and counted. This requires the domain to be a
				// CylindricBloodVesselDomain.
				if (Math.abs(distanceP) >= (owner.getHeight() / 2)){
					toRelocate.kill();
					((CylindricBloodVesselDomain)domain).destroyedCell++;
					
				}
				else if (Math.abs(distanceN) >= (owner.getRadius())){
					SimpleVector v1 = new SimpleVector(toRelocate.getVelocityComponent());
					SimpleVector dVersor = owner.getDirectionP();
	
					//N component---
					float x,y,z;
					x= nanoCenter[0]-domainCenter[0];
					y= nanoCenter[1]-domainCenter[1];
					z= nanoCenter[2]-domainCenter[2];
					SimpleVector nanoObjRelativeCenter =  new SimpleVector(x,y,z);
					SimpleVector nanoCenterVersor = nanoObjRelativeCenter.normalize();
					double ds = distanceN - owner.getRadius();
	
					SimpleVector vectorN = new SimpleVector(domain.getDirectionN());
					vectorN.scalarMul(distances[1]);
					SimpleVector vectorO = new SimpleVector(domain.getDirectionO());
					vectorO.scalarMul(distances[2]);
					vectorN.add(vectorO);
	
					//dt
					double angleN = getAngle(vectorN, nanoObjRelativeCenter);
					dt = (float) (Math.abs(ds / Math.cos(angleN))) / Math.abs(toRelocate.getVelocityModule());
					
					// Between 1 and 1.1, dt is kept as computed.
					if (dt > 1.1){//the object is completely out of the domain
	
						dt = 1;
					}
					
					//move the nano object back along -v for dt
					nanoCenter[0] += -velocity1[0] * dt;
					nanoCenter[1] += -velocity1[1] * dt;
					nanoCenter[2] += -velocity1[2] * dt;
	
					//temporary set the nano object to the collision position
					//to calculate the V1 component modules and V2
	
					toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);
					x= nanoCenter[0]-domainCenter[0];
					y= nanoCenter[1]-domainCenter[1];
					z= nanoCenter[2]-domainCenter[2];
					nanoCenterVersor = new SimpleVector(x,y,z);
					nanoCenterVersor = nanoCenterVersor.normalize();
					// Local frame at the contact point: O is radial × axis, and N = O × axis lies
					// perpendicular to the axis in the radial plane.
					SimpleVector oTempVersor = nanoCenterVersor.calcCross(dVersor);
					oTempVersor = oTempVersor.normalize();
	
					SimpleVector nTempVersor = oTempVersor.calcCross(dVersor);
					nTempVersor = nTempVersor.normalize();
	
					float alfa = nTempVersor.calcAngle(v1);
					// The absolute value makes the normal part always point along N, whatever the
					// sign of the incoming normal component. This is what reverses it.
					double n1Module = Math.abs(toRelocate.getVelocityModule() * Math.cos(alfa));
					float[] n1components = new float[3];
					n1components[0] = (float) (n1Module * nTempVersor.x);
					n1components[1] = (float) (n1Module * nTempVersor.y);
					n1components[2] = (float) (n1Module * nTempVersor.z);
					SimpleVector n1 = new SimpleVector(n1components);
	
					//shift along the N axis
					SimpleVector dsNN = new SimpleVector(nTempVersor);
	
					float angleN1 = nanoCenterVersor.calcAngle(n1);
					float ds_On_N1_Module = (float) (ds * Math.cos(angleN1));
					dsNN.scalarMul(Math.abs(ds_On_N1_Module));
	
					float gamma =dVersor.calcAngle(v1);
					double d1Module = toRelocate.getVelocityModule() * Math.cos(gamma);
					float[] d1components = new float[3];
					d1components[0] = (float) (d1Module * dVersor.x);
					d1components[1] = (float) (d1Module * dVersor.y);
					d1components[2] = (float) (d1Module * dVersor.z);
	
					SimpleVector d1 = new SimpleVector(d1components);
	
					float ro = oTempVersor.calcAngle(v1);
					double o1Module = toRelocate.getVelocityModule() * Math.cos(ro);
					float[] o1components = new float[3];
					o1components[0] = (float) (o1Module * oTempVersor.x);
					o1components[1] = (float) (o1Module * oTempVersor.y);
					o1components[2] = (float) (o1Module * oTempVersor.z);
	
					SimpleVector o1 = new SimpleVector(o1components);
					// The normal part uses inelasticCoefficient; the axial and tangential parts
					// share inelasticCoefficientLongit.
					n1.scalarMul(inelasticCoefficient);
					//v2 = (d1 + o1) * inelasticCoefficientLongit + n1 * inelasticCoefficient
					d1.add(o1);
					SimpleVector v2 = new SimpleVector(d1);
					v2.scalarMul(inelasticCoefficientLongit);
					v2.add(n1);
	
					float fi1 = toRelocate.getVelocityAngles(v2.x, v2.y, v2.z)[0];
					float theta1 = toRelocate.getVelocityAngles(v2.x, v2.y, v2.z)[1];
					float nextVelocityModule1 = (float) Math.sqrt(v2.x*v2.x + v2.y*v2.y + v2.z*v2.z);
					toRelocate.setVelocityComponent(nextVelocityModule1, fi1, theta1);
	
					//move the nano object forward with the new velocity for dt
					velocity1 = toRelocate.getVelocityComponent();
	
					// Moving forward for the same dt keeps the total step time unchanged.
					nanoCenter[0] += velocity1[0] * dt;
					nanoCenter[1] += velocity1[1] * dt;
					nanoCenter[2] += velocity1[2] * dt;
					toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);
					//recalculate direction vectors 
					x= nanoCenter[0]-domainCenter[0];
					y= nanoCenter[1]-domainCenter[1];
					z= nanoCenter[2]-domainCenter[2];
					nanoCenterVersor = new SimpleVector(x,y,z);
					nanoCenterVersor = nanoCenterVersor.normalize();
					oTempVersor = nanoCenterVersor.calcCross(dVersor);
					oTempVersor = oTempVersor.normalize();
					nTempVersor = oTempVersor.calcCross(dVersor);
					nTempVersor = nTempVersor.normalize();
	
	
					float[] distances2 = getDistanceOnAxis(owner, toRelocate);
					
					//distances[N] has always a positive value
					float dN = (float) (Math.sqrt(distances2[1]*distances2[1]+distances2[2]*distances2[2]) + toRelocate.getRadius());
					ds = dN - owner.getRadius();
					// If the object still pokes through the wall, it is pushed along N by the
					// overshoot.
					if (ds > 0){
						SimpleVector correction = new SimpleVector(nTempVersor);
						correction.scalarMul((float)Math.abs(ds));
	
						float x1,y1,z1;
						x1 = correction.x;
						y1 = correction.y;
						z1 = correction.z;
						
						nanoCenter[0] += x1;
						nanoCenter[1] += y1;
						nanoCenter[2] += z1;
						toRelocate.setCenter(nanoCenter[0], nanoCenter[1], nanoCenter[2]);
					}
					
					//verify the new position
							
					distances = getDistanceOnAxis(owner, toRelocate);

					//distances[P] is calculated as normal manner so a negative value
					//means that the nano object is on the middle or the cylinder
					//and a positive value means that it is outside the cylinder
					//in the P axe (out of the basis)
					distanceP = Math.abs((distances[0] + toRelocate.getRadius()));
					//distances[N] has always a positive value
					distanceN = (float) (Math.sqrt(distances[1]*distances[1]+distances[2]*distances[2]) + toRelocate.getRadius());
					// Up to one diameter beyond the bounds is tolerated. Worse cases are only
					// colored and printed, not undone.
					if (distanceP - 2*toRelocate.getRadius() > owner.getHeight() / 2 || distanceN - 2*toRelocate.getRadius() > owner.getRadius()){
						toRelocate.setColor(Color.green);
						System.out.println("N - The relocateInner has not compute very well the new position of the nano objects!!!  Obj: " + toRelocate.name
								+ ",  x: " + toRelocate.getCenter()[0] 
								+ ", y: " + toRelocate.getCenter()[1]
								+ ", z: " + toRelocate.getCenter()[2] 
								+ "  -  " + distanceP + "  -  " + distanceN
								+ "  -  V: " + toRelocate.getVelocityModule());
					}
				}
	
			}
	
		}
	}
			
}
