package com.threed.jpct;

/**
 * Stand-in for jPCT's Matrix (jPCT is not served by any registry): a 3x3 rotation matrix,
 * starting as the identity, that rotations accumulate into.
 */
public class Matrix {

	private double[][] m = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

	/**
	 * Adds a rotation by angle (radians) around the given axis (Rodrigues' formula).
	 */
	public void rotateAxis(SimpleVector axis, float angle) {
		SimpleVector a = axis.normalize();
		double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
		double[][] r = {
			{t * a.x * a.x + c, t * a.x * a.y - s * a.z, t * a.x * a.z + s * a.y},
			{t * a.x * a.y + s * a.z, t * a.y * a.y + c, t * a.y * a.z - s * a.x},
			{t * a.x * a.z - s * a.y, t * a.y * a.z + s * a.x, t * a.z * a.z + c}};
		double[][] n = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				n[i][j] = r[i][0] * m[0][j] + r[i][1] * m[1][j] + r[i][2] * m[2][j];
			}
		}
		m = n;
	}

	float[] transform(float x, float y, float z) {
		float[] r = new float[3];
		for (int i = 0; i < 3; i++) {
			r[i] = (float) (m[i][0] * x + m[i][1] * y + m[i][2] * z);
		}
		return r;
	}
}
