package flanagan.math;

import flanagan.complex.Complex;

/**
 * Stand-in for Flanagan's Polynomial (the library is not served by any registry): the roots of a
 * cubic.
 */
public class Polynomial {

	/**
	 * The three roots of a x^3 + b x^2 + c x + d = 0, real roots in increasing order first.
	 */
	public static Complex[] cubic(double a, double b, double c, double d) {
		// x = t - b / 3a turns it into t^3 + p t + q = 0
		double p = (3 * a * c - b * b) / (3 * a * a);
		double q = (2 * b * b * b - 9 * a * b * c + 27 * a * a * d) / (27 * a * a * a);
		double shift = -b / (3 * a);
		double disc = q * q / 4 + p * p * p / 27;
		Complex[] roots = new Complex[3];
		if (disc > 0) {
			double s = Math.sqrt(disc);
			double t = Math.cbrt(-q / 2 + s) + Math.cbrt(-q / 2 - s);
			roots[0] = new Complex(t + shift, 0);
			roots[1] = new Complex(-t / 2 + shift, Math.sqrt(3) / 2 * (Math.cbrt(-q / 2 + s) - Math.cbrt(-q / 2 - s)));
			roots[2] = new Complex(-t / 2 + shift, -Math.sqrt(3) / 2 * (Math.cbrt(-q / 2 + s) - Math.cbrt(-q / 2 - s)));
		} else {
			double r = p == 0 ? 0 : 2 * Math.sqrt(-p / 3);
			double phi = p == 0 ? 0 : Math.acos(Math.max(-1, Math.min(1, 3 * q / (p * r))));
			double[] t = new double[3];
			for (int k = 0; k < 3; k++) {
				t[k] = r * Math.cos((phi - 2 * Math.PI * k) / 3) + shift;
			}
			java.util.Arrays.sort(t);
			for (int k = 0; k < 3; k++) {
				roots[k] = new Complex(t[k], 0);
			}
		}
		return roots;
	}
}
