package flanagan.complex;

/**
 * Stand-in for Flanagan's Complex (the library is not served by any registry): a complex number.
 */
public class Complex {

	private double real;
	private double imag;

	public Complex(double real, double imag) {
		this.real = real;
		this.imag = imag;
	}

	public double getReal() {
		return real;
	}
}
