/*
 * Models a cylindrical domain whose bottom base is seeded with receptors that can capture carriers
 * arriving from outside. The constructor scatters random receptors over the base, drops those that
 * poke past the rim or overlap others, writes the survivors out and attaches each one to a
 * randomly chosen ligand observer. On a boundary collision, carriers already inside are bounced
 * back by the collision strategy. Outside carriers are rewound to the contact point and offered to
 * the receptors before being pushed away. Each trigger fires every receptor, and export reports
 * receptor IDs and assimilation counts only when they have changed.
 */
package simulator;

import MainLibrary.AbstractCollisionDomainStrategy;
import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.HeapSorterReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.MobilityModel;
import MainLibrary.UniversalReceptor;

import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CylindricReceptorDomain extends CylindricDomain {
	
	protected int receptorType;
	protected ArrayList<UniversalReceptor> receptorList = new ArrayList<UniversalReceptor>();
	protected ArrayList<LigandObserver> obsList = new ArrayList<LigandObserver>();
	protected Random rand = new Random();
	/**
	 * Last exported map, compared with each new one so that unchanged state yields null; it starts
	 * empty.
	 */
	protected Map<Object, Object> oldExport = new HashMap<Object, Object>();
	public EventHandlerForReceptors eventHandler = new EventHandlerForReceptors();
	
	
	
	//***************************************************************************
	//**************   C O S T R U C T O R   **********************************
	//***************************************************************************

	
	public CylindricReceptorDomain(AbstractDomain parentDomain, 
			MobilityModel model, 
			AbstractCollisionDomainStrategy strategy,
			boolean visible,
			boolean export,
			float h,
			float r, 
			float[] dCenter, int type, int receptorQuantity, 
			ArrayList<LigandObserver> ligandObserver,
			boolean useOctree){
		
		super(parentDomain, model, strategy, visible, export, h, r, dCenter, useOctree);
		
		receptorType = type;
		// The caller's list replaces the default one by reference and must be non-empty before
		// createReceptors runs, because receptorSetup picks a random index from it.
		obsList = ligandObserver;
		
		if (visibleOn3D && getManager().is3DEnable){
			getManager().engine.changeDomainColor(this, Color.green);
		}

		// Runs last because it reads receptorType and obsList, which are set above.
		createReceptors(receptorQuantity);
	}

	
	
	
	//***************************************************************************
	//**************   A L G O R I T H M   **************************************
	//***************************************************************************

	@Override
	public void handleBoundCollision(CarrierObj c){
		// Carriers owned by this domain bounce off its inner wall; any other carrier hitting the
		// bound is a candidate for receptor capture.
		if (c.getDomain() == this)
			getCollisionStrategy().relocateInnerObjs(c, this);
		else
		{
			this.checkIncomingCarrier(c);
		}
	}
	
	public void checkIncomingCarrier(CarrierObj c){
		boolean catched = false;
		float dt = (float) getCollisionStrategy().getExternalCollisionTime(c,this);
		float[] velocity = c.getVelocityComponent();
		
		// Rewinds the center by dt along the velocity to estimate where the carrier touched the
		// domain, so the receptor distance test uses the contact point rather than the overshoot
		// position.
		float x = c.getCenter()[0] - velocity[0]*dt;
		float y = c.getCenter()[1] - velocity[1]*dt;
		float z = c.getCenter()[2] - velocity[2]*dt;
		
		float r = c.getRadius();
		float[] coords = null;
		
		// Only the first qualifying receptor in list order captures the carrier; the loop stops
		// once catched is set.
		for (int i=0; i < receptorList.size() && !catched; i++){
			if (((receptorList.get(i).isFree()) && (receptorList.get(i).canDownload()))){
				coords = receptorList.get(i).getAbsoluteCoords();
				float dim = receptorList.get(i).radius;
				
				float dx = coords[0] - x;
				float dy = coords[1] - y;
				float dz = coords[2] - z;
				
				float distance = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);

				// Capture needs the two spheres to overlap: with receptor radius 2 and carrier
				// radius 1, a center distance of 2.9 captures and 3.0 does not.
				if ((distance < (dim + r) && (receptorList.get(i).checkCarrierCompatibility(c)))){
					System.out.println("== RECEPTOR DOWNLOAD!");
					catched = true;
					receptorList.get(i).configureForDownload(c);
				}
			}
		}
		// A carrier that no receptor caught is pushed back out by the strategy.
		if (!catched)
			getCollisionStrategy().relocateOuterObjs(c,this);
	}
	



	//***************************************************************************
	//**************       R E C E P T O R S   **************************************
	//***************************************************************************
	
	public ArrayList<UniversalReceptor> getReceptors(){
		return receptorList;
	}
	
	public void createReceptors(int n) {
		float theta = (float) 0.0;
		float fi =  (float) 0.0;
		// The int cast truncates, so a radius of 5.7 places receptors within plus or minus 5.
		int rad = (int) this.getRadius();
		float[] cdCenter = new float[3];
		float height = getHeight();
		int created = 0;

		while (created < n){
			UniversalReceptor r = null;

			// Each offset falls in [-rad, rad) on x and z, a square around the axis; corners
			// beyond the circle are pruned later by removeOverlappedReceptors.
			float xx = rand.nextFloat()*2*rad - rad;
			float zz = rand.nextFloat()*2*rad - rad;
			
			cdCenter[0] = xx;
			// y sits at -height/2 relative to the center, which puts every receptor on the bottom
			// base.
			cdCenter[1] = -height/2;
			cdCenter[2] = zz;
			r = new CD40UniversalReceptor(this,
					parentDomain,
					true,
					cdCenter, 
					theta, 
					fi,
					getManager().configWrapper.receptorStateConfig.get(receptorType+"-radius").shortValue(),
					receptorType,
					eventHandler);
			receptorList.add(r);
			receptorSetup(r);
			created++;
		}

		// Pruning runs after all n are created, so fewer than n receptors may remain.
		removeOverlappedReceptors(receptorList);	
		
		WriteReceptorsFile w = WriteReceptorsFile.getInstance();
		w.initialize();
		w.export(receptorList);		
	}

	/**
	 * A receptor survives the first pass only if its 3D distance from the center of the bottom base
	 * plus its own radius is within the domain radius.
	 */
	public void removeOverlappedReceptors(ArrayList<UniversalReceptor> list){

		//first step is to remove receptors that are partially outside the domain radius
		double radius = getRadius();
		// Center of the bottom base in absolute coordinates, the reference point for the rim test.
		float[] temp1 = new float[3];
		temp1[0] = getAbsCenter()[0];
		temp1[1] = getAbsCenter()[1] - getHeight()/2;
		temp1[2] = getAbsCenter()[2];
		
		SimpleVector coords1 = new SimpleVector();
		double radius1 = 0, radius2 = 0;
		SimpleVector coords2 = new SimpleVector();
		List<UniversalReceptor> receptorToRemove = new ArrayList<UniversalReceptor>();
		
		for (int i=0; i<list.size(); i++){
			float[] tempCoords1 = new float[3];
			tempCoords1[0] = list.get(i).getAbsoluteCoords()[0];
			tempCoords1[1] = list.get(i).getAbsoluteCoords()[1];
			tempCoords1[2] = list.get(i).getAbsoluteCoords()[2];
			radius1 = list.get(i).getRadius();
			
			float dx = tempCoords1[0]-temp1[0];
			float dy = tempCoords1[1]-temp1[1];
			float dz = tempCoords1[2]-temp1[2];
			
			float distance = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
			// Example: with domain radius 10, a receptor at distance 9 with radius 2 gives 11 >
			// 10, so it is removed.
			if ((distance+radius1) > radius && !receptorToRemove.contains(list.get(i))){
				receptorToRemove.add(list.get(i));
			}
		}
		list.removeAll(receptorToRemove);
		// finalize is called explicitly on each dropped receptor after it has left the list.
		for (int k=0; k< receptorToRemove.size(); k++){
			receptorToRemove.get(k).finalize();
		}
		receptorToRemove.clear();
		receptorToRemove = new ArrayList<UniversalReceptor>();
		boolean isFinished = false;
		
		//second step is to sort the list and then
		//remove receptors that are overlapped with other ones
		HeapSorterReceptors h = new HeapSorterReceptors();
		h.sort(list);
		for (int i=0; i< list.size()-1; i++){
			// A receptor already marked for removal is not used as a reference, so it cannot
			// remove its neighbours.
			if (receptorToRemove.contains(list.get(i)))
				isFinished = true;
			else
				isFinished = false;
			for (int j=i+1; j < list.size() && !isFinished; j++){
				// The scan over later receptors ends at the first one whose distance-plus-radius
				// drops below this one's distance-minus-radius, for example 7 against 8, so the
				// inner loop relies on the sorted order to skip pairs that are far apart.
				if (list.get(j).getRelativeDistancePlusRadius() >= list.get(i).getRelativeDistanceMinusRadius()){
					coords1 = new SimpleVector(list.get(i).getAbsoluteCoords());
					radius1 = list.get(i).getRadius();
					coords2 = new SimpleVector(list.get(j).getAbsoluteCoords());
					radius2 = list.get(j).getRadius();
					
					float dx = coords1.x-coords2.x;
					float dy = coords1.y-coords2.y;
					float dz = coords1.z-coords2.z;
					
					float distance = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
					
					// Of an overlapping pair, the later one in sorted order is dropped and the
					// earlier one is kept.
					if ((distance < (radius1+radius2)) && (!receptorToRemove.contains(list.get(j))))
						receptorToRemove.add(list.get(j));
				}
				else
					isFinished = true;
			}
		}
		list.removeAll(receptorToRemove);
		for (int k=0; k< receptorToRemove.size(); k++){
			receptorToRemove.get(k).finalize();
		}
		receptorToRemove.clear();
		receptorToRemove = null;
	}

	
	public void receptorSetup(UniversalReceptor r){
		List<LigandObserver> obsList = getObsList();
		// Random.nextInt throws on a bound of zero, so the observer list must hold at least one
		// entry.
		int index = rand.nextInt(obsList.size());
		r.attachObs(obsList.get(index));
	}

	public List<LigandObserver> getObsList(){
		return obsList;
	}
	

	@Override
	public Map<Object, Object> export(){
		// A fresh map is built on each call, so the one kept in oldExport is never modified
		// afterward.
		exportString = new HashMap<Object, Object>();
		
		int currentID=0, assimilations = 0;
		
		for (int i = 0; i < receptorList.size(); i++){
			// The cast requires every receptor to be a CD40UniversalReceptor, which is what
			// createReceptors builds.
			currentID = ((CD40UniversalReceptor) receptorList.get(i)).getID();
			assimilations = ((CD40UniversalReceptor) receptorList.get(i)).assimilatedInfo;
			// Keys are indexed by list position: receptor 0 gives Receptor-0 and Assimilations-0.
			exportString.put("Receptor-"+i, currentID);
			exportString.put("Assimilations-"+i, assimilations);
		}
		
		//nothing is exported if the state did not change since the last export
		if (oldExport.equals(exportString))
			exportString = null;
		else
			oldExport = exportString;
		
		// Null when nothing has changed since the last call; an empty receptor list also yields
		// null, since its empty map equals the initial oldExport.
		return exportString;
	}

	@Override
	public void trigger(){
		for (int i = 0; i < receptorList.size(); i++){
			receptorList.get(i).trigger();
		}
	}
	
}
