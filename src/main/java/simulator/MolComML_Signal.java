/*
 * Plain holder for one signal's burst and duration values.
 */
package simulator;

public class MolComML_Signal {

	public int burst = 0;
	public int duration = 0;
	
	
	public MolComML_Signal(int burst, int duration) {
		this.burst = burst;
		this.duration = duration;
	}
}
