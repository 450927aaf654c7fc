/*
 * Consumes and counts carriers: each download increments assimilatedInfo and kills the carrier.
 * Its absolute position is its own offset (cx, cy, cz) added to the inner domain's absolute
 * center. drawSmallPoint places a white box at that point in the 3D engine's world. Its ligand
 * observer is the shared CD40L one.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.UniversalReceptor;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;

import engine.Engine3D;

import java.awt.Color;
import java.util.Map;

/**
 * Universal receptor for the CD40 ligand
 * 
 */
public class CD40UniversalReceptor extends UniversalReceptor
{
    /**
     * Counts every carrier this receptor has downloaded; nothing here resets it.
     */
    public int assimilatedInfo = 0;

    public CD40UniversalReceptor(AbstractDomain parent,AbstractDomain innerBody,
	boolean canDownload, float [] center,float theta, float fi, short rradius, int ID, EventHandlerForReceptors e)
    {	super(parent,innerBody, canDownload, center, rradius, ID, e);
    }

    /**
     * acumulate stuff...
     */
    
    public void downloadCarrier(CarrierObj c)
    {
        assimilatedInfo++;
        c.kill();
    }


    @Override
    public float[] getRelativeCoords()
    {
	// A new array is built on each call, so callers can change it without moving the receptor.
	float [] center = {cx,cy,cz};
        return center;
    }

    @Override
    public float[] getAbsoluteCoords()
    {
	float [] absCenter = new float[3];
	float [] relativeCenter = getRelativeCoords();
	    try
	    {
		// For an offset of (1,2,3) and an inner-domain center of (10,0,5), the result is (11,2,8).
		AbstractDomain cd = getInnerDomain();
		absCenter[0] = relativeCenter[0] + cd.getAbsCenter()[0];
		absCenter[1] = relativeCenter[1] + cd.getAbsCenter()[1];
		absCenter[2] = relativeCenter[2] + cd.getAbsCenter()[2];
	    }
	    catch(Exception e)
	    {
		// If any step fails, the array is returned with only the axes filled so far, the rest left
		// at 0.
		System.out.println("- Error on CD40UniversalReceptor - Cast to CylindricDomain...");
		e.printStackTrace();
	    }
	return absCenter;
    }

    @Override
    public void finalize()
    {
        super.finalize();
    }

    /**
     * No exports
     * @return 
     */
    public Map<Object, Object> export()
    {return null;}
    
    public void drawSmallPoint(AbstractDomain parent)
    {    
        SimpleVector v0 = new SimpleVector(getAbsoluteCoords());
        Object3D obj3D = null;
        obj3D = Primitives.getBox(100, 1);        

        obj3D.setCulling( false );
        obj3D.setAdditionalColor(Color.WHITE);
        obj3D.setEnvmapped(true);
        obj3D.build();
        obj3D.translate(v0);


        // The manager's engine must be an Engine3D, otherwise this cast throws.
        Engine3D engine3d = (Engine3D)parent.getManager().engine;

        engine3d.world.addObject(obj3D);
        // Compiling happens only after build, translation and adding to the world, so the box is
        // placed before it is stripped.
        obj3D.compileAndStrip();
    }
    
    /**
     * Get my observer
     * @return 
     */
    public LigandObserver getMyObserver() {return CD40LObserver.getInstance();}

    public String assignName()
    {
	return "CD40UniversalReceptor";
    }
}
