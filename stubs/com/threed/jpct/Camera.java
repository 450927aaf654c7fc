package com.threed.jpct;

/**
 * Stand-in for jPCT's Camera (jPCT is not served by any registry): a position and three axes,
 * right, down and ahead, as seen on the screen. A new camera is at (0, 0, 0) looking along +z,
 * with +x to the right and +y down; lookAt keeps +y pointing down the screen as far as it can.
 */
public class Camera {

	private static final int IN = 1, OUT = 2, DOWN = 3, UP = 4, RIGHT = 5, LEFT = 6;

	private double px, py, pz;
	private SimpleVector right = new SimpleVector(1, 0, 0);
	private SimpleVector down = new SimpleVector(0, 1, 0);
	private SimpleVector ahead = new SimpleVector(0, 0, 1);

	public Camera() {
	}

	public synchronized void setPosition(SimpleVector p) {
		setPosition(p.x, p.y, p.z);
	}

	public synchronized void setPosition(float x, float y, float z) {
		px = x;
		py = y;
		pz = z;
	}

	/**
	 * Turns the camera to look at the point; looking at its own position changes nothing.
	 */
	public synchronized void lookAt(SimpleVector p) {
		SimpleVector a = new SimpleVector(p.x - px, p.y - py, p.z - pz);
		if (a.length() == 0) {
			return;
		}
		a = a.normalize();
		SimpleVector r = new SimpleVector(0, 1, 0).calcCross(a);
		if (r.length() < 1e-6f) {
			r = new SimpleVector(0, 0, 1).calcCross(a);
		}
		ahead = a;
		right = r.normalize();
		down = ahead.calcCross(right);
	}

	/**
	 * Tilts the view about the camera's right axis; a positive angle turns it upwards.
	 */
	public synchronized void rotateX(float w) {
		turn(right, w);
	}

	/**
	 * Turns the view about the camera's down axis; a positive angle turns it to the right.
	 */
	public synchronized void rotateY(float w) {
		turn(down, w);
	}

	/**
	 * Moves the camera by speed along one of its own axes: 1 in, 2 out, 3 down, 4 up, 5 right,
	 * 6 left. Other modes do nothing.
	 */
	public synchronized void moveCamera(int mode, float speed) {
		SimpleVector d;
		switch (mode) {
		case IN:
			d = new SimpleVector(ahead);
			break;
		case OUT:
			d = new SimpleVector(-ahead.x, -ahead.y, -ahead.z);
			break;
		case DOWN:
			d = new SimpleVector(down);
			break;
		case UP:
			d = new SimpleVector(-down.x, -down.y, -down.z);
			break;
		case RIGHT:
			d = new SimpleVector(right);
			break;
		case LEFT:
			d = new SimpleVector(-right.x, -right.y, -right.z);
			break;
		default:
			return;
		}
		px += (double) d.x * speed;
		py += (double) d.y * speed;
		pz += (double) d.z * speed;
	}

	private void turn(SimpleVector axis, float w) {
		Matrix m = new Matrix();
		m.rotateAxis(axis, w);
		ahead.rotate(m);
		down.rotate(m);
		ahead = ahead.normalize();
		right = down.calcCross(ahead).normalize();
		down = ahead.calcCross(right);
	}

	/**
	 * The world point in camera coordinates: x to the right, y down, z ahead (its depth).
	 */
	synchronized double[] toCamera(double[] p) {
		double x = p[0] - px, y = p[1] - py, z = p[2] - pz;
		return new double[] {
			x * right.x + y * right.y + z * right.z,
			x * down.x + y * down.y + z * down.z,
			x * ahead.x + y * ahead.y + z * ahead.z};
	}
}
