/*
 * Lists what the manager and the domains ask of a 3D view: adding, removing, recolouring and
 * changing object and domain shapes. Manager.show3D sets cameraLookAt and cameraCenter, then runs
 * the engine on a daemon thread after casting it to Runnable, so a concrete engine must implement
 * Runnable.
 */
package MainLibrary;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Color;

/**
 * The 3D view of a run, as the manager and the domains see it.
 */
public abstract class AbstractEngine3D {

	public String title = "";
	protected Manager m;
	protected int[] frameSize = {800, 600};
	protected float[] cameraCenter = new float[3];
	protected SimpleVector cameraLookAt = new SimpleVector();
	protected int[] lights = {255, 255, 255};

	protected AbstractEngine3D() {
	}

	protected AbstractEngine3D(Manager m) {
		this.m = m;
	}

	public abstract void addWrapper3D(NodeObj p);

	public abstract void addWrapper3D(CarrierObj p);

	public abstract void removeWrapper3D(NanoObj obj);

	public abstract void changeObjColor(NanoObj obj, Color color);

	public abstract void addWrapper3DDomain(AbstractDomain d);

	public abstract void changeDomainColor(AbstractDomain d, Color c);

	public abstract void changeWrapper3D(NodeObj obj);

	public abstract Object3D getWrapperDomain3D(AbstractDomain d);
}
