package com.threed.jpct;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for jPCT's World (jPCT is not served by any registry): the objects and the camera.
 * renderScene projects each object's centre through the camera (a 90 degree wide view) and draw
 * paints them, farthest first: a body that looks small is a filled disc of its projected size (at
 * least a dot), a bigger one only its outline, so what it holds stays visible. Objects behind the
 * camera, outside the clipping planes or around the camera are left out. There is no lighting.
 */
public class World {

	private static final double MAX_DISC = 8;

	private final List<Object3D> objects = new CopyOnWriteArrayList<Object3D>();
	private final Camera camera = new Camera();
	private float near = 1, far = Float.MAX_VALUE;
	private List<Spot> spots = new ArrayList<Spot>();

	public World() {
	}

	public void setClippingPlanes(float near, float far) {
		this.near = near;
		this.far = far;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setAmbientLight(int r, int g, int b) {
	}

	public void addObject(Object3D o) {
		objects.add(o);
	}

	public void removeObject(Object3D o) {
		objects.remove(o);
	}

	public void renderScene(FrameBuffer buffer) {
		int w = buffer.getOutputWidth(), h = buffer.getOutputHeight();
		double focal = w / 2.0;
		List<Spot> list = new ArrayList<Spot>();
		for (Object3D o : objects) {
			double[] p = camera.toCamera(o.worldCentre());
			double dist = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
			if (p[2] < near || p[2] > far || dist <= o.size()) {
				continue;
			}
			Spot s = new Spot();
			s.x = w / 2.0 + focal * p[0] / p[2];
			s.y = h / 2.0 + focal * p[1] / p[2];
			s.r = focal * o.size() / p[2];
			s.depth = p[2];
			if (s.x + s.r < 0 || s.x - s.r > w || s.y + s.r < 0 || s.y - s.r > h) {
				continue;
			}
			Color c = o.color();
			int t = o.transparency();
			s.color = t < 0 ? c : new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.min(255, 64 + 48 * t));
			list.add(s);
		}
		list.sort(Comparator.comparingDouble((Spot s) -> s.depth).reversed());
		spots = list;
	}

	public void draw(FrameBuffer buffer) {
		Graphics2D g = buffer.graphics();
		for (Spot s : spots) {
			g.setColor(s.color);
			if (s.r <= MAX_DISC) {
				double r = Math.max(s.r, 1.5);
				g.fill(new Ellipse2D.Double(s.x - r, s.y - r, 2 * r, 2 * r));
			} else {
				g.draw(new Ellipse2D.Double(s.x - s.r, s.y - s.r, 2 * s.r, 2 * s.r));
			}
		}
		g.dispose();
	}

	private static class Spot {
		double x, y, r, depth;
		Color color;
	}
}
