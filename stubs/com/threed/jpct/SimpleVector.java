package com.threed.jpct;

/**
 * Stand-in for jPCT's SimpleVector (jPCT is not served by any registry): a 3D vector with the
 * operations the simulator's geometry uses.
 */
public class SimpleVector {

	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SimpleVector(double x, double y, double z) {
		this((float) x, (float) y, (float) z);
	}

	public SimpleVector(float[] v) {
		this(v[0], v[1], v[2]);
	}

	public SimpleVector(SimpleVector v) {
		this(v.x, v.y, v.z);
	}

	public void add(SimpleVector v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void sub(SimpleVector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public SimpleVector calcSub(SimpleVector v) {
		return new SimpleVector(x - v.x, y - v.y, z - v.z);
	}

	public SimpleVector calcCross(SimpleVector v) {
		return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float calcDot(SimpleVector v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/**
	 * Angle between the two vectors in radians, from 0 to PI.
	 */
	public float calcAngle(SimpleVector v) {
		double d = length() * v.length();
		if (d == 0) {
			return 0;
		}
		double c = calcDot(v) / d;
		return (float) Math.acos(Math.max(-1, Math.min(1, c)));
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Returns a new vector of length 1 in the same direction; the zero vector stays zero.
	 */
	public SimpleVector normalize() {
		float l = length();
		if (l == 0) {
			return new SimpleVector(this);
		}
		return new SimpleVector(x / l, y / l, z / l);
	}

	public void scalarMul(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	public void rotate(Matrix m) {
		float[] r = m.transform(x, y, z);
		x = r[0];
		y = r[1];
		z = r[2];
	}
}
