package com.threed.jpct;

/**
 * Stand-in for jPCT's Primitives (jPCT is not served by any registry). A body is drawn as a dot,
 * so each primitive only keeps its rough size: half of its largest extent, around a centre at the
 * object's origin.
 */
public class Primitives {

	/**
	 * A sphere of radius scale.
	 */
	public static Object3D getSphere(float scale) {
		return new Object3D(scale);
	}

	/**
	 * A cube of half side scale.
	 */
	public static Object3D getCube(float scale) {
		return new Object3D(scale);
	}

	/**
	 * A box of half width scale and half height scale * scaleHeight.
	 */
	public static Object3D getBox(float scale, float scaleHeight) {
		return new Object3D(scale * Math.max(1, scaleHeight));
	}

	/**
	 * A cylinder of radius scale and height scale * 2.
	 */
	public static Object3D getCylinder(float scale) {
		return new Object3D(scale);
	}

	/**
	 * A cylinder of radius scale and half height scale * scaleHeight; the faces only matter to a
	 * real mesh.
	 */
	public static Object3D getCylinder(int faces, float scale, float scaleHeight) {
		return new Object3D(scale * Math.max(1, scaleHeight));
	}

	/**
	 * A square of quads by quads cells, each scale wide.
	 */
	public static Object3D getPlane(int quads, float scale) {
		return new Object3D(quads * scale / 2);
	}
}
