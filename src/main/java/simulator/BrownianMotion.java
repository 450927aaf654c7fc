/*
 * Moves a carrier by a random-walk step and can append number triples to a text file. A single
 * lazily created instance is shared through getInstance. Each move reads the carrier's diffusion
 * coefficient from its manager's mobility model and, when the configured time step ddt is below 1,
 * draws fresh Gaussian velocity components scaled by it. The position is then shifted by the
 * velocity components, whether freshly drawn or already stored.
 */
package simulator;

import MainLibrary.MobilityModel;
import MainLibrary.MotionStrategy;
import MainLibrary.NanoObj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * This class defines the BrownianMotion for the generic carriers
 * 
 */
public class BrownianMotion extends MotionStrategy
{
    // Patter singleton
    private static BrownianMotion instance = null;
    private FileOutputStream file;
    private PrintStream Output;

    private BrownianMotion()
    {
    }

    public static BrownianMotion getInstance()
    {
        if(instance == null)
	    instance = new BrownianMotion();
        return instance;
    }

    @Override
    public void move(NanoObj nanoObj)
    {
	float [] center = nanoObj.getCenter();
	float velocityModule = nanoObj.getVelocityModule();
	float sigma;

	MobilityModel mob = nanoObj.getManager().getMobilityModel();

	// sigma is the standard deviation of each Gaussian draw below, so a larger diffusion
	// coefficient gives larger steps.
	sigma = mob.getDiffusionCoefficient(nanoObj);
 
	// When ddt is 1 or more, these stored components are used unchanged, so the carrier keeps
	// drifting by its last velocity.
	float [] velComp = nanoObj.getVelocityComponent();
	float vx = velComp[0];
	float vy = velComp[1];
	float vz = velComp[2];

        // make the velocity behave as randomized continuous function
	// called only if simulation time step is smaller than 1
        if (nanoObj.getManager().configWrapper.ddt<1)
        {
            // Each axis is an independent normal sample times sigma; with sigma 2 and samples 0.5,
            // -1, 0 the velocity is (1, -2, 0).
            vx = (float)(ThreadLocalRandom.current().nextGaussian() * sigma);
            vy = (float)(ThreadLocalRandom.current().nextGaussian() * sigma);
            vz = (float)(ThreadLocalRandom.current().nextGaussian() * sigma);
            // Continuing the example, the module is sqrt(1+4+0) ≈ 2.236, stored with the two
            // angles so later reads of the components match this draw.
            velocityModule = (float)Math.sqrt(vx*vx+vy*vy+vz*vz); // module of speed
            float [] angles = nanoObj.getVelocityAngles(vx, vy, vz);
            nanoObj.setVelocityComponent(velocityModule, angles[0], angles[1]);
        }

	//Update Position
	center[0] += vx;
	center[1] += vy;
	center[2] += vz;

        // update the center saving the new position
        nanoObj.setCenter(center[0], center[1], center[2]);
    }

    public void exportBrownian(float m, float n, float x)
    {
	try
	{
	    // The stream opens in append mode, so each call adds one line after any earlier ones.
	    file = new FileOutputStream("Gaussian.txt",true);
	    Output = new PrintStream( file );
	    Output.println(m + " " + n +" "+ x); //escreve os dados no arquivo
	}
	catch (IOException e)
	{
	    System.out.println("Output Error: " + e);
	    return;
	}
	finally
	{
	    // Closing in finally runs after the write and also after the early return in the catch
	    // block.
	    if (file != null)
	    {
		try
		{
		    file.close();
		}
		catch (IOException logOrIgnore)
		{
		    System.out.println("Output Error [closing file]: " + logOrIgnore );
		}
	    }
	}
    }
}
