package engine;

import MainLibrary.NanoObj;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Color;

/**
 * The 3D body of a simulated object (a nano object, node or carrier). The body was put at the
 * object's centre when it was made; draw3D moves it by as much as the object has moved since, and
 * gives it the object's colour.
 */
public class Wrapper3D {

	private final NanoObj obj;
	private final Object3D object3d;
	private float[] placed;
	private Color color;

	/**
	 * The engine is not needed by the wrapper; it is taken as Engine3D passes it.
	 */
	public Wrapper3D(NanoObj obj, Object3D o, Engine3D engine) {
		this.obj = obj;
		this.object3d = o;
		// Where the body is taken to stand now; draw3D moves it relative to this.
		this.placed = obj.getCenter();
	}

	public void draw3D() {
		float[] c = obj.getCenter();
		// Relative move: placed (1, 2, 3) and centre (1, 5, 3) translate by (0, 3, 0).
		SimpleVector d = new SimpleVector(c[0] - placed[0], c[1] - placed[1], c[2] - placed[2]);
		if (d.x != 0 || d.y != 0 || d.z != 0) {
			object3d.translate(d);
			placed = c;
		}
		// Reference comparison: the first non-null colour is applied, and a new Color object is
		// applied again even with the same value.
		if (obj.color != color) {
			color = obj.color;
			changeObj3DColor(color);
		}
	}

	public NanoObj getObj() {
		return obj;
	}

	public Object3D getObject3d() {
		return object3d;
	}

	public void changeObj3DColor(Color c) {
		object3d.setAdditionalColor(c);
	}
}
