package com.threed.jpct;

import java.awt.Color;

/**
 * Stand-in for jPCT's Object3D (jPCT is not served by any registry). A body is known only by its
 * centre and rough size (the radius it reaches around that centre), its colour and transparency,
 * and where it is: it sits at its origin, is turned about its rotation centre, then moved by its
 * translation. The rotation centre is the body's own centre until setCenter names another point
 * (given, like the origin, before translation). Culling, textures, environment mapping and the
 * build and compile steps have nothing to do here, so those methods do nothing.
 */
public class Object3D {

	private final SimpleVector meshCentre;
	private final float size;
	private final Matrix rotation = new Matrix();
	private SimpleVector origin = new SimpleVector();
	private SimpleVector rotationCentre;
	private double tx, ty, tz;
	private volatile Color color = Color.white;
	private volatile int transparency = -1;

	Object3D(float size) {
		meshCentre = new SimpleVector();
		this.size = Math.abs(size);
	}

	/**
	 * A body made of the given vertices (x, y, z in turn); its centre is their mean and its size
	 * the distance from there to the farthest one. The texture coordinates, the triangles and the
	 * texture are not used.
	 */
	public Object3D(float[] coordinates, float[] uvs, int[] indices, int textureId) {
		int n = coordinates.length / 3;
		meshCentre = new SimpleVector();
		for (int i = 0; i < n; i++) {
			meshCentre.add(new SimpleVector(coordinates[3 * i], coordinates[3 * i + 1], coordinates[3 * i + 2]));
		}
		if (n > 0) {
			meshCentre.scalarMul(1f / n);
		}
		float s = 0;
		for (int i = 0; i < n; i++) {
			SimpleVector v = new SimpleVector(coordinates[3 * i], coordinates[3 * i + 1], coordinates[3 * i + 2]);
			s = Math.max(s, v.calcSub(meshCentre).length());
		}
		size = s;
	}

	public void setCulling(boolean b) {
	}

	public void setTexture(String name) {
	}

	public void setEnvmapped(boolean b) {
	}

	public void calcTextureWrapSpherical() {
	}

	public void invert() {
	}

	public void build() {
	}

	public void compileAndStrip() {
	}

	public void setAdditionalColor(Color c) {
		// The body is painted in this colour here, while jPCT adds it on top of the object's lit
		// colour.
		color = c;
	}

	/**
	 * -1 (the default) draws the body opaque; 0 or more draws it see-through, the more so the
	 * lower the value.
	 */
	public void setTransparency(int t) {
		transparency = t;
	}

	public synchronized void translate(SimpleVector v) {
		tx += v.x;
		ty += v.y;
		tz += v.z;
	}

	public synchronized void setOrigin(SimpleVector o) {
		origin = new SimpleVector(o);
	}

	public synchronized void setCenter(SimpleVector c) {
		rotationCentre = new SimpleVector(c);
	}

	public synchronized void rotateX(float w) {
		rotation.rotateAxis(new SimpleVector(1, 0, 0), w);
	}

	public synchronized void rotateY(float w) {
		rotation.rotateAxis(new SimpleVector(0, 1, 0), w);
	}

	public synchronized void rotateZ(float w) {
		rotation.rotateAxis(new SimpleVector(0, 0, 1), w);
	}

	public synchronized void rotateAxis(SimpleVector axis, float angle) {
		rotation.rotateAxis(axis, angle);
	}

	/**
	 * Where the body's centre is in the world.
	 */
	synchronized double[] worldCentre() {
		SimpleVector c = new SimpleVector(origin);
		c.add(meshCentre);
		if (rotationCentre != null) {
			c.sub(rotationCentre);
			c.rotate(rotation);
			c.add(rotationCentre);
		}
		return new double[] {c.x + tx, c.y + ty, c.z + tz};
	}

	float size() {
		return size;
	}

	Color color() {
		return color;
	}

	int transparency() {
		return transparency;
	}
}
