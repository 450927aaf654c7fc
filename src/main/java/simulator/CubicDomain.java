/*
 * Models a cube-shaped simulation region from a center and a half side. The constructor derives a
 * bounding radius from the half side, then optionally builds an octree and registers a 3D wrapper.
 * Boundary hits are passed to the collision strategy as inner or outer relocations, depending on
 * whether this cube owns the object, and export periodically records carrier centers.
 */
package simulator;

import MainLibrary.AbstractCollision;
import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.Manager;
import MainLibrary.MobilityModel;
import MainLibrary.NanoCollision;
import MainLibrary.NanoObj;
import MainLibrary.NodeObj;

import com.threed.jpct.SimpleVector;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CubicDomain extends AbstractDomain{
	private float halfSide=0;

	public Random rand=new Random();



	public CubicDomain(AbstractDomain parentDomain,MobilityModel model,AbstractCollisionDomainStrategy strategy,
			boolean visible,boolean export,float halfSide,float[] center,boolean useOctree) {

		super(parentDomain,model,strategy,visible,export,center,useOctree);
		// The half side must be set before setBoundingRadius runs, since the radius is computed
		// from it; in the other order the radius would be 0.
		setHalfSide(halfSide);
		setBoundingRadius();
		if(useOctree)initializeOctree(getManager().configurator);
		
		if(isVisible()){
			getManager().engine.addWrapper3DDomain(this);
		}
		
		localExportTime*=500;
		
	}
	
	public void handleBoundCollision(NanoObj n){
		if(n.getDomain()==this)getCollisionStrategy().relocateInnerObjs(n,this);
        else getCollisionStrategy().relocateOuterObjs(n,this);

		
	}
	
	public void handleBoundCollision(NodeObj n){
		if(n.getDomain()==this)getCollisionStrategy().relocateInnerObjs(n,this);
        else getCollisionStrategy().relocateOuterObjs(n,this);

		
	}
	public void handleBoundCollision(CarrierObj c){
		if(c.getDomain()==this)getCollisionStrategy().relocateInnerObjs(c,this);
        else getCollisionStrategy().relocateOuterObjs(c,this);
		
		
	}




	public String getType(){
		return "Cube Domain";
	}

	public void setBoundingRadius(){

		// Half side times root three is the center-to-corner distance, so the sphere encloses the
		// whole cube; a half side of 2 gives about 3.46.
		boundingRadius=(float)(getHalfSide()*Math.sqrt(3));

	}




	/**
	 * @return the halfSide
	 */
	public float getHalfSide() {
		return halfSide;
	}

	/**
	 * @param halfSide the halfSide to set
	 */
	public void setHalfSide(float halfSide) {
		this.halfSide = halfSide;
	}

	/**
	 * no extern emitter
	 */
	public void trigger() {

	}
	
	public Map<Object, Object> export(){

		exportString=new HashMap<Object,Object>();
		boolean hasToExport=false;

		long time=getManager().getCurrentTime();

		// Exports on multiples of localExportTime, plus once at time 1000 regardless of the
		// period.
		if( time%localExportTime==0 || time==1000)hasToExport=true;

		if(hasToExport){

			exportString.put("Type","CUBECONTAINER");
			exportString.put("TimeStep",time);
		

			int ssize=carrierList.size();
			exportString.put("carrierList",""+ssize);
			
			for(int i=0;i<ssize;i++){

				float[] ccenter=carrierList.get(i).getCenter();
				// Per-carrier entries are keyed by suffixing the loop index, so carrier 0 yields
				// Type_0, X_0 and so on alongside the carrierList count.
				exportString.put("Type_"+i,"CarrierInsideShell_"+carrierList.get(i).ID);
				exportString.put("TimeStep_"+i,""+time);
				exportString.put("X_"+i,ccenter[0]);
				exportString.put("Y_"+i,ccenter[1]);
				exportString.put("Z_"+i,ccenter[2]);


			}
		
	}
		
		return exportString;
		
	}	

	public boolean isInside(NanoObj objToCheck){


		boolean isInside=false;

		float distances[]=getCollisionStrategy().getDistanceOnAxis(this,objToCheck);

		float distanceP = distances[0]-objToCheck.getRadius();
		float distanceN = distances[1]-objToCheck.getRadius();
		float distanceO = distances[2]-objToCheck.getRadius();


		// Each axis distance, reduced by the object's radius, must lie within the half side in
		// absolute value; with half side 10 and radius 1, a distance of 10.5 gives 9.5 and counts
		// as inside.
		if( Math.abs(distanceP) <= getHalfSide() &&  Math.abs(distanceN) <= getHalfSide() &&Math.abs(distanceO) <= getHalfSide())
			isInside=true;

		return isInside;

	}
	
	
	
	public void initializeWrapper3D(Manager m){
		
		if(m.is3DEnable){
			getManager().engine.addWrapper3DDomain(this);
		
		}

		
	}
	
	public void initializeDirectionAxes(){


		//initializing directions for collisions
		float vectorP[]=new float[3];

		//Y
		vectorP[0]=0;	vectorP[1]=1;	vectorP[2]=0;
		// Direction P is the Y axis and direction N the X axis.
		setDirectionP(new SimpleVector(vectorP));

		//X
		float vectorN[]=new float[3];
		vectorN[0]=1;	vectorN[1]=0;	vectorN[2]=0;
		setDirectionN(new SimpleVector(vectorN));
	}


	 @Override
	 public void addToCollisionsList(NanoObj p1,NanoObj p2,float dt){

			
		    	AbstractCollision c = new NanoCollision(p1,p2,dt);
			    	setToFreeCollisionsList3(c);
					p1.increaseCollisionCount();
					p2.increaseCollisionCount();

				
		    	}

}
