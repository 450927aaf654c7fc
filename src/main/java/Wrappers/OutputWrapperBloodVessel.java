package Wrappers;

/**
 * One row of the receptor-cube output: an object's id, position, step, assimilations and action.
 */
public class OutputWrapperBloodVessel {

	/**
	 * All fields are text as written out; the caller formats the numbers.
	 */
	public String id;
	public String x;
	public String y;
	public String z;
	public String timeStep;
	public String assimilations;
	public String action;

	public OutputWrapperBloodVessel(String id, String x, String y, String z, String timeStep, String assimilations, String action) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.timeStep = timeStep;
		this.assimilations = assimilations;
		this.action = action;
	}
}
