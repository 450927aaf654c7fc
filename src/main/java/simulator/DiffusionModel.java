package simulator;

import MainLibrary.AbstractThreadingStrategy;
import MainLibrary.MobilityModel;
import MainLibrary.NanoObj;
import MainLibrary.RootDomain;

import java.util.List;

/**
 * Free diffusion: objects move by Brownian motion, with the Stokes-Einstein coefficient of the
 * medium's viscosity and temperature.
 */
public class DiffusionModel extends MobilityModel {

	/**
	 * Boltzmann constant in J/K.
	 */
	private static final double k = 1.381 * Math.pow(10, -23);

	protected AbstractThreadingStrategy threadingStrategy = new NewDiffusionThreadingStrategy(this);

	public DiffusionModel() {
		super();
	}

	public DiffusionModel(RootDomain d) {
		super(d);
	}

	public void networkCreation() {
	}

	public void move(List<NanoObj> nanoList) {
		if (nanoList.size() > 0) {
			threadingStrategy.move(nanoList);
		}
	}

	/**
	 * Standard deviation of one step on each axis, sqrt(2 D dt), in the length unit 10^u, with
	 * D = kT / (6 pi viscosity r) and the step dt, both radius and dt in that unit.
	 */
	@Override
	public float getDiffusionCoefficient(NanoObj n) {
		double unit = Math.pow(10, getManager().configWrapper.u);
		double d = k * getManager().configWrapper.T / (6 * Math.PI * getManager().configWrapper.viscosity * n.getRadius() * unit);
		return (float) (Math.sqrt(2 * d * getManager().get_dt() * unit) / unit);
	}

	@Override
	public AbstractThreadingStrategy getThreadingStrategy() {
		return threadingStrategy;
	}
}
