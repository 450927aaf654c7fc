/*
 * A cube domain for calcium signalling objects that reuses CubicDomain's geometry and collision
 * handling. It lets CalciumCell_TX and CalciumCarrier objects skip the free-space check and, when
 * 3D is enabled, colours both partners of each recorded collision.
 */
package simulator;

import MainLibrary.AbstractCollision;
import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.MobilityModel;
import MainLibrary.NanoCollision;
import MainLibrary.NanoObj;

import java.awt.Color;
import java.util.Random;

public class CubicCalciumDomain extends CubicDomain{

	public Random rand=new Random();



	public CubicCalciumDomain(AbstractDomain parentDomain,MobilityModel model,AbstractCollisionDomainStrategy strategy,
			                  boolean visible,boolean export,float halfSide,float[] center,boolean useOctree) {

		
		super(parentDomain,model,strategy,visible,export,halfSide,center,useOctree);
	
		
	}




	public String getType(){
		return "Cube Domain for Calcium";
	}


	/**
	 * no extern emitter
	 */
	public void trigger() {

	}

	public boolean isFreeSpace(NanoObj obj){
		boolean isFree=false;


		// Objects of these two types are reported as free without consulting the parent check;
		// every other object goes through CubicDomain's rule.
		if(obj instanceof CalciumCell_TX || obj instanceof CalciumCarrier )isFree=true;
		else isFree=super.isFreeSpace(obj);


		return isFree;
	}
	
		 public void addToCollisionsList(NanoObj p1,NanoObj p2,float dt){

		    	AbstractCollision c = new NanoCollision(p1,p2,dt);
			    	setToFreeCollisionsList3(c);

			    	if(getManager().is3DEnable){
				    	// CalciumCell_TX partners turn pink and anything else dark gray, so
				    	// transmitters stay distinguishable after a collision.
				    	if(p1 instanceof CalciumCell_TX )p1.setColor(Color.pink);
				    	else p1.setColor(Color.darkGray);
				    

				    	if(p2 instanceof CalciumCell_TX )p2.setColor(Color.pink);
				    	else p2.setColor(Color.darkGray);
			    	}
			    	

					p1.increaseCollisionCount();
					p2.increaseCollisionCount();

				
		    	}

}
