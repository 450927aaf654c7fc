package simulator;

import MainLibrary.CarrierObj;
import MainLibrary.MotionStrategy;
import MainLibrary.NanoObj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class defines the BrownianMotion in the blood stream
 * 
 */
public class BrownianMotionBloodStream extends MotionStrategy
{
    // Pattern singleton
    private static BrownianMotionBloodStream instance = null;

    /**
     * The output files descriptor
     */
    private FileOutputStream file;
    private PrintStream Output;	// print stream

    private BrownianMotionBloodStream()
    {
    }

    public static BrownianMotionBloodStream getInstance()
    {
        // Lazy singleton with no synchronization; all blood-stream objects share this one
        // instance.
        if(instance == null)
	    instance = new BrownianMotionBloodStream();
        return instance;
    }

    // Sets a new random velocity; the position is not updated here
    @Override
    public void move(NanoObj nanoObj)
    {
        // Any exception during the update is printed and swallowed, so a failed cast or missing
        // model leaves the velocity unchanged for this step.
        try{            
            
            // carriers always, other objects only if the time step is smaller than 1
            if (nanoObj instanceof CarrierObj || 
                    nanoObj.getManager().configWrapper.ddt<1) 
            {
                // initialize stuff
                float velocityModule = nanoObj.getVelocityModule();	// module of velocity
                // The cast requires the manager's mobility model to be a BloodFlowModel; any other
                // model throws and is caught below.
                BloodFlowModel mob = (BloodFlowModel)nanoObj.getManager().getMobilityModel();	// extract mobility model
                float sigma = mob.getDiffusionCoefficient(nanoObj);	// extract diffusion coefficient
                float vx = mob.getGauss(sigma);	// velocity allong x
                float vy = mob.getGauss(sigma);	// velocity allong y
                float vz = mob.getGauss(sigma);	// velocity allong z                
                         
                //Saving...
                velocityModule = (float)Math.sqrt(vx*vx+vy*vy+vz*vz); // module of speed
                float [] angles = nanoObj.getVelocityAngles(vx, vy, vz);        
                // This stores the velocity through the MS setter only; the center is left for the
                // caller or another step to advance.
                nanoObj.setVelocityComponentMS(velocityModule, angles[0], angles[1]);
                
            }
            
        }
        catch(Exception e){
            System.out.println("EXCEPTION on BrownianMotionBloodVessel.move()! ");
            e.printStackTrace();
        }
    }
    
    // Original Brownian Motion in Blood Vessel
    public void move_ORIGINAL(NanoObj nanoObj)
    {
        try{            
            // Initialize
            float [] center = nanoObj.getCenter(); // absolute position        
            
            float velocityModule = nanoObj.getVelocityModule();	// module of velocity
            
            BloodFlowModel mob = (BloodFlowModel)nanoObj.getManager().getMobilityModel();	// extract mobility model
            
            float sigma = mob.getDiffusionCoefficient(nanoObj);	// extract diffusion coefficient
            
            // The starting velocity is read back through the MS getter, matching the MS setter
            // used below.
            float [] velComp = nanoObj.getVelocityComponentMS();
                        
            float vx = velComp[0];
            float vy = velComp[1];
            float vz = velComp[2];

            // only if the time step is smaller than 1
            if (nanoObj.getManager().configWrapper.ddt<1) 
	    {
                // This cast requires the object's domain to be a CylindricBloodVesselDomain,
                // otherwise the catch below reports it.
                CylindricBloodVesselDomain d = (CylindricBloodVesselDomain)nanoObj.getDomain();
                
                // Gaussian behavior
                vx = mob.getGauss(sigma)*1;	// velocity allong x
                vy = mob.getGauss(sigma)*1;	// velocity allong y
                vz = mob.getGauss(sigma)*1;	// velocity allong z
                
                //Saving...
                velocityModule = (float)Math.sqrt(vx*vx+vy*vy+vz*vz); // module of speed
                float [] angles = nanoObj.getVelocityAngles(vx, vy, vz);        
                nanoObj.setVelocityComponentMS(velocityModule, angles[0], angles[1]);
                
            }

            // update the center saving the new position
            center[0] += vx;
            center[1] += vy;
            center[2] += vz;

            // set the new centers
            nanoObj.setCenter(center[0], center[1], center[2]);
        }
        catch(Exception e){
            System.out.println("EXCEPTION on BrownianMotionBloodVessel.move()! ");
            e.printStackTrace();
        }
    }
    
    // Blood flow Brownian motion with a dispersion-enhanced y component for carriers
    public void moveDECUZZI(NanoObj nanoObj)
    {
        // Initialize
        float [] center = nanoObj.getCenter(); // absolute position        

        float velocityModule = nanoObj.getVelocityModule();	// module of velocity

        BloodFlowModel mob = (BloodFlowModel)nanoObj.getManager().getMobilityModel();	// extract mobility model

        float sigma = mob.getDiffusionCoefficient(nanoObj);	// extract diffusion coefficient

        float [] velComp = nanoObj.getVelocityComponentMS();

        float vx = velComp[0];
        float vy = velComp[1];
        float vz = velComp[2];
        
        // only if the time step is smaller than 1
        if (nanoObj.getManager().configWrapper.ddt<1) 
        {
            // Unlike the other methods, no exception is caught here, so a wrong domain or model
            // type propagates to the caller.
            CylindricBloodVesselDomain d = (CylindricBloodVesselDomain)nanoObj.getDomain();
            if(nanoObj instanceof CarrierObj)
            {
                //Brownian component in x direction
                float dbx = (float)(sigma*sigma*Math.pow(10, 2*nanoObj.getManager().configWrapper.u)); // dbx: brownian coefficient for the x component
                dbx = (float)(dbx/(2*nanoObj.getManager().get_dt()*Math.pow(10, nanoObj.getManager().configWrapper.u)));

                //Dispersion generated from the motion in the zeta direction
                float disp = mob.getPouseuilleCoefficient(d,nanoObj);	// extract poiseulle coefficient depending on position
                float dx = dbx+disp; // dx: diffusion coefficient for the x component
                // Since 6*dx/3 equals 2*dx, this gives 2·D·dt scaled by ten to the u; the square
                // root then yields the standard deviation of the y step.
                dx = (float)(6*dx/3*nanoObj.getManager().get_dt()*Math.pow(10, nanoObj.getManager().configWrapper.u));
                dx = (float)((float)Math.sqrt(dx)*Math.pow(10, -nanoObj.getManager().configWrapper.u));
                
                // Gaussian behavior
                vx = mob.getGauss(sigma)*1;	// velocity allong x
                vy = mob.getGauss(dx)*1;	// velocity allong y
                vz = mob.getGauss(sigma)*1;	// velocity allong z
            }
            else
            {
                // Gaussian behavior
                vx = mob.getGauss(sigma)*1;	// velocity allong x
                // Non-carrier objects get no Brownian y component, so they stay in the same y
                // plane.
                vy = 0;	// velocity allong y
                vz = mob.getGauss(sigma)*1;	// velocity allong z
            }            
            //Saving...
            velocityModule = (float)Math.sqrt(vx*vx+vy*vy+vz*vz); // module of speed
            float [] angles = nanoObj.getVelocityAngles(vx, vy, vz);        
            nanoObj.setVelocityComponentMS(velocityModule, angles[0], angles[1]);

        }

        // update the center saving the new position
        center[0] += vx;
        center[1] += vy;
        center[2] += vz;

        // set the new centers
        nanoObj.setCenter(center[0], center[1], center[2]);
    }
    
    // Appends the three values to Gaussian.txt
    public void exportBrownian(float m, float n, float x)
    {
	try
	{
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
