package simulator;

import MainLibrary.MobilityModel;
import MainLibrary.MotionStrategy;
import MainLibrary.NanoObj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 *         This class is responsible for the Brownian mobility model
 *         implementation
 */
public class EffectiveDiffusionMotion extends MotionStrategy {

	private static EffectiveDiffusionMotion instance = null;

	private EffectiveDiffusionMotion() {

	}

	/**
	 * Lazily creates the single shared instance on first call and returns the same one afterwards.
	 */
	public static EffectiveDiffusionMotion getInstance() {
		if (instance == null) {
			instance = new EffectiveDiffusionMotion();
		}
		return instance;
	}

	/**
	 * Boltzmann
	 */
	public static float k = (float) (1.381 * Math.pow(10.0, -23.00));

	/**
	 * Despite the name, returns the per-axis standard deviation of one Brownian step, not D. D
	 * comes from Stokes-Einstein with the radius scaled by 10^u. Then sigma =
	 * sqrt(2·D·dt·10^u)·10^-u, since 6/3 = 2.
	 */
	public float getBrownianDiffusionCoefficient(NanoObj nano) {

		float eta = nano.getManager().configWrapper.viscosity;
		float T = nano.getManager().configWrapper.T;

		// diffusion coefficient D: m^2/s : R: radius A: apparent radius
		float D = (float) (k * T / ((float) 6 * Math.PI * eta
				* (nano.getRadius() * Math.pow(10.0, (nano.getManager().configWrapper.u)))));

		// Square displacement area
		float sigma2 = (float) ((6.0F * D / 3.0F)
				* nano.getManager().get_dt() * (Math.pow(10.0, nano.getManager().configWrapper.u)));
		// Square displacement
		sigma2 = (float) (Math.sqrt(sigma2) * (Math.pow(10.00, -nano.getManager().configWrapper.u)));
		return sigma2;
	}
	

	/**
	 * Same step deviation, but D is replaced by the Taylor-dispersion coefficient for flow in a
	 * pipe. The domain must be a CylindricDomain, or the cast throws ClassCastException.
	 */
	public float getEffectiveDiffusionCoefficient(NanoObj nano) {

		float eta = nano.getManager().configWrapper.viscosity;
		float T = nano.getManager().configWrapper.T;

		CylindricDomain cylinder = (CylindricDomain)nano.getDomain();
		
		// Dividing by 10^-u is the same as multiplying by 10^u.
		float pipeRadius = (float) (cylinder.getRadius() / Math.pow(10.00, -nano.getManager().configWrapper.u));
		// Mean flow velocity is fixed here and not read from the configuration.
		float meanFlowVel = (float) (2 * Math.pow(10.00, -4));

		// diffusion coefficient D: m^2/s : R: radius A: apparent radius
		float D = (float) (k * T / ((float) 6 * Math.PI * eta
				* (nano.getRadius() * Math.pow(10.0, (nano.getManager().configWrapper.u)))));

		float pecletNumber = (pipeRadius * meanFlowVel) / D;
		// Example: Pe = 4 gives Deff = D·(1 + 16/48) = D·4/3. With Pe = 0 this reduces to plain D.
		float Deff = D * (1 + (pecletNumber * pecletNumber) / 48);
		
		// Square displacement area
		float sigma2 = (float) ((6.0F * Deff / 3.0F)
				* nano.getManager().get_dt() * (Math.pow(10.0, nano.getManager().configWrapper.u)));
		// Square displacement
		sigma2 = (float) (Math.sqrt(sigma2) * (Math.pow(10.00, -nano.getManager().configWrapper.u)));
		return sigma2;
	}

	@Override
	public void move(NanoObj nano) {

		float[] center = nano.getCenter();// get nanorobot position

		float dx, dy, dz;
		
		float newVelocityModule = nano.getVelocityModule();
		float newAlpha = 0;
		float newBeta = 0;

		MobilityModel model = nano.getManager().getMobilityModel();

		// With smaller dt (less than 1), the displacement on x,y,z will follow
		// the Brown term
		float sigma2 = this.getBrownianDiffusionCoefficient(nano);
		float sigma22 = this.getEffectiveDiffusionCoefficient(nano);

		// Otherwise the stored velocity component is used as displacement
		float[] component = nano.getVelocityComponentMS(); 
		dx = component[0]; 
		dy = component[1];
		dz = component[2];
		
		// Only with ddt below 1 is a fresh step drawn. The y axis uses the flow-enhanced
		// deviation, while x and z use the plain Brownian one.
		if (nano.getManager().configWrapper.ddt < 1)
		{
			// find Brown displacement
			dx = model.getGauss(sigma2);
			dy = model.getGauss(sigma22);
			dz = model.getGauss(sigma2);

			newVelocityModule = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			float[] angles = nano.getVelocityAngles(dx, dy, dz);
			newAlpha = angles[0];
			newBeta = angles[1];

			// Stores the drawn step as the MS velocity. The move threads read it back right after
			// move() and add it to the MM component.
			nano.setVelocityComponentMS(newVelocityModule, newAlpha, newBeta);			

		}

		// Explicit Euler method.
		center[0] += dx;
		center[1] += dy;
		center[2] += dz;
		
		nano.setCenter(center[0], center[1], center[2]);
	}

	/************************************************************
	 * VARIABLES FOR EXPORT METHOD
	 */
	private FileOutputStream file;
	private PrintStream Output;

	/**
	 * Appends the given displacement to Gaussian.txt
	 */
	public void exportEffectiveDiffusion(float dx, float dy, float dz) {
		try {
			// Opened in append mode on every call, so rows accumulate across calls and runs.
			file = new FileOutputStream("Gaussian.txt", true);
			Output = new PrintStream(file);
			Output.println(dx + " " + dy + " " + dz);

		} catch (IOException e) {
			System.out.println("Output Error: " + e);

		} finally {
			try {
				if (file != null) {
					file.close();

				}
			} catch (IOException e) {
				System.out.println("Output Error [closing file]: " + e);
			}

		}
	}

}
