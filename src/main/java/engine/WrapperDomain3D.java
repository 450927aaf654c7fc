package engine;

import MainLibrary.AbstractDomain;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Color;

/**
 * The 3D body of a domain. The body was put at the domain's absolute centre when it was made;
 * draw3D moves it by as much as that centre has moved since.
 */
public class WrapperDomain3D {

	private final AbstractDomain domain;
	private final Object3D object3d;
	private float[] placed;

	/**
	 * The engine is not needed by the wrapper; it is taken as Engine3D passes it.
	 */
	public WrapperDomain3D(AbstractDomain d, Object3D o, Engine3D engine) {
		this.domain = d;
		this.object3d = o;
		// Where the body is taken to stand now; draw3D moves it relative to this.
		this.placed = d.getAbsCenter();
	}

	public void draw3D() {
		float[] c = domain.getAbsCenter();
		// Relative move: placed (1, 2, 3) and centre (1, 5, 3) translate by (0, 3, 0).
		SimpleVector d = new SimpleVector(c[0] - placed[0], c[1] - placed[1], c[2] - placed[2]);
		if (d.x != 0 || d.y != 0 || d.z != 0) {
			object3d.translate(d);
			placed = c;
		}
	}

	public AbstractDomain getDomain() {
		return domain;
	}

	public Object3D getObject3d() {
		return object3d;
	}

	public void changeObj3DColor(Color c) {
		object3d.setAdditionalColor(c);
	}
}
